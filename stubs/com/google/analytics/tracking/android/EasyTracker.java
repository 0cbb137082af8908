// Stand-in for Google Analytics v3's EasyTracker: it logs the hits that it is given.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Map;

public class EasyTracker {

	private static EasyTracker instance;

	public static EasyTracker getInstance(Context context) {
		if (instance == null) {
			instance = new EasyTracker();
		}
		return instance;
	}

	public void activityStart(Activity activity) {
		Log.d("EasyTracker", "activityStart " + activity.getLocalClassName());
	}

	public void activityStop(Activity activity) {
		Log.d("EasyTracker", "activityStop " + activity.getLocalClassName());
	}

	/**
	 * Unlike the real tracker, nothing reaches Google Analytics; the hit is only logged.
	 */
	public void send(Map<String, String> hit) {
		Log.d("EasyTracker", "send " + hit);
	}

}
