/*
 * Downloads an advert XML feed in the background, picks the advert set for a screen density, and
 * hands it to the shared AdvertSingleton on the UI thread. The caller passes the density as the
 * single Integer argument to execute. doInBackground stores the chosen AdvertAll in a field, and
 * onPostExecute publishes that field, which is still null if the download or parse threw.
 * Separately, showButtonAds and showPrestitalAds render a given AdvertAll: one as a clickable
 * banner image that opens the advert link, the other as a full-screen dialog image that dismisses
 * itself after three seconds. Both display methods touch views, so they must run on the UI thread.
 */
package parser;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zaldedex.pepee.R;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import utils.AdvertAll;
import utils.AdvertList;
import utils.AdvertSingleton;

/**
 * Takes one Integer density as input, publishes no progress and returns no result; the outcome
 * travels through the advertAll field instead.
 */
public class GetXmlValue extends AsyncTask<Integer, Void, Void> {


    public AdvertList advertList;
    public AdvertAll advertAll;
    public Activity mActivity;

    public String deviceType;

    /**
     * Both loaders come from ImageLoader.getInstance(), the library's process-wide instance, so
     * the two fields refer to the same loader.
     */
    public ImageLoader buttonLoader;
    public ImageLoader prestialLoader;
    public AdvertSingleton advertSingleton;

    private ImageView imageVide;

    public GetXmlValue(ImageView imageVide, String devicesType, Activity mActivity) {
        this.imageVide = imageVide;
        this.buttonLoader = ImageLoader.getInstance();
        this.prestialLoader = ImageLoader.getInstance();
        this.advertSingleton = AdvertSingleton.getInstance();
        this.deviceType = devicesType;
        this.mActivity = mActivity;
    }

    @Override
    protected Void doInBackground(Integer... params) {

        try {

            URL url = new URL("http://www.adserver.example/adverts/adserver.xml");
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            // Entity references stay as reference nodes in the tree instead of being replaced by
            // their text.
            dbf.setExpandEntityReferences(false);
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new InputSource(url.openStream()));
            // Merges adjacent text nodes and drops empty ones, so AdvertList sees each element's
            // text as a single node.
            doc.getDocumentElement().normalize();
            advertList = new AdvertList(doc, deviceType);

            // params[0] is the density given to execute; AdvertList picks the matching advert set
            // for it and the device type passed to the constructor.
            advertAll = advertList.getAdvertWithDpi(params[0]);
            Log.d("advertAll", "advertAll");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    protected void onPostExecute(Void aVoid) {
        super.onPostExecute(aVoid);
        // Runs on the UI thread after doInBackground and publishes the result, even a null one, so
        // other screens can read it from the singleton.
        advertSingleton.setAdvertAll(advertAll);
    }

    /**
     * advertAll.button must be non-null. The view is made visible before its image arrives.
     */
    public void showButtonAds(final ImageView buttonView, final AdvertAll advertAll) {
        buttonView.setVisibility(View.VISIBLE);
        final String buttonUrl = advertAll.button.path;
        // displayImage already binds the bitmap to the view, and the listener sets it again on
        // completion. A failed or cancelled load leaves the view as it was.
        buttonLoader.displayImage(buttonUrl, buttonView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                buttonView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The click opens advertAll.button.url with ACTION_VIEW, so the link goes to whichever app
        // handles that URI.
        buttonView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Uri uri = Uri.parse(advertAll.button.url);
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                mActivity.startActivity(intent);
            }
        });
    }

    public void showPrestitalAds(AdvertAll advertAll) {
        // The theme gives the dialog a full-screen, black background with no title bar.
        final Dialog mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // This resizes the host activity's window, not the dialog's.
        mActivity.getWindow().setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT);
        LayoutInflater mInflater = mActivity.getLayoutInflater();
        // The view is inflated without a parent; setContentView below makes the dialog its
        // container.
        View mView = mInflater.inflate(R.layout.prestial_ads, null);
        final ImageView imageView = (ImageView) mView.findViewById(R.id.prestial_image);
        prestialLoader.displayImage(advertAll.prestital.path, imageView, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageView.setImageBitmap(loadedImage);
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        });

        // The three-second timer starts here, before the content is set and the dialog is shown,
        // so the time the image takes to load counts against those three seconds.
        closeAds(mDialog);
        mDialog.setContentView(mView);
        mDialog.show();

    }

    public void closeAds(final Dialog dialog) {
        // A no-argument Handler binds to the calling thread's Looper, so this must be called from
        // a looper thread, normally the UI thread; the dismissal runs there 3000 ms later.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                dialog.dismiss();
            }
        }, 3000);
    }
}
