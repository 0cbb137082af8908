/*
 * Pairs the prestital advert with the button advert. While isOnline is true the getters answer
 * from these objects, and otherwise from values AdvertList saved in the "SharedPref" file, so the
 * last fetched adverts remain available offline.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;

public class AdvertAll {
	public Advert prestital;
	public Advert button;
	/**
	 * Defaults to false, so a new AdvertAll, such as the one AdvertSingleton returns when none is
	 * set, reads from preferences until this is set to true.
	 */
	public boolean isOnline;
	private SharedPreferences prefs;


	public AdvertAll () {

	}
	
	public String getButtonPath() {
		prefs = TrtPepeeTv.getAppContext().getSharedPreferences("SharedPref",Context.MODE_PRIVATE);
		if (!isOnline) {
			return prefs.getString("button_advert_path", null);	
		}
		return button == null ? null : button.path;
		
	}
	
	public String getButtonUrl() {
		prefs = TrtPepeeTv.getAppContext().getSharedPreferences("SharedPref",Context.MODE_PRIVATE);
		if (!isOnline) {
			return prefs.getString("button_advert_url", null);
		}
		return button == null ? null : button.url;
	}
	
	public String getPrestitalPath() {
		prefs = TrtPepeeTv.getAppContext().getSharedPreferences("SharedPref",Context.MODE_PRIVATE);
		if (!isOnline) {
			return prefs.getString("prestital_advert_path", null);	
		} 
		return prestital == null ? null : prestital.path;
	}
}
