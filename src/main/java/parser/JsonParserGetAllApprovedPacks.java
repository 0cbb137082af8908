/*
 * Fetches the approved pack catalogue, caches each pack as JSON in shared preferences, and fills
 * either a cover flow or a list view with the packs. doInBackground takes the request text as its
 * single argument. When the response reports Success, it clears earlier keys containing _ID,
 * builds a PackItem with its VideoItems for each pack, and saves each pack under an ordered key,
 * then stores the total in fullArraySize. Before a pack is saved, it is marked purchased when its
 * first video is on the SD card, and free when banner mode is on. onPostExecute falls back to the
 * activity's saved list when nothing was built, then binds the adapter. The progress dialog is
 * shown and dismissed only while ısBannerEnable is "false".
 */
package parser;

import adapter.ListViewImageAdapter;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.widget.ListView;

import com.google.gson.Gson;

import coverFlow.AbstractCoverFlowImageAdapter;
import coverFlow.CoverFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import tablet.TabletActivity;

import utils.PackItem;
import utils.SimpleActivity;
import utils.TrtPepeeTv;
import utils.VideoItem;

/**
 * Takes one request string as input; the result is left in packItemsArray rather than returned.
 */
public class JsonParserGetAllApprovedPacks extends AsyncTask<String, Void, Void> {

    public String plainText;
    public JSONObject jsonObject;
    public JSONObject jsonObjectData;
    public JSONArray jsonArrayPacks;
    public JSONObject packJsonObject;
    public JSONArray packVideosJsonArray;
    public JSONObject videoJsonObject;
    /**
     * Stays null unless the response reported Success; onPostExecute treats null as the signal to
     * load the saved packs.
     */
    public ArrayList<PackItem> packItemsArray = null;
    public VideoItem videoItem;
    public PackItem packItem;
    public SharedPreferences.Editor editor;
    public SharedPreferences prefs;
    public Activity mActivity;
    public CoverFlow mCoverFlow;
    /**
     * Read only on the list-view path, for the screen density and size passed to the adapter and
     * to select item 0.
     */
    public TabletActivity parentActivity;
    public ListView mListView;
    public JsonParser jsonParser;
    public ProgressDialog mDialog;

    public JsonParserGetAllApprovedPacks(Activity mActivity, CoverFlow mCoverFlow, ListView mListView) {
        this.mActivity = mActivity;
        this.mCoverFlow = mCoverFlow;
        this.mListView = mListView;
        this.jsonParser = new JsonParser();
        this.prefs = TrtPepeeTv.getAppContext().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        // With a null default, the ısBannerEnable key must already be stored when this runs. When
        // it is "true", no dialog is created.
        if (prefs.getString("ısBannerEnable", null).equals("false")) {
            processDialoge();
        }
    }

