/*
 * Parses an advert XML document into Advert objects and, for a given density value, picks the
 * prestital and button advert whose id matches the device type and density bucket.
 * getAdvertWithDpi saves the chosen paths and button URL to the shared preference file before
 * returning them, which is what AdvertAll falls back on offline. The constructor creates the list
 * and the editor, so it must run before any lookup.
 */
package utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

public class AdvertList {

	public ArrayList<Advert> advertArrayList;
	public SharedPreferences pref;
	
	public SharedPreferences.Editor editor;
	public String devicesType;

	public AdvertList (Document doc, String devices) {
		devicesType = devices;
		
		Utils utils = new Utils();
		// Each node found under the tag name held by Utils is cast to Element, so every matching
		// node must be an element or the cast throws.
		NodeList nodelist = doc.getElementsByTagName(utils.xmlKeyValue);
		advertArrayList = new ArrayList<Advert> ();

		for(int x=0; x<nodelist.getLength(); x++) {
			
			Log.d("advertİndex",""+x);

			Advert advert = new Advert((Element) nodelist.item(x));
			Log.d("advertId",advert.id);
			advertArrayList.add(advert);

		}
		
		pref = TrtPepeeTv.getAppContext().getSharedPreferences("SharedPref",
				Context.MODE_PRIVATE);
		editor = pref.edit();

		Log.d("NodeListSize",""+nodelist.getLength());
	}
	
	public AdvertAll getAdvertWithDpi(float dpi) {
		
		AdvertAll advertAll = new AdvertAll ();
		
		// For a missing advert null is stored, and putString with null removes the key, so offline
		// reads then return null rather than an older path.
		advertAll.prestital = getAdvertWithName(getXmlPrestialId(dpi,devicesType));
		editor.putString("prestital_advert_path", advertAll.prestital == null ? null : advertAll.prestital.path);

		
		advertAll.button = getAdvertWithName(getXmlButtonId(dpi,devicesType));
		editor.putString("button_advert_path", advertAll.button == null ? null : advertAll.button.path);
		editor.putString("button_advert_url", advertAll.button == null ? null : advertAll.button.url);
		
		// commit writes synchronously, so the saved values are on disk before the caller gets the
		// result.
		editor.commit();

		return advertAll;

	}
	
	/**
	 * Linear search returning the first advert whose id equals name, or null if none does; a null
	 * name also yields null because equals(null) is false.
	 */
	public Advert getAdvertWithName(String name) {

		Iterator<Advert> i = advertArrayList.iterator();
		Advert advert = null;
		while (i.hasNext()) {
			advert = i.next();
			if(advert.id.equals(name)) {
				return advert;				
			}
		}
		return null;
	}

	/**
	 * Phone trace: 0.75 gives normal, 1 or 1.5 give large, 2 gives xlarge, 3 or 4 give xxlarge.
	 * For tablets the first branch needs exactly 0.75, so a value such as 0.5 falls to the next
	 * branch and gives large-hdpi. Values above 4, or any type other than phone or tablet, return
	 * null, and a null type throws at equals.
	 */
	public String getXmlPrestialId(float dpi,String devicesType) {

		String xmlID = null;
		
		if (devicesType.equals("phone")) {
			// phone
			if ( dpi <=0.75 ) {
				xmlID = "android_phone_prestital_normal";
			}
			else if ( dpi <=1) {
				xmlID =  "android_phone_prestital_large";
			}
			else if ( dpi <=1.5 ) {
				xmlID =  "android_phone_prestital_large";
			}
			else if ( dpi <=2 ) {
				xmlID =  "android_phone_prestital_xlarge";
			}
			else if ( dpi <=3) {
				xmlID = "android_phone_prestital_xxlarge";
			}
			else if ( dpi <=4 ) {
				xmlID = "android_phone_prestital_xxlarge";
			}
		}
		
		else if (devicesType.equals("tablet")) {
			if  (dpi == 0.75)  {
				xmlID = "android_tablet_prestital_large-mdpi";
			}
			else if ( dpi <= 1 ) {
				xmlID = "android_tablet_prestital_large-hdpi";
			}
			else if ( dpi <= 1.5) {
				xmlID = "android_tablet_prestital_large-hdpi";
			}
			else if ( dpi <= 2) {
				xmlID = "android_tablet_prestital_xlarge";
			}
			else if ( dpi <= 3) {
				xmlID = "android_tablet_prestital_xlarge";
			}
			else if ( dpi <=4) {
				xmlID = "android_tablet_prestital_xlarge";
			}
		}
		return xmlID;
	}

	/**
	 * Same buckets as the prestital lookup, except the tablet branch uses less than or equal to
	 * 0.75, so 0.5 gives large-mdpi here; the two type checks match different strings, so at most
	 * one branch runs.
	 */
	public String getXmlButtonId(float dpi,String devicesType) {
		String xmlID = null;
		
		if (devicesType.equals("phone")) {
			if (dpi <= 0.75) {
				xmlID = "android_phone_button_normal";
			}
			else if (dpi <= 1) {
				xmlID = "android_phone_button_large";
			}
			else if (dpi <= 1.5) {
				xmlID = "android_phone_button_large";
			}
			else if (dpi <= 2) {
				xmlID = "android_phone_button_xlarge";
			}
			else if (dpi <= 3) {
				xmlID = "android_phone_button_xxlarge";
			}
			else if (dpi <= 4) {
				xmlID = "android_phone_button_xxlarge";
			}
		}
		
		if(devicesType.equals("tablet")) {
			if ( dpi <= 0.75) {
				xmlID = "android_tablet_button_large-mdpi";
			}
			else if(dpi<=1 ) {
				xmlID = "android_tablet_button_large-hdpi";
			}
			else if ( dpi <=1.5) {
				xmlID = "android_tablet_button_large-hdpi";
			}
			else if ( dpi <= 2) {
				xmlID = "android_tablet_button_xlarge";
			}
			else if (dpi <=3) {
				xmlID = "android_tablet_button_xlarge";
			}
			else if ( dpi <=4) {
				xmlID = "android_tablet_button_xlarge";
			}
		}
		
		return xmlID;	
	}
}
