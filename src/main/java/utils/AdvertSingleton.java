/*
 * Holds one process-wide AdvertAll. getmAdvertAll never returns null: before setAdvertAll is
 * called, each call returns a new empty AdvertAll that is not stored, and its false isOnline makes
 * its getters read saved preferences.
 */
package utils;

public class AdvertSingleton {
	private static AdvertSingleton instance = null;
	private AdvertAll mAdvertAll;
		
	private AdvertSingleton() {
	}
	
	public static AdvertSingleton getInstance() {
		if (instance == null) {
			instance = new AdvertSingleton();
		}
		return instance;
	}

	public void setAdvertAll(AdvertAll advertFile) {
		this.mAdvertAll=advertFile;
	}
	
	public AdvertAll getmAdvertAll() {
		if (mAdvertAll == null) {
			return new AdvertAll();
		}
		return mAdvertAll;
	}

}
