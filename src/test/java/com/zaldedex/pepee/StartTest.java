/*
 * End-to-end checks of the start-up path from splash to store: sign-in, device registration, the
 * banner-mode flag, offline and server-down starts, saving packs to preferences, and the banner
 * adverts. Before starting an activity, each test sets up the stub.banner property, the Google
 * account or the connectivity state, and then reads the outcome from SharedPreferences, the views,
 * toasts and dialogs. Session ids are checked by asking the stub server again through the app's
 * own JsonParser. The preferences, the server and the store helpers come from PepeeTest.
 */
package com.zaldedex.pepee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.provider.Settings;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import parser.JsonParser;
import phone.PhoneActivity;
import splash.SplashActivity;
import tablet.TabletActivity;
import utils.AdvertSingleton;

public class StartTest extends PepeeTest {

	@Test
	public void phoneOpensThePhoneStoreAfterAskingForBannerMode() {
		App.start(PhoneActivity.class);
		// The key is spelt with a dotless ı and must match exactly. The stored value is the string
		// false, not a boolean.
		assertEquals("false", prefs().getString("ısBannerEnable", null));
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void tabletOpensTheTabletStoreWithThePackList() {
		TabletActivity store = App.start(TabletActivity.class);
		App.runUntil(() -> store.tvHeader.getText().length() > 0);
		assertEquals(3, store.packListView.getAdapter().getCount());
		// The header shows the name of the first pack.
		assertEquals("Pepee ile Şarkılar", store.tvHeader.getText().toString());
	}

	@Test
	public void firstStartSignsInAndRegistersGoogleIdAndEmail() {
		App.start(PhoneActivity.class);
		assertEquals("ayse@example.com", prefs().getString("accountEmail", null));
		assertEquals("Yılmaz", prefs().getString("accountLastName", null));
		// the server gives the same session to the same id only
		String session = prefs().getString("SessionID", null);
		// session sends id|email the way the app registers. StubServer keys sessions on the part
		// before the bar, so g-1001 maps back to the app's session, while g-1002 gets a new UUID.
		assertEquals(session, session("g-1001|ayse@example.com"));
		assertNotEquals(session, session("g-1002|ayse@example.com"));
	}

	@Test
	public void firstStartInBannerModeRegistersTheDeviceId() {
		System.setProperty("stub.banner", "true");
		GoogleApiClient.setAccount(null, null);
		// Banner mode with no account registers by ANDROID_ID, which is set here to dev-7.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev-7");
		App.start(PhoneActivity.class);
		assertNull(prefs().getString("accountEmail", null));
		// With no e-mail, the registered plain text is dev-7|null, with null written out as text.
		assertEquals(prefs().getString("SessionID", null), session("dev-7|null"));
	}

	@Test
	public void signInWithoutAnAccountShowsTheErrorDialog() {
		GoogleApiClient.setAccount(null, null);
		// With no account set, the GoogleApiClient stub reports a failure that has no resolution,
		// so the splash shows an error dialog and registers no session.
		Robolectric.buildActivity(SplashActivity.class).setup();
		App.run(500);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertNull(prefs().getString("SessionID", null));
	}

	@Test
	public void offlineStartShowsTheSavedPacks() {
		// The first, online start saves the packs. The second start runs offline and must build
		// the cover flow from those saved entries alone.
		App.start(PhoneActivity.class);
		offline();
		PhoneActivity store = App.start(PhoneActivity.class);
		App.run(500);
		assertEquals(3, store.reflectingCoverFlow.getAdapter().getCount());
		assertEquals("Pepee ile Şarkılar", store.packHeader.getText().toString());
	}

	@Test
	public void aServerThatDoesNotAnswerOpensTheSavedStore() {
		App.start(PhoneActivity.class);
		// The server goes down after a full start, so the next start must fall back to the saved
		// banner flag, session and packs.
		server.stop();
		PhoneActivity store = PepeeTest.phone();
		assertEquals("false", prefs().getString("ısBannerEnable", null));
		assertNotNull(prefs().getString("SessionID", null));
		assertEquals(3, store.reflectingCoverFlow.getAdapter().getCount());
	}

	@Test
	public void offlineFirstStartToastsAndFinishes() {
		offline();
		// Offline with nothing saved, the splash toasts, finishes and starts no further activity.
		SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
		assertTrue(splash.isFinishing());
		assertTrue(ShadowToast.getTextOfLatestToast().contains("İnternet Bağlantısına"));
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
	}

	@Test
	public void storeSavesThePacksUnderTheirOrderAndIdAndShowsThem() {
		PhoneActivity store = PepeeTest.phone();
		assertEquals(3, prefs().getInt("fullArraySize", 0));
		// Saved keys follow the O + two-digit index + _ID + pack id format, so pack 5 is saved at
		// index 0 and pack 123 at index 2.
		assertTrue(prefs().getString("O00_ID5", "").contains("Pepee ile Şarkılar"));
		assertTrue(prefs().getString("O02_ID123", "").contains("\"packIsPurchased\":\"false\""));
		assertEquals(3, store.reflectingCoverFlow.getAdapter().getCount());
	}

	@Test
	public void aChangedBannerFlagDropsTheSavedSession() {
		App.start(PhoneActivity.class);
		String session = prefs().getString("SessionID", null);
		// Switching from false to true between two starts must update the stored flag and bring in
		// a different session than the first start had.
		System.setProperty("stub.banner", "true");
		App.start(PhoneActivity.class);
		assertEquals("true", prefs().getString("ısBannerEnable", null));
		assertNotNull(prefs().getString("SessionID", null));
		assertNotEquals(session, prefs().getString("SessionID", null));
	}

	@Test
	public void bannerModeShowsTheButtonAdAndAFullScreenAdForThreeSeconds() {
		System.setProperty("stub.banner", "true");
		PhoneActivity store = PepeeTest.phone();
		assertEquals(View.VISIBLE, store.phoneButtonAds.getVisibility());
		assertEquals(View.GONE, store.aldiklarim.getVisibility());
		Dialog ad = ShadowDialog.getLatestDialog();
		assertNotNull(ad.findViewById(R.id.prestial_image));
		// Three seconds of main looper time are what the prestital dialog needs before it is
		// closed.
		ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
		assertTrue(!ad.isShowing());
		PepeeTest.click(store.phoneButtonAds);
		Intent opened = shadowOf(store).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, opened.getAction());
		// Clicking the button ad opens ACTION_VIEW on the url of the advert chosen in
		// AdvertSingleton.
		assertEquals(AdvertSingleton.getInstance().getmAdvertAll().button.url, opened.getDataString());
	}

	private static String session(String plainText) {
		try {
			return new JsonParser().RegisterDevice(plainText).getJSONObject("Data").getString("SessionID");
		} catch (Exception e) {
			// Any failure is wrapped in AssertionError, so callers fail the test without declaring
			// checked exceptions.
			throw new AssertionError(e);
		}
	}

	private static void offline() {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// With no active network info, getActiveNetworkInfo gives null, which is the offline state
		// these tests rely on.
		shadowOf(cm).setActiveNetworkInfo(null);
	}

}
