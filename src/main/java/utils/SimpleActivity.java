/*
 * Base Activity that holds the state and helpers its subclass screens share: pack and video lists,
 * toolbar buttons, tab flags, a SharedPreferences store and an activity reference. Favorites are
 * stored in preferences as Gson JSON of the whole PackItem under keys F_<packId>_<videoId>.
 * showItem rebuilds a favorites list from those keys and splits multi-video packs into
 * single-video items. Downloads are checked against P<packId>_V<videoId>.mp4 files in the cache
 * folder before a JsonParserDownloadVideo task starts. Call getActivity and getSharedPreferences
 * first, because the preference, download, dialog and ad helpers dereference mActivity and prefs.
 */
package utils;

import adapter.ListViewImageAdapter;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zaldedex.pepee.R;

import coverFlow.AbstractCoverFlowImageAdapter;
import coverFlow.CoverFlow;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import parser.JsonParserDownloadVideo;

public class SimpleActivity extends Activity {

	public JsonParserDownloadVideo jsonParserDownloadVideo;
	public ArrayList<PackItem> packItemArray;
	public ArrayList<PackItem> packItemAldiklarim;
	public ArrayList<PackItem> packItemMagaza;
	public ArrayList<PackItem> packFavoriteItemArray;
	public ArrayList<VideoItem> videoItemArray;

	public final int player = 1;
	public final int payment = 2;
	public final int setting = 3;
	public final int multipleBuy = 4;

	public int arrayListSize;
	public int arrayFavoriteSize;
	public Button settings;
	public Button delete;
	public Button buy;
	public Button aldiklarim;
	public Button magaza;
	public Button favorilerim;
	public Button info;
	public Button download;
	public Button addFavorilerim;
	public ImageView priceImage;
	public TextView itemPriceText;
	public PackItemSingleton packItemSingleton;
	public TextView packHeader;
	public SharedPreferences prefs;
	/**
	 * Tab flags that setItemSelected keeps aligned with the button states; click_magaza starts
	 * true and the other two start false.
	 */
	public Boolean click_aldıklarım = false;
	public Boolean click_favorilerim = false;
	public Boolean paymentOpen = false;
	public Boolean click_magaza = true;
	public Boolean click_download = false;
	public int selectedItemPosition;
	public SimpleActivity mActivity;
	/**
	 * Loaded from assets while the instance is being constructed, so the application context must
	 * already be available then.
	 */
	public Typeface textFont = Typeface.createFromAsset(TrtPepeeTv.getAppContext().getAssets(), "fonts/gothamcondensed_bold.ttf");
	public String fileName;
	public String videoName;
	/**
	 * Captured when the instance is constructed; videoDownload takes its own root argument, which
	 * hides this field inside that method.
	 */
	public String root_sd = Environment.getExternalStorageDirectory().toString();

	public EasyTracker easyTracker = null;

	/**
	 * Despite its name, this is a setter; the stored activity is the Context for dialogs, toasts,
	 * download tasks and advert intents.
	 */
	public void getActivity(SimpleActivity activity) {
		mActivity = activity;

	}

	public void getSharedPreferences(SharedPreferences mPrefs) {
		prefs = mPrefs;
	}

	/**
	 * The negative spacing of -75 makes neighbouring covers overlap; the selection is applied
	 * right after the adapter is attached.
	 */
	public void setupAdapter(CoverFlow mCoverFlow, ArrayList<PackItem> ıtems, boolean showMask, int selection) {
		AbstractCoverFlowImageAdapter abstractCoverFlowImageAdapter = new AbstractCoverFlowImageAdapter(
				TrtPepeeTv.getAppContext(), ıtems, showMask);
		mCoverFlow.setAdapter(abstractCoverFlowImageAdapter);
		mCoverFlow.setSelection(selection, true);

		mCoverFlow.setSpacing(-75);

	}

