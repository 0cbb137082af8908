/*
 * Downloads one video to external storage behind a progress dialog, then opens the player on it.
 * The constructor makes sure the target folder exists. execute takes three strings: the source
 * URL, the pack id and the video id; the two ids name the file, for example P3_V12.mp4 for pack 3,
 * video 12. doInBackground encrypts the source URL into a hash query on the download service
 * address, streams the response into the file while publishing percentages, and records any
 * failure in throwException. onPostExecute then either clears the videoDownloadStart preference
 * and opens VideoPlayerActivity, or deletes the partial file. A cancel button on the dialog closes
 * the shared output stream, deletes the file and cancels the task.
 */
package parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.util.Base64;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import com.zaldedex.pepee.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;

import phone.VideoPlayerActivity;

import utils.AESCrypt;
import utils.TrtPepeeTv;
import utils.Utils;

/**
 * Takes String inputs and reports progress as a percentage in text form; there is no result value.
 */
public class JsonParserDownloadVideo extends AsyncTask<String, String, Void> {


    public Activity mActivity;
    public JsonParser jsonParser;
    public Utils utilities;
    public ProgressDialog mDialog;
    /**
     * Written by the background thread and read only in onPostExecute, which AsyncTask runs after
     * doInBackground returns.
     */
    public boolean throwException = false;
    public String finalUrl;
    public File file;
    public String videoId;
    public String packId;
    public SharedPreferences mPreferences;
    /**
     * Shared between the background copy loop and the cancel button. It is assigned once the file
     * is opened, which lets the cancel handler close it.
     */
    private OutputStream output;

