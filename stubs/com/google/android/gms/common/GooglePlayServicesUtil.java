// Stand-in for Google Play services' GooglePlayServicesUtil: the dialog that sign-in failed.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GooglePlayServicesUtil {

	public static Dialog getErrorDialog(int errorCode, Activity activity, int requestCode) {
		return new AlertDialog.Builder(activity)
				.setMessage("Google ile oturum açılamadı (" + errorCode + ")")
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

}
