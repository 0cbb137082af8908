package utils;

import android.app.Application;
import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.io.File;

public class TrtPepeeTv extends Application {

	/**
	 * Null until the Application's onCreate has run.
	 */
	private static Context context;

	@Override
	public void onCreate() {
		super.onCreate();
		// Kept so static code can reach a context without an activity.
		context = getApplicationContext();
		// every displayImage call needs the loader set up once
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
	}

	public static Context getAppContext() {
		return context;
	}

	// the app's folder under external storage, joined after its path
	public static String getCacheFolder() {
		return File.separator + "TrtPepeTv";
	}

}
