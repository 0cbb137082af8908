/*
 * Robolectric checks for three pieces of app logic, each fed inputs that the test builds itself.
 * The first covers how pack entries are keyed in SharedPreferences and found again by index or
 * pack id. The second covers which ad ids are picked from the ad-server XML for a device type and
 * screen density. The third covers how BuyUtils derives the payment amount and the SHA-1 fields
 * from the price held in Singleton. Each test builds a preferences editor, a parsed XML document
 * or a price, then compares the results with fixed strings.
 */
package com.zaldedex.pepee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import java.io.File;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.util.ArrayList;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.xml.sax.InputSource;

import server.StubServer;
import utils.AdvertAll;
import utils.AdvertList;
import utils.BuyUtils;
import utils.PackItem;
import utils.Singleton;
import utils.SimpleActivity;

@RunWith(RobolectricTestRunner.class)
public class RulesTest {

	@Test
	public void packKeysAreReadBackByOrderAndByExactPackId() {
		SimpleActivity activity = Robolectric.buildActivity(SimpleActivity.class).get();
		SharedPreferences prefs = PepeeTest.prefs();
		// The activity gets the same preferences object that the loop below fills, so its reads
		// see exactly those twelve keys.
		activity.getSharedPreferences(prefs);
		String[] ids = { "5", "12", "7", "8", "9", "10", "11", "13", "14", "15", "16", "123" };
		SharedPreferences.Editor editor = prefs.edit();
		for (int i = 0; i < ids.length; i++) {
			// Keys take the form O + two-digit index + _ID + pack id, so index 0 with pack 5 gives
			// O00_ID5 and index 11 with pack 123 gives O11_ID123. The zero pad keeps the string
			// order the same as the numeric order, so O02 sorts before O10.
			editor.putString((i < 10 ? "O0" : "O") + i + "_ID" + ids[i], "{\"packPackId\":\"" + ids[i] + "\"}");
		}
		// fullArraySize is 12 here, one per key written above.
		editor.putInt("fullArraySize", ids.length).commit();

		// The ids are out of numeric order (12 comes before 7, 123 is last), so this loop only
		// passes if packs come back by index, not sorted by pack id.
		ArrayList<PackItem> packs = activity.loadArraylist();
		for (int i = 0; i < ids.length; i++) {
			assertEquals(ids[i], packs.get(i).packPackId);
		}
		assertEquals("O11_ID123", activity.findKeyValueFromIndex(11));
		assertEquals("O00_ID5", activity.findKeyValueFromPackID(5));
		// ID12 is a prefix of ID123, so only an exact id match gives O01_ID12 rather than
		// O11_ID123.
		assertEquals("O01_ID12", activity.findKeyValueFromPackID(12));
		assertEquals("O11_ID123", activity.findKeyValueFromPackID(123));
		// Id 1 is a prefix of 12, 123 and 10 to 16 but equals none of them, so the lookup must
		// give null.
		assertNull(activity.findKeyValueFromPackID(1));
	}

	@Test
	public void adIdsArePickedByDeviceTypeAndDensity() throws Exception {
		AdvertList ads = new AdvertList(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File(StubServer.DIR, "adserver.xml")), "phone");
		// Each density lines up with the expected suffix at the same index in the two arrays
		// below. For example, 1.5 expects large on a phone and large-hdpi on a tablet.
		float[] dpi = { 0.75f, 1.0f, 1.5f, 2.0f, 3.0f, 4.0f };
		String[] phone = { "normal", "large", "large", "xlarge", "xxlarge", "xxlarge" };
		String[] tablet = { "large-mdpi", "large-hdpi", "large-hdpi", "xlarge", "xlarge", "xlarge" };
		for (int i = 0; i < dpi.length; i++) {
			assertEquals("android_phone_prestital_" + phone[i], ads.getXmlPrestialId(dpi[i], "phone"));
			assertEquals("android_phone_button_" + phone[i], ads.getXmlButtonId(dpi[i], "phone"));
			assertEquals("android_tablet_prestital_" + tablet[i], ads.getXmlPrestialId(dpi[i], "tablet"));
			assertEquals("android_tablet_button_" + tablet[i], ads.getXmlButtonId(dpi[i], "tablet"));
		}
		// A density of 0.7 is below every value in the table, yet the tablet button and the tablet
		// prestital still get different sizes: large-mdpi for the button and large-hdpi for the
		// prestital.
		assertEquals("android_tablet_button_large-mdpi", ads.getXmlButtonId(0.7f, "tablet"));
		assertEquals("android_tablet_prestital_large-hdpi", ads.getXmlPrestialId(0.7f, "tablet"));

		AdvertAll chosen = ads.getAdvertWithDpi(2.0f);
		assertEquals("android_phone_button_xlarge", chosen.button.id);
		// Choosing an advert also stores its button url under button_advert_url, and a new
		// AdvertAll reads that url back from there.
		assertEquals(chosen.button.url, PepeeTest.prefs().getString("button_advert_url", null));
		assertEquals(chosen.button.url, new AdvertAll().getButtonUrl());
	}

	@Test
	public void anAdMissingFromTheXmlIsNotShown() throws Exception {
		// This XML holds only the phone button advert for xlarge, which is the one that density
		// 2.0 selects. No prestital entry exists for that size.
		String xml = "<adverts><advert id=\"android_phone_button_xlarge\" path=\"http://b.example/b.png\" url=\"http://b.example\"/></adverts>";
		AdvertAll chosen = new AdvertList(DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new InputSource(new StringReader(xml))), "phone").getAdvertWithDpi(2.0f);
		// isOnline is set to true so that the online branch of both path getters is the one being
		// checked.
		chosen.isOnline = true;
		assertEquals("http://b.example/b.png", chosen.getButtonPath());
		assertNull(chosen.getPrestitalPath());
	}

	@Test
	public void paymentAmountDropsTheDecimalPointAndTheHashSignsTheOrder() throws Exception {
		Singleton.getInstance().setItem_price("4.99");
		BuyUtils buy = new BuyUtils();
		// The decimal point is removed from the price, not multiplied out, so 4.99 becomes 499.
		assertEquals("499", buy.txnamount);
		String securityData = sha1("YOUR_PROVISION_PASSWORD0YOUR_TERMINAL_ID");
		assertEquals(securityData, buy.securityData);
		// The fields are hashed in this order: terminal id, order id, amount, success url, error
		// url, sales, store key, then securityData. Changing the order of any of them changes the
		// hash.
		assertEquals(sha1("YOUR_TERMINAL_ID" + buy.orderid + "499" + buy.successurl + buy.errorurl + "sales"
				+ "YOUR_STORE_KEY" + securityData), buy.secure3dhash);
		assertEquals(32, buy.orderid.length());
	}

	/**
	 * Signum 1 makes BigInteger treat the digest as positive. %040X gives upper-case hex and puts
	 * back the leading zeros that BigInteger drops, so the result is always 40 characters.
	 */
	private static String sha1(String data) throws Exception {
		return String.format("%040X", new BigInteger(1, MessageDigest.getInstance("SHA-1").digest(data.getBytes())));
	}

}
