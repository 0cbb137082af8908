/*
 * Checks a pack purchase in the background, saves the "Success" value from the returned JSON under
 * "ısPurchasedPack", then closes the calling activity with RESULT_OK. onPreExecute shows a
 * progress dialog that cannot be cancelled. doInBackground passes its first argument to
 * JsonParser.UserPurchasedPack. onPostExecute writes the value, dismisses the dialog set up
 * earlier and finishes the activity.
 */
package parser;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.zaldedex.pepee.R;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonParserUserPurchasedPack extends AsyncTask<String, Void, Void>{


	public ProgressDialog mDialog;
	public Activity mActivity;
	public SharedPreferences mPreferences;
	public JsonParser jsonParser;
	public JSONObject jsonObject;
	public String plainText;
	/**
	 * Set on the background thread and read in onPostExecute; stays null if "Success" is absent or
	 * parsing throws.
	 */
	public String ısPackPurchased;
	

	

	public JsonParserUserPurchasedPack(Activity activity,SharedPreferences prefs) {
		
		mActivity=activity;
		mPreferences=prefs;
		
		jsonParser=new JsonParser();
		
	}


	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		
		processDialoge();
		
	}

	@Override
	protected Void doInBackground(String... params) {
		
		plainText=params[0];
		
		jsonObject=jsonParser.UserPurchasedPack(plainText);
		
		try {
			
			ısPackPurchased= jsonObject.getString("Success");
			
			Log.d("ısPackPurchased", ısPackPurchased);
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		
		
		return null;
	}

	@Override
	protected void onPostExecute(Void result) {
		SharedPreferences.Editor edit;
		
		super.onPostExecute(result);
		
		
		// Both branches write the same key and value, so "true", any other string and null are all
		// stored as they are.
		if ("true".equals(ısPackPurchased)) {
			
			edit=mPreferences.edit();
			edit.putString("ısPurchasedPack",ısPackPurchased);
			
			
		}else {
			
			edit=mPreferences.edit();
			edit.putString("ısPurchasedPack",ısPackPurchased);
			
		}
		
		
		// commit writes synchronously, so the value is saved before the activity finishes.
		edit.commit();
		
		mDialog.dismiss();
		
		// RESULT_OK is set whatever value was stored, so the result code alone does not tell a
		// confirmed purchase from a failed one.
		mActivity.setResult(Activity.RESULT_OK);
		mActivity.finish();
		mActivity.overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
		
	}
	
	public void processDialoge()
	{
		mDialog=new ProgressDialog(mActivity);
		mDialog.setCancelable(false);
		mDialog.setMessage("Alım İşlemi Gerçekleştiriliyor");
		mDialog.setInverseBackgroundForced(true);
		mDialog.show();
	}


}
