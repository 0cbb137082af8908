/*
 * Fetches JSON from the app's server. Each public method picks an endpoint URL from Utils and
 * hands it to getJson. getJson may append the AES hash of the request text, sends the request with
 * basic authorization, reads the whole body and parses it. Any failure in encryption, connection,
 * reading or parsing is logged and yields an empty JSONObject, which callers receive like any
 * answer.
 */
package parser;

import android.util.Base64;
import android.util.Log;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

import utils.AESCrypt;
import utils.Utils;

public class JsonParser {

	public Utils utilities = new Utils();

	public JSONObject RegisterDevice(String plainText) {
		return getJson(utilities.registerDeviceUrlAndroid, plainText);
	}

	public JSONObject GetAllApprovedPacks(String plainText) {
		return getJson(utilities.getAllApprovedPacksAndroid, plainText);
	}

	/**
	 * The banner query sends no hash.
	 */
	public JSONObject IsBannerEnable() {
		return getJson(utilities.isBannerEnabled, null);
	}

	public JSONObject UserPurchasedPack(String plainText) {
		return getJson(utilities.userPurchasedPackAndroid, plainText);
	}

	// Sends the AES hash of plainText (none when it is null) and parses the answer; a failed
	// request gives an empty object.
	public JSONObject getJson(String servisUrl, String plainText) {
		try {
			String fullUrl = servisUrl;
			if (plainText != null) {
				// Android's Base64.DEFAULT breaks its output into lines, so the newlines are
				// removed before the hash goes into the URL.
				fullUrl += "?hash=" + new AESCrypt(utilities.key).encrypt(plainText).replaceAll("\\n", "");
			}
			HttpURLConnection urlConnection = (HttpURLConnection) new URL(fullUrl).openConnection();
			urlConnection.setUseCaches(false);
			// If the connection is not made within 5000 ms an exception is thrown, and the catch
			// below returns the empty object.
			urlConnection.setConnectTimeout(5000);
			String authString = "API_USER:API_PASSWORD";
			urlConnection.setRequestProperty("Authorization",
					"Basic " + new String(Base64.encode(authString.getBytes(), Base64.NO_WRAP)));
			BufferedReader reader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
			StringBuilder body = new StringBuilder();
			String line;
			// readLine strips the line breaks and the lines are joined with nothing between them,
			// which JSON allows because breaks outside strings are whitespace.
			while ((line = reader.readLine()) != null) {
				body.append(line);
			}
			reader.close();
			return new JSONObject(body.toString());
		} catch (Exception e) {
			Log.e("JsonParser", servisUrl + ": " + e);
			return new JSONObject();
		}
	}

}
