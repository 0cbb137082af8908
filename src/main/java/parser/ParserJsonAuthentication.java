/*
 * Registers the device once in the background, saves the returned session ID in shared
 * preferences, then starts the given intent and finishes the current activity. The constructor
 * also makes sure a cache folder exists on external storage, on the thread that creates the task.
 * doInBackground reads Data.SessionID from the object returned by JsonParser.RegisterDevice.
 * onPostExecute commits it under "SessionID", the key the download and payment screens read when
 * building their requests.
 */
package parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.util.Log;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

import utils.TrtPepeeTv;

public class ParserJsonAuthentication extends AsyncTask<Void, Void, Void> {

	public JsonParser jsonParser;
	public ProgressDialog mDialog;
	public Activity mActivity;
	public SharedPreferences mSharedPreferences;
	public JSONObject jsonObject, dataJsonObject, jsonObject1;
	public String SessionID;
	public Intent mIntent;
	public String plainText;
	public String bannerEnable;
	

	

	public ParserJsonAuthentication(String plainText, Activity mActivity,
			Intent intent, SharedPreferences mSharedPreferences) {
		
		this.plainText = plainText;
		this.mActivity = mActivity;
		this.mIntent = intent;
		this.mSharedPreferences = mSharedPreferences;

		jsonParser = new JsonParser();
		// The boolean result is ignored, so a failed mkdirs shows only in the log and construction
		// goes on.
		createDirIfNotExists(TrtPepeeTv.getCacheFolder());
		
	}

	@Override
	protected void onPreExecute() {
		
		super.onPreExecute();
		processDialoge();
		
	}

	@Override
	protected Void doInBackground(Void... params) {

		jsonObject = jsonParser.RegisterDevice(plainText);
		

		// If "Data" or "SessionID" is missing, the exception is printed and SessionID stays null,
		// which onPostExecute still stores before moving on.
		try {
			
			dataJsonObject = jsonObject.getJSONObject("Data");

			SessionID = dataJsonObject.getString("SessionID");

			
		}

		 catch (JSONException e) {
			e.printStackTrace();
		}

		return null;
	}
	
	@Override
	protected void onPostExecute(Void result) {
		super.onPostExecute(result);
		mDialog.dismiss();

		SharedPreferences.Editor prefEditor = mSharedPreferences.edit();

		prefEditor.putString("SessionID",SessionID);

		prefEditor.commit();

		mActivity.startActivity(mIntent);
		mActivity.finish();}

	public void processDialoge() {

		mDialog = new ProgressDialog(mActivity);
		mDialog.setCancelable(false);
		mDialog.setMessage("Bir kerelik Authentication sağlanıyor");
		mDialog.setInverseBackgroundForced(true);
		mDialog.show();

	}
	
	/**
	 * Resolves path under Environment.getExternalStorageDirectory(), so path "x" becomes
	 * "<external root>/x". It returns true when the folder already exists or mkdirs creates it,
	 * and false only when mkdirs fails.
	 */
	public static boolean createDirIfNotExists(String path) {
	    boolean ret = true;

	    File file = new File(Environment.getExternalStorageDirectory(), path);
	    if (!file.exists()) {
	        if (!file.mkdirs()) {
	            Log.e("TravellerLog :: ", "Problem creating Image folder");
	            ret = false;
	        }
	    }
	    return ret;
	}

}