	/**
	 * The adapter also gets the density factor and the diagonal screen size, both computed from
	 * this activity's window.
	 */
	public void setupAdapter(ListView mListView, ArrayList<PackItem> ıtems, boolean showMask) {
		ListViewImageAdapter listViewImageAdapter = new ListViewImageAdapter(TrtPepeeTv.getAppContext(), ıtems,
				showMask, getScreenDpi(), getScreenSize());
		mListView.setAdapter(listViewImageAdapter);

	}

	/**
	 * Stores the whole pack rather than only the video, so showItem can later cut it down to this
	 * one video. Writing the same key again overwrites it, so duplicates never build up.
	 */
	public void addFavoriteItem(PackItem packItemSelected, VideoItem videoItemSelected) {
		Gson gson = new Gson();
		String packFavoriteString = gson.toJson(packItemSelected);

		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("F_" + packItemSelected.packPackId + "_" + videoItemSelected.videoVideoId, packFavoriteString);
		editor.commit();

	}

	/**
	 * The key built here must match the format in addFavoriteItem exactly, or the entry is never
	 * found or removed.
	 */
	public void removeFavoriteItem(PackItem packItemSelected, VideoItem videoItemSelected) {
		if (findItem(packItemSelected, videoItemSelected)) {

			SharedPreferences.Editor editor = prefs.edit();
			editor.remove("F_" + packItemSelected.packPackId + "_" + videoItemSelected.videoVideoId);
			editor.commit();
		}
	}

	public void showItem() {

		Map<String, ?> keys = prefs.getAll();
		packFavoriteItemArray = new ArrayList<PackItem>();
		for (Map.Entry<String, ?> entry : keys.entrySet()) {

			// Matches any key that contains F_, and reads each matching value as a JSON string.
			if (entry.getKey().contains("F_")) {
				Gson gson = new Gson();
				PackItem ıtem = gson.fromJson((String) entry.getValue(), PackItem.class);

				// Single-video packs are kept as stored. A multi-video pack is cut down to the
				// video named in the key, so key F_12_7 on a three-video pack yields a pack that
				// holds only video 7.
				if (!multiVideoItem(ıtem)) {
					packFavoriteItemArray.add(ıtem);
				} else {
					packFavoriteItemArray.add(creatNewPackItem(ıtem, entry.getKey()));
				}
			}

		}
		Log.d("packFavoriteItemArraySize", "::---->" + packFavoriteItemArray.size());

	}

	public PackItem creatNewPackItem(PackItem item, String key) {

		// key has the form F_<packId>_<videoId>
		String[] array = key.split("_");
		VideoItem video = null;
		for (int x = 0; x < item.videoItemsArray.size(); x++) {
			if (item.videoItemsArray.get(x).videoVideoId.equals(array[2])) {
				video = item.videoItemsArray.get(x);
			}
		}
		// Price and purchase flags come from the pack, while images, name and description come
		// from the chosen video, so the entry shows like a standalone pack.
		PackItem newPackItem = new PackItem();

		newPackItem.packPackId = item.packPackId;
		assert video != null;
		newPackItem.packBigImage = video.videoBigImage;
		newPackItem.packSmallImage = video.videoSmallImage;
		newPackItem.packPackName = video.videoVideoName;
		newPackItem.packDescription = video.videoDescription;
		newPackItem.packIsfree = item.packIsfree;
		newPackItem.packIsPurchased = item.packIsPurchased;
		newPackItem.packPrice = item.packPrice;
		newPackItem.videoItemsArray = new ArrayList<VideoItem>();
		newPackItem.videoItemsArray.add(video);

		return newPackItem;

	}