    @Override
    protected Void doInBackground(String... params) {
        plainText = params[0];
        // The Success flag of the returned object gates everything below; when it is false,
        // packItemsArray stays null.
        jsonObject = jsonParser.GetAllApprovedPacks(plainText);
        try {
            Boolean connectServer = jsonObject.getBoolean("Success");
            if (connectServer) {
                jsonObjectData = jsonObject.getJSONObject("Data");
                jsonArrayPacks = jsonObjectData.getJSONArray("Packs");
                packItemsArray = new ArrayList<PackItem>();
                // A single editor is shared by removeXmlData and the loop, so it must be assigned
                // before removeXmlData runs.
                editor = prefs.edit();

                // Old pack entries are cleared before new ones are written, so a pack dropped by
                // the server also leaves the cache.
                removeXmlData();

                // The inclusive bound length() - 1 covers every index from 0 through the last one.
                for (int packCounter = 0; packCounter <= jsonArrayPacks.length() - 1; packCounter++) {
                    packJsonObject = jsonArrayPacks.getJSONObject(packCounter);
                    packItem = new PackItem();
                    packItem.packPackId = packJsonObject.getString("PackId");
                    packItem.packDescription = packJsonObject.getString("Description");
                    packItem.packBigImage = packJsonObject.getString("BigImage");
                    packItem.packSmallImage = packJsonObject.getString("SmallImage");
                    packItem.packDisplayOrder = packJsonObject.getString("DisplayOrder");
                    packItem.packPackName = packJsonObject.getString("PackName");
                    packItem.packIsfree = packJsonObject.getString("IsFree");
                    packItem.packProductId = packJsonObject.getString("ProductId");
                    packItem.packPrice = packJsonObject.getString("Price");
                    packItem.packIsPurchased = packJsonObject.getString("IsPurchased");
                    packVideosJsonArray = packJsonObject.getJSONArray("Videos");

                    for (int videoCounter = 0; videoCounter <= packVideosJsonArray.length() - 1; videoCounter++) {
                        videoJsonObject = packVideosJsonArray.getJSONObject(videoCounter);
                        videoItem = new VideoItem();
                        videoItem.videoVideoId = videoJsonObject.getString("VideoId");
                        videoItem.videoVideoName = videoJsonObject.getString("VideoName");
                        videoItem.videoBigImage = videoJsonObject.getString("BigImage");
                        videoItem.videoSmallImage = videoJsonObject.getString("SmallImage");
                        videoItem.videoDescription = videoJsonObject.getString("Description");
                        videoItem.videoDisplayOrder = videoJsonObject.getString("DisplayOrder");
                        videoItem.videoUri = videoJsonObject.getString("Uri");
                        packItem.videoItemsArray.add(videoItem);
                    }
                    final Gson gson = new Gson();


                    // A downloaded first video overrides the server's IsPurchased value.
                    if (videoFoundOnSdCard(packItem)) {
                        packItem.packIsPurchased = "true";
                    }
                    // The default here is "false", unlike onPreExecute, so a missing key simply
                    // keeps the server's IsFree value.
                    if (prefs.getString("ısBannerEnable", "false").equals("true")) {
                        packItem.packIsfree = "1";
                    }
                    String packString = gson.toJson(packItem);
                    // Counter 3 with pack id 42 gives the key O03_ID42, and counter 12 gives
                    // O12_ID42. The zero padding makes keys sort as text in array order for
                    // indexes 0 to 99.
                    if (packCounter < 10)
                        editor.putString("O0" + packCounter + "_ID" + packItem.packPackId, packString);
                    else
                        editor.putString("O" + packCounter + "_ID" + packItem.packPackId, packString);

                    // Committing after each pack writes it to storage synchronously before the
                    // next pack is parsed.
                    editor.commit();
                    packItemsArray.add(packItem);
                }

                // fullArraySize counts only the packs actually added to the list.
                editor.putInt("fullArraySize", packItemsArray.size());
                editor.commit();
            }


        } catch (JSONException e) {
            // A missing or mistyped field stops the loop here. Packs added so far stay in
            // packItemsArray and are shown, but fullArraySize is not written.
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // no packs from the server: the ones saved before are shown, as offline
        if (packItemsArray == null)
            packItemsArray = ((SimpleActivity) mActivity).loadArraylist();
        // A null list view selects the cover flow; otherwise the list view is filled and its first
        // item selected.
        if (mListView == null) {
            setupAdapter(mCoverFlow, packItemsArray);
        } else {
            setupAdapter(mListView, packItemsArray);
            if (parentActivity != null)
                parentActivity.setFirstItem(0);
        }
        // This check repeats onPreExecute's condition, so the dismiss happens only when that
        // method created the dialog.
        if (prefs.getString("ısBannerEnable", null).equals("false")) {
            mDialog.dismiss();
        }
    }

    public void processDialoge() {
        mDialog = new ProgressDialog(mActivity);
        mDialog.setCancelable(false);
        mDialog.setMessage("Pepee bölümleri oluşuturuluyor.");
        mDialog.setInverseBackgroundForced(true);
        mDialog.show();
    }

    private void setupAdapter(CoverFlow coverFlow, ArrayList<PackItem> packItemsArray) {
        AbstractCoverFlowImageAdapter coverImageAdapter = new AbstractCoverFlowImageAdapter(TrtPepeeTv.getAppContext(), packItemsArray, false);
        // A negative spacing of -75 makes neighbouring covers overlap by 75 pixels.
        coverFlow.setSpacing(-75);
        coverFlow.setAdapter(coverImageAdapter);
        coverFlow.setSelection(0, true);
    }

    private void setupAdapter(ListView listView, ArrayList<PackItem> packItemsArray) {
        ListViewImageAdapter listViewImageAdapter = new ListViewImageAdapter(TrtPepeeTv.getAppContext(), packItemsArray, false, parentActivity.getScreenDpi(), parentActivity.getScreenSize());
        listView.setAdapter(listViewImageAdapter);
    }

    /**
     * Removes every key containing _ID, committing after each removal.
     */
    public void removeXmlData() {
        Set<String> keySet = prefs.getAll().keySet();
        for (String key : keySet) {
            if (key.contains("_ID")) {
                editor.remove(key);
                editor.commit();
            }
        }
    }

    /**
     * Only the pack's first video is checked. For pack 7 whose first video is 31, any .mp4 whose
     * name contains P7_V31 counts, such as P7_V31.mp4. A pack with no videos always returns false.
     */
    public Boolean videoFoundOnSdCard(PackItem packItemSelected) {
        boolean videoFounded = false;
        // The search starts at the PepeeVideo folder under the cache folder on external storage.
        List<File> videoList = getListFiles(new File(Environment.getExternalStorageDirectory().toString() + TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo"));
        String videoId;
        if (packItemSelected.videoItemsArray.size() > 0)
            videoId = "_V" + packItemSelected.videoItemsArray.get(0).videoVideoId;
        else
            videoId = "";


        // getListFiles returns null when the folder does not exist, which means no match.
        if (videoList != null) {
            for (int x = 0; x <= videoList.size() - 1; x++) {
                String videoName = videoList.get(x).getName();
                if (videoId.length() > 0 && videoName.contains("P" + packItemSelected.packPackId + videoId)) {
                    videoFounded = true;
                    break;
                }
            }
        }
        return videoFounded;
    }

    /**
     * Collects .mp4 files at any depth by recursing into subdirectories. It returns null only when
     * parentDir itself is missing.
     */
    public List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = null;
        if (parentDir.exists()) {
            inFiles = new ArrayList<File>();
            File[] files = parentDir.listFiles();
            for (File file : files) {
                if (file.isDirectory()) {
                    inFiles.addAll(getListFiles(file));
                } else {
                    if (file.getName().endsWith(".mp4")) {
                        inFiles.add(file);
                    }
                }
            }
        }
        return inFiles;
    }
}
