/*
 * Asks the server whether banner mode is on, stores the answer in shared preferences, and tells
 * the splash activity which way to open the app. execute receives the device density. When the
 * answer is "true", the background step also downloads the advert XML and picks the advert set for
 * that density and device type. onPostExecute falls back to the saved value when no answer
 * arrived, drops SessionID when the mode has changed, and calls openAppWithAds or
 * openAppWithGooglePlus. setParentActivity must be called before execute.
 */
package parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import java.net.URL;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.xml.sax.InputSource;

import splash.SplashActivity;

import utils.AdvertAll;
import utils.AdvertList;
import utils.AdvertSingleton;

public class JsonParserIsBannerEnabled extends AsyncTask<Float, Void, Void> {

	public JSONObject jsonObject;
	public String bannerEnable;
	public Activity mActivity;
	public ProgressDialog mDialog;
	public JsonParser jsonParser;
	public SharedPreferences mSharedPreferences;
	public Intent mIntent;
	public AdvertList advertList;
	public AdvertAll advertAll;
	public String deviceType;
	public AdvertSingleton advertSingleton;
	private SplashActivity parentActivity;

	public JsonParserIsBannerEnabled(Activity mActivity,
			Intent mIntent,
			SharedPreferences mSharedPreferences,
			String deviceType) {
		this.mActivity = mActivity;
		this.mIntent = mIntent;
		this.mSharedPreferences = mSharedPreferences;
		this.deviceType = deviceType;
		this.jsonParser = new JsonParser();
		this.advertSingleton = AdvertSingleton.getInstance();
	}

	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		Log.d("BannerEnable", "onPreExecute");
	}

	@Override
	protected Void doInBackground(Float... params) {

		// The density comes in as a float and is passed unchanged to the advert selection.
		float devicesDpi = params[0];
		jsonObject = jsonParser.IsBannerEnable();
		try {
			bannerEnable = jsonObject.getString("isBannerEnabled");
			if(bannerEnable.equals("true")){
				// An advert download failure ends up in the generic catch, leaving bannerEnable
				// "true" and advertAll null. onPostExecute then publishes null and still opens the
				// app with ads.
				getAdsXmlValue(deviceType, devicesDpi);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onPostExecute(Void aVoid) {
		super.onPostExecute(aVoid);
		// Without an answer from the server the saved mode stays ("false" on a first start).
		if (bannerEnable == null) {
			bannerEnable = mSharedPreferences.getString("ısBannerEnable", "false");
		}

		SharedPreferences.Editor prefEditor = mSharedPreferences.edit();
		Log.d("BannerEnable", bannerEnable);
		// The previous value is read before the put because editor changes are not visible until
		// commit.
		String prevBannerState = mSharedPreferences.getString("ısBannerEnable", null);
		prefEditor.putString("ısBannerEnable", bannerEnable);

		// On a first start there is no previous value, so SessionID is kept.
		if (prevBannerState != null && !(prevBannerState.equals(bannerEnable))) {
			prefEditor.remove("SessionID");
			prefEditor.commit();
		}
		if(bannerEnable.equals("true")){
			advertSingleton.setAdvertAll(advertAll);
			parentActivity.openAppWithAds();
		}else{
			parentActivity.openAppWithGooglePlus();
		}
		// This final commit stores the new mode in every case; the commit inside the mode-change
		// branch has already written it once.
		prefEditor.commit();
	}

	public void setParentActivity(SplashActivity parentActivity) {
		this.parentActivity = parentActivity;
	}

	public void getAdsXmlValue(String deviceType, float deviceDpi) throws Exception{
		URL url = new URL("http://admin.adserver.example/adverts/adserver.xml");
		DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
		dbf.setExpandEntityReferences(false);
		DocumentBuilder db = dbf.newDocumentBuilder();
		Document doc = db.parse(new InputSource(url.openStream()));
		doc.getDocumentElement().normalize();
		advertList = new AdvertList(doc, deviceType);
		advertAll = advertList.getAdvertWithDpi(deviceDpi);
		// Marks the selected advert set as fetched from the server.
		advertAll.isOnline = true;
		Log.d("advertAll", "advertAll");
	}
}