	/**
	 * Scans every preference for an exact key match; the contains test only filters out
	 * non-favorite keys first.
	 */
	public Boolean findItem(PackItem packItemSelected, VideoItem videoItemSelected) {
		Map<String, ?> keys = prefs.getAll();
		Log.d("selecetedIdFindItem", packItemSelected.packPackId);
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			if (entry.getKey().contains("F_")) {
				if (entry.getKey().equals("F_" + packItemSelected.packPackId + "_" + videoItemSelected.videoVideoId)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * The same lookup as findItem, but it takes raw ids, for callers that do not hold the item
	 * objects.
	 */
	public Boolean findItemFromID(String packItemSelectedID, String videoItemSelectedID) {
		Map<String, ?> keys = prefs.getAll();
		Log.d("selecetedIdFindItem", packItemSelectedID);
		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			if (entry.getKey().contains("F_")) {
				if (entry.getKey().equals("F_" + packItemSelectedID + "_" + videoItemSelectedID)) {
					return true;
				}
			}

		}
		return false;
	}

	/**
	 * If the file is missing, sets videoDownloadStart before starting the task with plainText,
	 * pack id and video id. If the file exists, only a toast is shown and the flag is left
	 * unchanged.
	 */
	public void videoDownload(String root_sd, String plainText, PackItem packItemSelected, VideoItem videoItemSelected) {

		if (!videoFoundOnSdCard(root_sd, packItemSelected, videoItemSelected)) {
			SharedPreferences.Editor editor = prefs.edit();
			editor.putBoolean("videoDownloadStart", true);
			editor.commit();

			jsonParserDownloadVideo = new JsonParserDownloadVideo(mActivity, prefs);
			jsonParserDownloadVideo.execute(plainText, packItemSelected.packPackId, videoItemSelected.videoVideoId);
		} else {
			Toast.makeText(mActivity, "Bu video daha önce indirilmiştir", Toast.LENGTH_LONG).show();
		}

	}

	public Boolean videoFoundOnSdCard(String root, PackItem packItemSelected, VideoItem videoItemSelected) {

		// Searches the cache video folder recursively for the exact name; pack 3 with video 15
		// gives P3_V15.mp4. On a match, fileName and videoName hold that name; otherwise fileName
		// holds the last file examined.
		List<File> files = getListFiles(new File(root + TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo"));
		// getListFiles returns null when the folder does not exist, so a null list means nothing
		// has been downloaded.
		if (files != null) {

			for (int x = 0; x <= files.size() - 1; x++) {

				fileName = files.get(x).getName();

				if (fileName.equals("P" + packItemSelected.packPackId + "_V" + videoItemSelected.videoVideoId + ".mp4")) {

					videoName = fileName;
					return true;
				}

			}
		}

		return false;
	}

	/**
	 * Recurses into subdirectories and collects only files ending in .mp4. It returns null, not an
	 * empty list, when parentDir does not exist.
	 */
	public List<File> getListFiles(File parentDir) {
		ArrayList<File> list = null;
		if (parentDir.exists()) {
			list = new ArrayList<File>();
			File[] files = parentDir.listFiles();
			for (File file : files) {
				if (file.isDirectory()) {
					list.addAll(getListFiles(file));
				} else {
					if (file.getName().endsWith(".mp4")) {
						list.add(file);
					}
				}

			}
		}
		return list;
	}

	/**
	 * Rebuilds the purchased list from packItemArray, keeping packs whose packIsPurchased string
	 * is exactly "true"; packItemArray must be filled first.
	 */
	public void reLoadAldiklarim() {
		packItemAldiklarim = new ArrayList<PackItem>();
		for (int x = 0; x <= packItemArray.size() - 1; x++) {
			if (packItemArray.get(x).packIsPurchased.equals("true")) {
				packItemAldiklarim.add(packItemArray.get(x));
			}
		}
	}

	public void creatDialoge(String description, String header) {
		// The body text uses a freshly loaded copy of the font, while the header uses the cached
		// textFont.
		Typeface typeface = Typeface.createFromAsset(getAssets(), "fonts/gothamcondensed_bold.ttf");
		Dialog mDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View view = mInflater.inflate(R.layout.dialog_layout, null);
		TextView desc = (TextView) view.findViewById(R.id.pepe_pack_description);
		desc.setTypeface(typeface);
		TextView descHeader = (TextView) view.findViewById(R.id.pepe_pack_desc_header);
		descHeader.setTypeface(textFont);
		// A null header hides the header view entirely instead of leaving it blank.
		if (header != null) {
			descHeader.setText(header);
		} else {
			descHeader.setVisibility(View.GONE);
		}
		desc.setText(description);
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);

		mDialog.show();
	}

	/**
	 * True while a network is connected or connecting; false when there is no active network.
	 */
	public boolean isOnline() {
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();

		if (netInfo != null && netInfo.isConnectedOrConnecting()) {

			return true;

		}
		return false;
	}

	/**
	 * Reads fullArraySize and, for each index from 0 to size-1, looks up the key for that index
	 * and parses its JSON. The list follows index order, not the order of the preference map.
	 */
	public ArrayList<PackItem> loadArraylist() {
		ArrayList<PackItem> ıtemlist = new ArrayList<PackItem>();
		for (int x = 0; x <= prefs.getInt("fullArraySize", 0) - 1; x++) {

			Gson gson = new Gson();
			PackItem ıtem = gson.fromJson(prefs.getString(findKeyValueFromIndex(x), null), PackItem.class);
			ıtemlist.add(ıtem);

		}

		return ıtemlist;
	}

	/**
	 * Cancels the short toast after 2000 ms through a Handler on the calling thread's Looper, so
	 * this must be called from a thread that has one, such as the UI thread.
	 */
	public void creatToast(String key) {
		final Toast toast = Toast.makeText(TrtPepeeTv.getAppContext(), key, Toast.LENGTH_SHORT);
		toast.show();
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			public void run() {
				toast.cancel();
			}
		}, 2000);

	}

	// Indices below 10 are stored zero-padded in the preference keys.
	public String findKeyValueFromIndex(int index) {
		// Returns the first key, in map order, that contains the pattern: index 3 looks for O03
		// and index 12 looks for O12. Returns null when no key matches.
		Map<String, ?> keys = prefs.getAll();

		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			if (index < 10) {
				if (entry.getKey().contains("O0" + index)) {

					return entry.getKey();

				}
			} else {
				if (entry.getKey().contains("O" + index)) {

					return entry.getKey();

				}
			}

		}
		return null;
	}

