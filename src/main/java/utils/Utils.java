/*
 * Holds configuration strings: a project folder on external storage, a key, an XML key value and
 * the service endpoint URLs. Each URL is joined with the domain field when an instance is created,
 * so changing domain later does not change them.
 */
package utils;

import android.os.Environment;

import java.io.File;

public class Utils {
	public String projectFile = Environment.getExternalStorageDirectory().toString() + File.separator + "TrtPepeTv";

	/**
	 * Must stay declared above the URL fields, because initializers run in textual order and a
	 * later declaration would be joined in as null.
	 */
	private String domain = "api.example";
	private String domain1 = "staging.example";

	public String key = "YOUR_API_KEY";

	public String registerDeviceUrlAndroid = "http://API_USER:API_PASSWORD@" + domain
			+ "/Android/RegisterDevice";
	public String getAllApprovedPacksAndroid = "http://API_USER:API_PASSWORD@" + domain
			+ "/Android/GetAllApprovedPacks";
	public String downloadVideoAndroid = "http://API_USER:API_PASSWORD@" + domain
			+ "/Android/DownloadVideo";
	public String isBannerEnabled = "http://API_USER:API_PASSWORD@" + domain
			+ "/Android/IsBannerEnabled";
	public String userPurchasedPackAndroid = "http://API_USER:API_PASSWORD@" + domain
			+ "/Android/UserPurchasedPack";

	public String xmlKeyValue = "advert";

}