    public JsonParserDownloadVideo(Activity mActivity, SharedPreferences mPreferences) {
        this.mActivity = mActivity;
        this.mPreferences = mPreferences;
        this.jsonParser = new JsonParser();
        this.utilities = new Utils();

        // The path is resolved under the external storage root; see createDirIfNotExists.
        this.file = createDirIfNotExists(TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo");
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        processDialoge();
    }

    @Override
    protected void onProgressUpdate(String... values) {
        super.onProgressUpdate(values);
        // values[0] is the integer percentage text built in doInBackground; the dialog's maximum
        // is 100.
        mDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected Void doInBackground(String... params) {
        finalUrl = params[0];
        packId = params[1];
        videoId = params[2];
        int count = 0;

        try {
            // Every newline is stripped from the built address before it is parsed. If
            // creatEnctypeUrl returned null, replaceAll throws, the catch below handles it and the
            // download counts as failed.
            URL url = new URL(creatEnctypeUrl(finalUrl, utilities.downloadVideoAndroid).replaceAll("\\n", ""));
            HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setUseCaches(false);
            // The connect timeout is 5 seconds. The read timeout of 2,000,000 ms, about 33
            // minutes, applies to each blocking read.
            urlConnection.setConnectTimeout(5000);
            urlConnection.setReadTimeout(2000000);
            String authString = "API_USER:API_PASSWORD";
            // NO_WRAP keeps the Base64 text on one line, so the Basic Authorization header value
            // contains no line break.
            String basicAuth = "Basic " + new String(Base64.encode(authString.getBytes(), Base64.NO_WRAP));
            urlConnection.setRequestProperty("Authorization", basicAuth);
            int lenghtOfFile = urlConnection.getContentLength();
            InputStream input = urlConnection.getInputStream();
            File outputFile = new File(file, "P" + packId + "_V" + videoId + ".mp4");
            FileOutputStream outputFileStream = new FileOutputStream(outputFile);
            // Storing the stream in the field lets the cancel button close it while this loop is
            // still running.
            output = outputFileStream;
            byte[] data = new byte[1024];
            long total = 0;
            while ((count = input.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 cannot overflow for large files. For example,
                // with a 2,048,000-byte file the first 1024-byte chunk gives 102400 / 2048000 = 0
                // percent, and the last chunk gives 100.
                publishProgress("" + (int) ((total * 100) / lenghtOfFile));
                output.write(data, 0, count);
            }
            output.flush();
            output.close();
            input.close();
        } catch (Exception e) {
            Log.e("VideoDonwloadError: ", "" + e);
            // Any failure flags the download as failed, including a write on a stream closed by
            // the cancel button. After cancel(true), AsyncTask calls onCancelled instead of
            // onPostExecute, so in that case this flag does not reach the error toast.
            throwException = true;
        }

        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // The dialog and the keep-screen-on flag are cleared whatever the outcome.
        mDialog.dismiss();
        mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        if (!throwException) {
            SharedPreferences.Editor mEditor = mPreferences.edit();
            // videoDownloadStart is reset only after a successful download; commit writes it
            // synchronously.
            mEditor.putBoolean("videoDownloadStart", false);
            mEditor.commit();
            Intent intent;
            Toast.makeText(mActivity, "Video Başlatılıyor", Toast.LENGTH_SHORT).show();
            // Both API-level branches start the player in the same way: the full file path goes in
            // the videoPath extra, with request code 1 for the result.
            if (Build.VERSION.SDK_INT < 14) {
                intent = new Intent(mActivity, VideoPlayerActivity.class);
                intent.putExtra("videoPath", file + File.separator + "P" + packId + "_V" + videoId + ".mp4");
                mActivity.startActivityForResult(intent, 1);
            } else {
                intent = new Intent(mActivity, VideoPlayerActivity.class);
                intent.putExtra("videoPath", file + File.separator + "P" + packId + "_V" + videoId + ".mp4");
                mActivity.startActivityForResult(intent, 1);
            }
            // The player slides in from below while the current screen stays in place.
            mActivity.overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        } else {
            Toast.makeText(mActivity, "Bir Hata Oluştu Lütfen Tekrar Deneyiniz", Toast.LENGTH_SHORT).show();
            // Only the file for this pack and video is removed; other downloads in the folder are
            // left alone.
            deleteFileIfItCancelled(file);
        }
    }

    /**
     * Called from onPreExecute on the UI thread. It creates the dialog that onProgressUpdate and
     * onPostExecute later use.
     */
    public void processDialoge() {
        mDialog = new ProgressDialog(mActivity);
        // Keeps the screen on for the whole download; onPostExecute or the cancel handler clears
        // the flag.
        mActivity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        mDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "İptal", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                // The stream is only open once the download has started
                if (output != null) {
                    try {
                        output.flush();
                        output.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                deleteFileIfItCancelled(file);
                Toast.makeText(mActivity, "Download İptal Edildi", Toast.LENGTH_SHORT).show();
                mActivity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                mDialog.dismiss();
                // cancel(true) interrupts the background thread. Closing the stream first makes a
                // blocked write fail, so the copy loop stops.
                cancel(true);
            }
        });
        // The dialog cannot be dismissed with Back, so the cancel button is the only way to stop
        // the download.
        mDialog.setCancelable(false);
        mDialog.setMessage("Pepee bölümü indiriliyor");
        mDialog.setInverseBackgroundForced(false);
        mDialog.setIndeterminate(false);
        mDialog.setMax(100);
        mDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        mDialog.show();
    }

    /**
     * Encrypts the plain URL with AESCrypt, keyed by utilities.key, and appends the result as the
     * hash query parameter, giving servisUrl + "?hash=" + cipher text. It returns null if the
     * encryption throws.
     */
    public String creatEnctypeUrl(String url, String servisUrl) {
        AESCrypt aesCrypt;
        String enctypeUrl;
        String fullUrl = null;
        try {
            aesCrypt = new AESCrypt(utilities.key);
            enctypeUrl = aesCrypt.encrypt(url);
            Log.d("deviceAES", enctypeUrl);
            fullUrl = servisUrl + "?hash=" + enctypeUrl;
            Log.d("fullUrl", fullUrl);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return fullUrl;
    }

    /**
     * Deletes the entry whose name exactly equals this task's P…_V….mp4 name. It returns false
     * when the folder cannot be listed, is empty or has no match, or when the delete fails.
     */
    public Boolean deleteFileIfItCancelled(File file) {
        String[] list;
        boolean deleteVideoFile = false;
        list = file.list();
        // file.list() returns null when the path is not a directory or cannot be read.
        if (list == null)
            return deleteVideoFile;
        Arrays.sort(list, 0, list.length);
        String fileId = "P" + packId + "_V" + videoId + ".mp4";

        if (list.length > 0) {
            for (String fileFounded : list) {
                if (fileId.equals(fileFounded)) {
                    File indivisualPackFile = new File(file + "/" + fileFounded);
                    deleteVideoFile = indivisualPackFile.delete();
                    Log.d("VideoFile", "delete");
                    break;
                }
            }
        }

        return deleteVideoFile;
    }

    /**
     * The path is resolved under the external storage root. If mkdirs fails, the error is only
     * logged and the File is still returned, so the later write into it fails during the download.
     */
    public static File createDirIfNotExists(String path) {
        File file = new File(Environment.getExternalStorageDirectory(), path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.e("TravellerLog :: ", "Problem creating Image folder");
            }
        }
        return file;
    }


}
