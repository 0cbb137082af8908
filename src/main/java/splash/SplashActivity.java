/*
 * Shows a splash screen and decides where the app goes next. It first picks a phone or tablet home
 * activity, then, when online, hands the screen density to a banner parser that receives this
 * activity, the target intent and the preferences. openAppWithAds and openAppWithGooglePlus both
 * check for a stored session ID and either authenticate first or open the app directly. The Google
 * path connects the API client, reads the user's profile in a background task, saves it and
 * authenticates with the Google ID and email. openApp starts the home activity after a two-second
 * delay unless back was pressed.
 */
package splash;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.plus.model.people.Person;
import com.zaldedex.pepee.R;

import parser.JsonParserIsBannerEnabled;
import parser.ParserJsonAuthentication;

import phone.PhoneActivity;

import tablet.TabletActivity;

import utils.SimpleActivity;

public class SplashActivity extends SimpleActivity implements
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

	/**
	 * Delay in milliseconds before openApp launches the home activity.
	 */
	private static final int SPLASH_DURATION = 2000;
	private SharedPreferences sharedPreferences = null;
	private ConnectionResult mConnectionResult;
	/**
	 * True while a sign-in resolution activity is showing, so a repeated onConnectionFailed does
	 * not launch a second one.
	 */
	private boolean mIntentInProgress;
	/**
	 * Request code for the resolution activity; onActivityResult matches on it.
	 */
	private static final int RC_SIGN_IN = 0;
	private GoogleApiClient mGoogleApiClient;
	private String googleId;
	private String accountFirstName;
	private String accountLastName;
	private String accountEmail;
	public String android_id;
	public ParserJsonAuthentication parserJsonAuthentication;
	public String devicesType;
	public TelephonyManager manager;
	public JsonParserIsBannerEnabled jsonParserIsBannerEnabled;
	public String plainText;
	public Intent tabletOrPhone;
	/**
	 * Set by onBackPressed and read by the delayed runnable in openApp, so the home activity is
	 * not started after the user has left the splash.
	 */
	boolean mIsBackButtonPressed;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Crashlytics.start(this);
		setContentView(R.layout.splash);

		mGoogleApiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this).addOnConnectionFailedListener(this)
				.addApi(Plus.API).addScope(Plus.SCOPE_PLUS_LOGIN).build();

		manager = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
		// A device counts as a phone only if it has a telephony radio and the isTablet resource is
		// false; every other device gets the tablet activity and the "tablet" type, which later
		// selects the advert IDs.
		if (manager.getPhoneType() != TelephonyManager.PHONE_TYPE_NONE
				&& !getResources().getBoolean(R.bool.isTablet)) {
			tabletOrPhone = new Intent(SplashActivity.this, PhoneActivity.class);
			devicesType = "phone";
		} else {
			tabletOrPhone = new Intent(SplashActivity.this, TabletActivity.class);
			devicesType = "tablet";
		}

		String filename = "SharedPref";
		// "SharedPref" is the same preference file AdvertAll and AdvertList use, so the session ID
		// and the saved advert values all live in one place.
		sharedPreferences = getSharedPreferences(filename, MODE_PRIVATE);
		android_id = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		if (isOnline()) {
			jsonParserIsBannerEnabled = new JsonParserIsBannerEnabled(this,
					tabletOrPhone, sharedPreferences, devicesType);
			jsonParserIsBannerEnabled.setParentActivity(this);
			jsonParserIsBannerEnabled.execute(getScreenDpi());

		} else {
			String session = sharedPreferences.getString("SessionID", null);
			// Without a session saved by an earlier online run the app cannot start offline, so
			// the activity closes and a long toast asks the user to check the connection.
			if (session == null) {
				finish();
				Toast.makeText(
						this,
						"TRTPepeeTV İlk Açılışta İnternet Bağlantısına İhtiyaç Duymaktadır. Lütfen Bağlantınızı Kontrol Ediniz. ",
						Toast.LENGTH_LONG).show();
			} else {
				openApp();
			}
		}
	}

	/**
	 * Uses the stored session if there is one; otherwise connects the Google client, whose
	 * onConnected callback runs GetInfoGooglePlus.
	 */
	public void openAppWithGooglePlus() {
		String session = sharedPreferences.getString("SessionID", null);
		if (session == null) {
			signInWithGplus();
		} else {
			openApp();
		}
	}

	public void openAppWithAds() {
		String session = sharedPreferences.getString("SessionID", null);
		if (session == null) {
			// Concatenating null yields the text "null", so the plain text is the device ID, a
			// pipe and the word null, for example "abc123|null".
			plainText = android_id + "|" + null;
			parserJsonAuthentication = new ParserJsonAuthentication(plainText,
					SplashActivity.this, tabletOrPhone, sharedPreferences);
			parserJsonAuthentication.execute();
		} else {
			openApp();
		}

	}

	public void openApp() {
		// The Handler binds to the calling thread's looper, so called from onCreate the runnable
		// runs on the main thread after SPLASH_DURATION; finish after startActivity keeps the
		// splash out of the back stack.
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				if (!mIsBackButtonPressed) {
					startActivity(tabletOrPhone);
					finish();
				}
			}
		}, SPLASH_DURATION);
	}

	public void onBackPressed() {
		mIsBackButtonPressed = true;
		finish();
		super.onBackPressed();
	}

	@Override
	public void onConnected(Bundle connectionHint) {
		GetInfoGooglePlus getInfoGooglePlus = new GetInfoGooglePlus();
		getInfoGooglePlus.execute();

	}

	@Override
	public void onConnectionSuspended(int cause) {
		mGoogleApiClient.connect();
	}

	/**
	 * Acts only when the failure has a resolution; if launching it throws, the flag is cleared and
	 * the client reconnects, which can bring control back to onConnectionFailed.
	 */
	private void resolveSignInError() {
		if (mConnectionResult.hasResolution()) {
			try {
				mIntentInProgress = true;
				mConnectionResult.startResolutionForResult(this, RC_SIGN_IN);
			} catch (IntentSender.SendIntentException e) {
				mIntentInProgress = false;
				mGoogleApiClient.connect();
			}
		}
	}

	@Override
	public void onConnectionFailed(ConnectionResult result) {
		// With no resolution the Play services error dialog is shown and sign-in stops here.
		if (!result.hasResolution()) {
			GooglePlayServicesUtil.getErrorDialog(result.getErrorCode(), this,
					0).show();
			return;
		}
		if (!mIntentInProgress) {
			mConnectionResult = result;
			resolveSignInError();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int responseCode,
			Intent intent) {
		if (requestCode == RC_SIGN_IN) {
			// If the user cancels the resolution, the splash closes instead of continuing without
			// authentication.
			if (responseCode != RESULT_OK) {
				finish();
				return;
			}
			mIntentInProgress = false;
			// After a successful resolution the client reconnects unless a connection attempt is
			// already running, which leads to onConnected.
			if (!mGoogleApiClient.isConnecting()) {
				mGoogleApiClient.connect();
			}
		}
	}

	public void signInWithGplus() {
		mGoogleApiClient.connect();
	}

	/**
	 * Shows a non-cancelable progress dialog, reads the current person and account name off the
	 * main thread, then on the main thread saves them and starts authentication. If the person is
	 * null or reading throws, the fields keep their earlier values (null on a first run), so null
	 * values are saved and the plain text becomes "null|null".
	 */
	private class GetInfoGooglePlus extends AsyncTask<Void, Void, Void> {
		public ProgressDialog mDialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			processDialoge();
		}

		@Override
		protected Void doInBackground(Void... arg0) {

			try {

				if (Plus.PeopleApi.getCurrentPerson(mGoogleApiClient) != null) {
					Person currentPerson = Plus.PeopleApi
							.getCurrentPerson(mGoogleApiClient);

					googleId = currentPerson.getId();
					accountFirstName = currentPerson.getName().getGivenName();
					accountLastName = currentPerson.getName().getFamilyName();
					accountEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

				} else {
					runOnUiThread(new Runnable() {
						public void run() {
							Toast.makeText(SplashActivity.this,
									"Person information is null", Toast.LENGTH_LONG).show();
						}
					});
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			mDialog.dismiss();
			cancel(true);

			SharedPreferences.Editor prefEditor = sharedPreferences.edit();

			prefEditor.putString("googleId", googleId);
			prefEditor.putString("accountFirstName", accountFirstName);
			prefEditor.putString("accountLastName", accountLastName);
			prefEditor.putString("accountEmail", accountEmail);
			prefEditor.commit();
			plainText = googleId + "|" + accountEmail;
			parserJsonAuthentication = new ParserJsonAuthentication(plainText,
					SplashActivity.this, tabletOrPhone, sharedPreferences);
			parserJsonAuthentication.execute();
		}

		public void processDialoge() {
			mDialog = new ProgressDialog(SplashActivity.this);
			mDialog.setCancelable(false);
			mDialog.setMessage("Gerekli Bilgiler Google Hesabınızdan Alınıyor.");
			mDialog.setInverseBackgroundForced(true);
			mDialog.show();

		}

	}

	@Override
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}
}
