/*
 * Builds the fields of a hosted card payment request, all computed in field initializers when the
 * object is created. These include a fresh order ID, the price from Singleton with dots removed, a
 * timestamp in seconds, the client IP fetched over the network, and two uppercase SHA-1 hex
 * hashes. Java runs the initializers in textual order, and the second hash depends on the first,
 * so the field order matters.
 */
package utils;

import android.util.Log;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.UUID;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class BuyUtils {

	Singleton singleton = Singleton.getInstance();

	private String TerminalID = "YOUR_TERMINAL_ID";
	/**
	 * Prefixed with "0" only for the securityData hash; the request's terminalid and secure3dhash
	 * use the unprefixed value.
	 */
	private String TerminalID_ = "0" + TerminalID;
	private String StoreKey = "YOUR_STORE_KEY";
	private String ProvisionPassword = "YOUR_PROVISION_PASSWORD";
	public String mode = "PROD";
	public String terminalmerchantid = "YOUR_MERCHANT_ID";
	/**
	 * Needs ProvisionPassword and TerminalID_ initialized above it; declared later, they would be
	 * null here and the hash would cover the text "null".
	 */
	public String securityData = generateHash(
			ProvisionPassword + TerminalID_).toUpperCase();
	public String mobilind = "Y";
	public String secure3dsecuritylevel = "OOS_PAY";
	public String apiversion = "v0.01";
	public String terminalprovuserid = "PROVOOS";
	public String terminaluserid = "PROVOOS";
	public String terminalid = TerminalID;
	/**
	 * A random UUID with its dashes removed, giving 32 uppercase hex characters.
	 */
	public String orderid = UUID.randomUUID().toString().toUpperCase()
			.replaceAll("-", "");
	/**
	 * Every dot is removed, so "12.50" becomes "1250"; a null price makes construction throw
	 * NullPointerException.
	 */
	public String txnamount = singleton.getItem_price().replaceAll("\\.", "");
	/**
	 * Construction blocks until this HTTP request finishes or fails; on failure the field is null.
	 */
	public String customeripaddress = getIpAddress();
	public String txntype = "sales";
	public String txncurrencycode = "949";
	public String companyname = "Example Media - Example Broadcasting Corp";
	public String customeremailaddress;
	public String txninstallmentcount = "";
	public String successurl = "http://payadmin.example/success.html";
	public String errorurl = "http://payadmin.example/error.html";
	public String lang = "tr";
	public String txntimestamp = Long.toString(System.currentTimeMillis() / 1000);
	public String refreshtime = "5000";
	/**
	 * If generateHash returns null, toUpperCase throws and construction fails.
	 */
	public String secure3dhash = generateHash(
			TerminalID + orderid + txnamount + successurl + errorurl
					+ txntype + txninstallmentcount + StoreKey
					+ securityData).toUpperCase();
	int x=0;

	public BuyUtils() {

	}

	public String generateHash(String data) {
		MessageDigest md;
		String result = null;
		try {
			md = MessageDigest.getInstance("SHA1");
			byte[] sha1hash;
			md.reset();
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] buffer = data.getBytes();
			md.update(buffer);
			sha1hash = md.digest();
			result = "";
			for (int i = 0; i < sha1hash.length; i++) {
				// Adding 0x100 forces three hex digits and substring drops the leading one, so
				// each byte yields exactly two: 0x0a becomes "10a", then "0a". SHA-1's 20 bytes
				// give 40 lowercase characters.
				result += Integer.toString((sha1hash[i] & 0xff) + 0x100, 16)
						.substring(1);
			}

		} catch (NoSuchAlgorithmException e1) {
			// SHA1 unavailable: the hash stays null
			result = null;
		}
		return result;

	}

	public String getIpAddress() {
		String externalIpAdress = null;
		try {
			HttpClient httpclient = new DefaultHttpClient();
			// Prepare a request object
			HttpGet httpget = new HttpGet(
					"http://ip2country.sourceforge.net/ip2c.php?format=JSON");
			// Execute the request
			HttpResponse response;
			response = httpclient.execute(httpget);
			// Get hold of the response entity
			HttpEntity entity = response.getEntity();
			entity.getContentLength();
			String result = EntityUtils.toString(entity);
			// A Simple JSONObject Creation
			JSONObject json = new JSONObject(result);
			// Reads the "ip" field of the JSON reply; any network or parsing failure is logged and
			// the method returns null.
			externalIpAdress = json.getString("ip");
		} catch (Exception e) {
			Log.d("externalIpAdress", e.toString());
		}

		return externalIpAdress;
	}

}