	public String findKeyValueFromPackID(int packId) {
		Map<String, ?> keys = prefs.getAll();

		for (Map.Entry<String, ?> entry : keys.entrySet()) {
			// store keys are O<nn>_ID<packId>, the id unpadded
			if (entry.getKey().endsWith("_ID" + packId)) {

				return entry.getKey();

			}

		}
		return null;

	}

	/**
	 * Diagonal size in inches, taken from the pixel sizes and densityDpi. For example, 1280x800 at
	 * 160 dpi gives 8 by 5 inches, and sqrt(64+25) is about 9.43.
	 */
	public double getScreenSize() {

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);

		int width = dm.widthPixels;
		int height = dm.heightPixels;
		int dens = dm.densityDpi;
		double wi = (double) width / (double) dens;
		double hi = (double) height / (double) dens;
		double x = Math.pow(wi, 2);
		double y = Math.pow(hi, 2);
		double screenInches = Math.sqrt(x + y);
		return screenInches;

	}

	/**
	 * Arguments are View visibility constants; the favorite button is always made visible, while
	 * setItemMultiVideoItemVisibility takes it as a parameter.
	 */
	public void setItemVisibility(int priceValue, int deleteButton, int buyButton, int downloadButton) {
		priceImage.setVisibility(priceValue);
		itemPriceText.setVisibility(priceValue);
		delete.setVisibility(deleteButton);
		buy.setVisibility(buyButton);
		download.setVisibility(downloadButton);
		addFavorilerim.setVisibility(View.VISIBLE);

	}

	public void setItemMultiVideoItemVisibility(int priceValue, int deleteButton, int buyButton, int downloadButton,
			int favoriteButton) {
		priceImage.setVisibility(priceValue);
		itemPriceText.setVisibility(priceValue);
		delete.setVisibility(deleteButton);
		buy.setVisibility(buyButton);
		download.setVisibility(downloadButton);
		addFavorilerim.setVisibility(favoriteButton);

	}

	/**
	 * Sets the three button states and the matching click_ flags in one call, so they cannot drift
	 * apart.
	 */
	public void setItemSelected(boolean magazaSelected, boolean aldıklarımSelected, boolean favoritesSelected) {
		magaza.setSelected(magazaSelected);
		aldiklarim.setSelected(aldıklarımSelected);
		favorilerim.setSelected(favoritesSelected);
		click_favorilerim = favoritesSelected;
		click_aldıklarım = aldıklarımSelected;
		click_magaza = magazaSelected;
	}

	/**
	 * True only for more than one video; an empty list counts as a single-video pack.
	 */
	public boolean multiVideoItem(PackItem packItemSelected) {
		if (packItemSelected.videoItemsArray.size() > 1) {

			return true;
		}
		return false;
	}

	/**
	 * Returns the density scale factor, for example 1.5 on a 240 dpi screen, not a dpi value; the
	 * other metrics are only used for the log line.
	 */
	public float getScreenDpi() {

		DisplayMetrics displaymetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
		DisplayMetrics metrics = getResources().getDisplayMetrics();
		int densityDpi = (int) (metrics.density * DisplayMetrics.DENSITY_DEFAULT);
		int height = displaymetrics.heightPixels;
		int width = displaymetrics.widthPixels;
		float dpi = getResources().getDisplayMetrics().density;
		Log.d("resulation+dpi", height + "x" + width + "--" + densityDpi + "----" + dpi);

		return dpi;

	}

	public void sendEvent(String action, String category) {

		// createEvent takes the category first, the reverse of this method's parameter order.
		// easyTracker starts null and must be assigned before this is called.
		easyTracker.send(MapBuilder.createEvent(category, action, // Category, action (required)
				null, // Label
				null).build());
	}

	/**
	 * Makes the view visible at once and loads the button image asynchronously. A click opens the
	 * advert's target URL with ACTION_VIEW through mActivity.
	 */
	public void showButtonAds(final ImageView buttonView, final AdvertAll advertAll) {
		buttonView.setVisibility(View.VISIBLE);
		String buttonUrl = advertAll.getButtonPath();
		ImageLoader buttonLoader = ImageLoader.getInstance();
		buttonLoader.displayImage(buttonUrl, buttonView, new ImageLoadingListener() {

			public void onLoadingStarted(String imageUri, View view) {
			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			// Only completion sets the bitmap; a failed or cancelled load leaves the view's
			// current content.
			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

				buttonView.setImageBitmap(bitmap);

			}

			public void onLoadingCancelled(String imageUri, View view) {
			}

		});
		buttonView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Uri uri = Uri.parse(advertAll.getButtonUrl());
				Intent intent = new Intent(Intent.ACTION_VIEW, uri);
				mActivity.startActivity(intent);

			}
		});

	}

	/**
	 * Shows the advert image in a fullscreen dialog that closes itself 3 seconds later. The layout
	 * call resizes the activity's window, not the dialog's.
	 */
	public void showPrestitalAds(AdvertAll advertAll) {
		Dialog mDialog = new Dialog(mActivity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		mActivity.getWindow().setLayout(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		LayoutInflater mInflater = mActivity.getLayoutInflater();
		View view = mInflater.inflate(R.layout.prestial_ads, null);
		final ImageView ımageView = (ImageView) view.findViewById(R.id.prestial_image);
		ImageLoader prestialLoader = ImageLoader.getInstance();
		prestialLoader.displayImage(advertAll.getPrestitalPath(), ımageView, new ImageLoadingListener() {

			public void onLoadingStarted(String imageUri, View view) {
			}

			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			}

			public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {

				ımageView.setImageBitmap(bitmap);

			}

			public void onLoadingCancelled(String imageUri, View view) {
			}

		});

		// Scheduling the dismissal before show works because it runs 3000 ms later on the same
		// Looper, after show has run.
		closeAds(mDialog);

		mDialog.setContentView(view);
		mDialog.show();
	}

	/**
	 * Dismisses the given dialog after 3000 ms through a Handler on the calling thread's Looper.
	 */
	public void closeAds(final Dialog dialog) {
		Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				dialog.dismiss();
			}
		}, 3000);
	}

}
