/*
 * Shows a carousel of video packs with three tabs (store, purchased, favorites) and buttons to
 * buy, download, delete, favorite, show info and open settings. onCreate wires the views through
 * initButtons. It then either starts JsonParserGetAllApprovedPacks with the stored session ID when
 * online, or fills the carousel from the list that loadArraylist reads out of preferences.
 * Selecting a carousel item sets packItemSelected, videoItemArray and, for single-video packs,
 * videoItemSelected; the button handlers, dialogs and onActivityResult all read these. Purchase
 * flags are stored in SharedPreferences as Gson JSON by changeItemPurchased, and multi-video packs
 * reach MultiVideoActivity through PackItemSingleton.
 */
package phone;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.zaldedex.pepee.R;

import coverFlow.CoverFlow;

import java.io.File;
import java.util.ArrayList;

import parser.JsonParserGetAllApprovedPacks;

import utils.AdvertAll;
import utils.AdvertSingleton;
import utils.PackItem;
import utils.PackItemSingleton;
import utils.SimpleActivity;
import utils.Singleton;
import utils.TrtPepeeTv;
import utils.VideoItem;

/**
 * Serves as the click listener for every tab and action button; onClick dispatches on the view id,
 * while the carousel gets its own anonymous listeners in setupListeners.
 */
public class PhoneActivity extends SimpleActivity implements View.OnClickListener {

	public RelativeLayout buttonContainer,phoneLayout;
	public LinearLayout magazaButtonContainer;
	/**
	 * Seconds since the epoch at the latest download request, taken in downloadVideo and written
	 * into the download token.
	 */
	public Long  timeTick;
	public ImageView phoneButtonAds;
	/**
	 * Current selection, set in onItemSelected. videoItemSelected is only reassigned for
	 * single-video packs, so after a multi-video pack is selected it keeps the earlier value.
	 */
	public PackItem packItemSelected;
	public VideoItem videoItemSelected;
	public JsonParserGetAllApprovedPacks jsonParserGetAllApprovedPacks;
	/**
	 * Taken from prefs.edit() in initButtons and again in changeItemPurchased, where commit is
	 * called.
	 */
	public SharedPreferences.Editor editor;
	public AdvertSingleton advertSingleton;
	public CoverFlow reflectingCoverFlow;
	/**
	 * Carries the selected pack to MultiVideoActivity; setpackItem is always called just before
	 * that activity is started.
	 */
	public PackItemSingleton packItemSingleton;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.phone);
		Log.d("onCreate", "onCreate");
		initButtons();

		// Ads are shown only when the stored banner flag is "true". The button ad needs a button
		// path and the interstitial needs a prestital path, each checked separately.
		if (prefs.getString("ısBannerEnable", null).equals("true")) {
			advertSingleton = AdvertSingleton.getInstance();
			AdvertAll advertAll = advertSingleton.getmAdvertAll();
			if (advertAll != null) {
				if (advertAll.getButtonPath() != null)
					showButtonAds(phoneButtonAds, advertAll);
				if (advertAll.getPrestitalPath() != null)
					showPrestitalAds(advertAll);
			}
		}

		sendEvent("Uygulama Açılışı", "Açılış");

		// With a stored session ID and a connection, packs are fetched by the parser, which is
		// given the carousel. Otherwise the carousel is filled from the list saved in preferences.
		// screenSize runs first in both branches, so the image sizes are set before this method
		// fills anything.
		if (prefs.getString("SessionID", null) != null && isOnline()) {
			screenSize();
			jsonParserGetAllApprovedPacks = new JsonParserGetAllApprovedPacks(
					this, reflectingCoverFlow, null);
			jsonParserGetAllApprovedPacks.execute(prefs.getString("SessionID",
					null));
		} else {
			screenSize();
			setupAdapter(reflectingCoverFlow, loadArraylist(), false, 0);
		}

	}

	/**
	 * Item clicks play the downloaded video or route to buying, downloading or MultiVideoActivity.
	 * Item selection updates the shared selection fields and redraws the button bar through
	 * MagazaUI.
	 */
	private void setupListeners(CoverFlow mCoverFlow) {

		mCoverFlow.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {


				// When the selected video is not on the SD card, a pack that is not purchased with
				// banners disabled only gets a toast, whose text depends on packIsfree being "0".
				// Otherwise a single-video pack gets a download prompt and a multi-video pack
				// opens MultiVideoActivity.
				if (!videoFoundOnSdCard(root_sd, packItemSelected,
						videoItemSelected)) {
					if (packItemSelected.packIsPurchased.equals("false")
							&& prefs.getString("ısBannerEnable", null).equals(
									"false")) {
						if (packItemSelected.packIsfree.equals("0"))
							creatToast("Lütfen önce videoyu alınız");
						else
							creatToast("Lütfen önce videoyu indiriniz");
					} else {
						if (videoItemArray.size() == 1) {
							creatToast("Lütfen önce videoyu indiriniz");
						} else
							{packItemSingleton.setpackItem(packItemSelected);

							Intent intent = new Intent(PhoneActivity.this,MultiVideoActivity.class);
							startActivity(intent);
							overridePendingTransition(R.anim.slide_in_up,R.anim.stay);}
					}
				}

				else {
					// VideoPlayerActivity plays the file on every API level.
					if (Build.VERSION.SDK_INT < 11) {

						Intent intent = new Intent(PhoneActivity.this,VideoPlayerActivity.class);

						// The path is root_sd, then the cache folder, then PepeeVideo, then
						// videoName, with a File.separator between each part. videoName here is
						// the inherited field, not the local built in the delete dialog.
						intent.putExtra("videoPath", root_sd
								+ TrtPepeeTv.getCacheFolder() + File.separator
								+ "PepeeVideo" + File.separator
								+ videoName);
						// Started with the player request code so that onActivityResult can
						// rebuild the carousel when the player returns after a download.
						startActivityForResult(intent, player);
					} else {
						Intent intent = new Intent(PhoneActivity.this,
								VideoPlayerActivity.class);

						intent.putExtra("videoPath", root_sd
								+ TrtPepeeTv.getCacheFolder() + File.separator
								+ "PepeeVideo" + File.separator
								+ videoName);
						startActivityForResult(intent, player);

					}

					overridePendingTransition(R.anim.slide_in_up,
							R.anim.stay);

				}

			}
		});
		mCoverFlow.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {

				// Kept so that later refreshes (after a delete, a download or a purchase) reopen
				// the carousel at the same item and changeItemPurchased can build the preference
				// key.
				selectedItemPosition = position;
				// An empty store list is reloaded from preferences here, so a selection made
				// before any list was loaded still finds a pack.
				if (packItemArray.size() == 0) {
					packItemArray = loadArraylist();
					arrayListSize = packItemArray.size();
					showItem();
				}

				// The position indexes the list of the active tab: store uses packItemArray,
				// purchased uses packItemAldiklarim and favorites uses packFavoriteItemArray.
				// packItemMagaza is pointed at the store list so that the store tab button can
				// show it again.
				if (click_magaza) {

					packItemMagaza = packItemArray;
					packItemSelected = packItemMagaza.get(position);
					videoItemArray = packItemSelected.videoItemsArray;
					// get(0) in the else branch expects at least one video in the pack.
					if (videoItemArray.size() > 1) {

						Log.d("videoItemArraySize", "" + videoItemArray.size());
					} else
						videoItemSelected = videoItemArray.get(0);

				} else if (click_aldıklarım) {
					buttonContainer.setVisibility(View.VISIBLE);
					packItemSelected = packItemAldiklarim.get(position);
					videoItemArray = packItemSelected.videoItemsArray;
					if (videoItemArray.size() > 1) {

						Log.d("videoItemArraySize", "" + videoItemArray.size());
					} else
						videoItemSelected = videoItemArray.get(0);

				} else {
					buttonContainer.setVisibility(View.VISIBLE);
					packItemSelected = packFavoriteItemArray.get(position);
					videoItemArray = packItemSelected.videoItemsArray;
					if (videoItemArray.size() > 1) {

						Log.d("videoItemArraySize", "" + videoItemArray.size());
					} else
						videoItemSelected = videoItemArray.get(0);

				}

				// Redraws the price label, action buttons, favorite state and header for the new
				// selection.
				MagazaUI();
				Log.d("Selected", "ItemPosition " + position);
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
				Log.d("NothingSelected", "Selected");

			}

		});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {

		// Settings opens with the setting request code; when it returns cancelled,
		// onActivityResult only logs.
		case R.id.settings:
			Intent settingsIntent = new Intent(PhoneActivity.this,
					SettingsActivity.class);
			startActivityForResult(settingsIntent, setting);
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);


			break;
		case R.id.add_favori:

			if (!click_favorilerim)
				showItem();
			// findItem tells whether this pack and video pair is already a favorite. The button
			// toggles it, and the view's selected state follows the new state.
			if (findItem(packItemSelected,videoItemSelected) == false) {
				addFavoriteItem(packItemSelected,videoItemSelected);
				v.setSelected(true);

				creatToast("Video Favorilere eklenmiştir.");
				sendEvent("Favorilere Ekleme", "Favori");

			} else {
				removeFavoriteItem(packItemSelected,videoItemSelected);
				v.setSelected(false);

				creatToast("Video Favorilerden kaldırılmıştır.");
				sendEvent("Favorilerden Çıkarma", "Favori");

				// On the favorites tab the removed item must also leave the carousel. The list is
				// refreshed, the button bar is hidden when the list is empty, and the adapter is
				// reset one position back, so removing the item at position 3 reselects position
				// 2.
				if (click_favorilerim) {
					showItem();
					if (packFavoriteItemArray.size() == 0)
						buttonContainer.setVisibility(View.INVISIBLE);
					else
						buttonContainer.setVisibility(View.VISIBLE);

					setupAdapter(reflectingCoverFlow, packFavoriteItemArray,
							true, selectedItemPosition - 1);

				}
			}

			break;



		case R.id.info:
			creatDialoge(packItemSelected.packDescription,
					packItemSelected.packPackName);

			break;

		case R.id.download:

			downloadVideo();

			break;

		case R.id.delete:
			// Deleting waits for confirmation in creatOneButtonDialog, whose OK handler removes
			// the file.
			creatOneButtonDialog("Videoyu Silmek İstedeğinizden Emin misinz ?", "Tamam", "İptal");

			break;
		case R.id.buy:
			// The pack id goes in the intent and the price goes through the Singleton.
			// startActivityForResult returns before PaymentActivity is created, so setting the
			// price right after still happens before that activity starts.
			if (isOnline()) {
				Intent paymentIntent = new Intent(PhoneActivity.this,
						PaymentActivity.class);
				paymentIntent.putExtra("buyItemPackId", packItemSelected.packPackId);
				startActivityForResult(paymentIntent, payment);
        Singleton price = Singleton.getInstance();
        price.setItem_price(packItemSelected.packPrice);

				overridePendingTransition(R.anim.slide_in_up,
						R.anim.stay);
			} else {
				creatToast("İnternet Bağlantınız Bulunmamaktadır. Lütfen Bağlantınızı Kontrol Edip Tekrar Deneyiniz");
			}
			break;

		case R.id.magaza:
			// Returns to the store list at position 0. The button bar is always shown here, even
			// though the purchased and favorites tabs hide it when their list is empty.
			setItemSelected(true, false, false);
			buttonContainer.setVisibility(View.VISIBLE);
			setupAdapter(reflectingCoverFlow, packItemMagaza, false, 0);
			break;

		case R.id.aldiklarim:
			packHeader.setText("");
			setItemSelected(false, true, false);
			// The purchased list is rebuilt from preferences before it is shown, so packs bought
			// since it was last shown appear.
			reLoadAldiklarim();
			if (packItemAldiklarim.size() == 0)
				buttonContainer.setVisibility(View.INVISIBLE);
			else
				buttonContainer.setVisibility(View.VISIBLE);
			setupAdapter(reflectingCoverFlow, packItemAldiklarim, true, 0);
			break;
		case R.id.favorilerim:
			packHeader.setText("");
			setItemSelected(false, false, true);

			// Refreshes the favorites list before it is measured and shown.
			showItem();

			if (packFavoriteItemArray.size() == 0)
				buttonContainer.setVisibility(View.INVISIBLE);
			else
				buttonContainer.setVisibility(View.VISIBLE);
			setupAdapter(reflectingCoverFlow, packFavoriteItemArray, true, 0);

			break;

		}

	}

	/**
	 * Sizes carousel images by the value of getScreenDpi; the first threshold that matches wins.
	 * For example, 1.33 fails 0.75 and 1.0 and matches 1.5, giving height 200 and width 250. The
	 * 3.0 and 4.0 branches set the same size. Above 4.0 no branch runs and the CoverFlow keeps its
	 * own sizes.
	 */
	public void screenSize() {
		if (getScreenDpi() <= 0.75f) {
			reflectingCoverFlow.setImageHeight(50.0f);
			reflectingCoverFlow.setImageWidth(100.0f);
			reflectingCoverFlow.setWithReflection(true);
		} else if (getScreenDpi() <= 1.0f) {
			reflectingCoverFlow.setImageHeight(100.0f);
			reflectingCoverFlow.setImageWidth(150.0f);
			reflectingCoverFlow.setWithReflection(true);
		} else if (getScreenDpi() <= 1.5f) {
			reflectingCoverFlow.setImageHeight(200.0f);
			reflectingCoverFlow.setImageWidth(250.0f);
			reflectingCoverFlow.setWithReflection(true);
		} else if (getScreenDpi() <= 2.0f) {
			reflectingCoverFlow.setImageHeight(300.0f);
			reflectingCoverFlow.setImageWidth(350.0f);
			reflectingCoverFlow.setWithReflection(true);
		} else if (getScreenDpi() <= 3.0f) {
			reflectingCoverFlow.setImageHeight(400.0f);
			reflectingCoverFlow.setImageWidth(450.0f);
			reflectingCoverFlow.setWithReflection(true);
		} else if (getScreenDpi() <= 4.0f) {
			reflectingCoverFlow.setImageHeight(400.0f);
			reflectingCoverFlow.setImageWidth(450.0f);
			reflectingCoverFlow.setWithReflection(true);
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only three request codes are handled. A successful payment updates the purchased flag. A
		// cancelled player return rebuilds the carousel after a download. Cancelled settings and
		// payment returns only log.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case payment:
				Log.d("BacKTO_OK", "PaymentActivity");
				// PaymentActivity reports its outcome through the ısPurchasedPack preference, not
				// the result intent. "true" marks the pack as bought, looked up by pack id on the
				// favorites tab (position -1) and by position otherwise. "false" shows a toast
				// saying the video was bought before.
				if (prefs.getString("ısPurchasedPack", null).equals("true")) {
					if (click_favorilerim)
						changeItemPurchased(-1, packItemSelected.packPackId, "true");
					else
						changeItemPurchased(selectedItemPosition,packItemSelected.packPackId,
								"true");
				} else if (prefs.getString("ısPurchasedPack", null).equals(
						"false"))
					creatToast("Bu Video Daha Önce Alınmıştır.");
				break;

			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case player:
				Log.d("BacKTO_CANCEL", "PlayerActivity");
				// click_download is set by downloadVideo. After the player returns, the flag is
				// cleared and the current tab's list is rebuilt at the same position so that the
				// buttons show the downloaded state.
				if (click_download) {
					click_download = false;
					setItemVisibility(View.INVISIBLE, View.VISIBLE,
							View.INVISIBLE, View.INVISIBLE);
					if (click_favorilerim) {
						showItem();
						setupAdapter(reflectingCoverFlow, packFavoriteItemArray,
								true, selectedItemPosition);
					} else if (click_aldıklarım) {
						reLoadAldiklarim();
						setupAdapter(reflectingCoverFlow, packItemAldiklarim, true,
								selectedItemPosition);
					} else
						setupAdapter(reflectingCoverFlow, packItemArray, false,
								selectedItemPosition);

				}
				break;
			case setting:
				Log.d("BacKTO_CANCEL", "SettingsActivity");
				break;
			case payment:
				Log.d("BacKTO_CANCEL", "PaymentActivity");
				break;
			}

		}

	}

	/**
	 * Asks whether to download right after a purchase. OK opens MultiVideoActivity for a
	 * multi-video pack or calls downloadVideo for a single one. Cancel puts the download label
	 * back and shows the multi-video button layout. Back or an outside touch also dismisses it.
	 */
	public void creatTwoButtonDialog(String header, String okText,
			String cancelText) {

		final Dialog mDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_two_button_layout,
				null);
		TextView headerText = (TextView) view
				.findViewById(R.id.pepe_pack_desc_header);
		Button ok = (Button) view.findViewById(R.id.btn_ok);
		Button cancel = (Button) view.findViewById(R.id.btn_cancel);
		headerText.setText(header);
		headerText.setTypeface(textFont);
		headerText.setTextSize(20f);

		cancel.setText(cancelText);
		cancel.setTypeface(textFont);
		cancel.setTextSize(20f);
		ok.setText(okText);
		ok.setTypeface(textFont);
		ok.setTextSize(20f);
		ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				if (packItemSelected.videoItemsArray.size() > 1 )
				{
					packItemSingleton.setpackItem(packItemSelected);

					Intent intent = new Intent(PhoneActivity.this,MultiVideoActivity.class);
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up,R.anim.stay);
				}
				else
					downloadVideo();

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				itemPriceText.setText("İNDİR");
				setItemMultiVideoItemVisibility(View.VISIBLE, View.INVISIBLE,
						View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
			}
		});

		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	/**
	 * Delete confirmation. It cannot be dismissed by back or an outside touch, so one of the two
	 * buttons must be pressed.
	 */
	public void creatOneButtonDialog(String header, String okText,
			String cancelText) {

		final Dialog mDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

		LayoutInflater layoutInflater = mActivity.getLayoutInflater();
		View view = layoutInflater.inflate(R.layout.dialog_one_buttom_layot,
				null);
		TextView headerText = (TextView) view
				.findViewById(R.id.delete_onay_text);
		Button button = (Button) view.findViewById(R.id.btn_tamam);
		Button cancel = (Button) view.findViewById(R.id.btn_iptal);
		headerText.setText(header);
		headerText.setTypeface(textFont);
		headerText.setTextSize(20f);

		button.setText(okText);
		button.setTypeface(textFont);
		button.setTextSize(20f);

		cancel.setText(cancelText);
		cancel.setTypeface(textFont);
		cancel.setTextSize(20f);

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

				String packName, videonofile, videoName;

				// The file name is P<packId>_V<videoId>.mp4, so pack 12 with video 7 deletes
				// P12_V7.mp4 under the PepeeVideo folder.
				packName = "P" + packItemSelected.packPackId;
				videonofile = "V" + videoItemSelected.videoVideoId;
				videoName = packName + "_" + videonofile
						+ ".mp4";


				File file = new File(root_sd + TrtPepeeTv.getCacheFolder()
						+ File.separator + "PepeeVideo" + "/"
						+ videoName);

				// File.delete returns false when the file is missing or cannot be removed, which
				// gives the error toast. On success the current tab's list is rebuilt at the same
				// position so that the download button returns.
				boolean deleted = file.delete();
				if (deleted) {
					if (click_favorilerim) {
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.VISIBLE);
						showItem();
						setupAdapter(reflectingCoverFlow, packFavoriteItemArray,
								true, selectedItemPosition);

					} else if (click_aldıklarım) {
						reLoadAldiklarim();
						setupAdapter(reflectingCoverFlow, packItemAldiklarim, true,
								selectedItemPosition);
					}

					else {
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.VISIBLE);
						setupAdapter(reflectingCoverFlow, packItemArray, false,
								selectedItemPosition);

					}
					creatToast("Video başarıyla silinmiştir");

				} else {
					creatToast("Video silme sırasında bir hata oluşmuştur");
				}

			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mDialog.dismiss();

			}
		});

		mDialog.setContentView(view);
		mDialog.setCancelable(false);
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
	}

	/**
	 * Sets packIsPurchased on a stored pack and returns the preference key it used, or null when
	 * the key could not be found. Position -1 looks the key up by pack id, and any other value
	 * builds the key from the position. Matching favorites are rewritten as well. The store list
	 * is then reloaded and, for a paid pack, the download-now dialog is offered.
	 */
	public String changeItemPurchased(int selectedItemPosition,
			String packId, String newPurchased) {

		editor = prefs.edit();
		int x;
		String selectedSharedPreferencesName = null;
		String newSelectedItemPosition = null;
		PackItem packItem = null;
		PackItem favoritePack;

		Gson gson = new Gson();

		if (selectedItemPosition == -1) {
			// Used from the favorites tab, where the carousel position does not match the store
			// key.
			selectedSharedPreferencesName = findKeyValueFromPackID(Integer
					.parseInt(packId));
			if (selectedSharedPreferencesName != null) {
				packItem = gson.fromJson(prefs.getString(
						selectedSharedPreferencesName, null), PackItem.class);

				packItem.packIsPurchased = newPurchased;

			} else
				creatToast("Bu bölüm şu anda mağazada bulunmamaktadır.");

		} else {

			// Stored packs are keyed as O<two-digit position>_ID<packId>
			if (selectedItemPosition < 10) {

				// For example, position 4 with pack 12 reads O04_ID12, while position 15 with pack
				// 12 reads O15_ID12 in the else branch.
				newSelectedItemPosition = "0" + selectedItemPosition;
				packItem = gson.fromJson(prefs.getString("O" + newSelectedItemPosition
						+ "_ID" + packId, null),
						PackItem.class);

				packItem.packIsPurchased = newPurchased;

				selectedSharedPreferencesName = "O" + newSelectedItemPosition + "_ID"
						+ packId;

			} else {
				packItem = gson.fromJson(
						prefs.getString("O" + selectedItemPosition + "_ID"
								+ packId, null), PackItem.class);

				packItem.packIsPurchased = newPurchased;

				selectedSharedPreferencesName = "O" + selectedItemPosition
						+ "_ID" + packId;
			}

		}

		// Every favorite entry with this pack id gets the new flag, stored under F_<packId>_<first
		// videoId>. This is the key shape the favorites list uses.
		for(x = 0; x <= (packFavoriteItemArray.size()-1);x++){
			favoritePack = packFavoriteItemArray.get(x);
			if(favoritePack.packPackId.equals(packId))
			{
				favoritePack.packIsPurchased = newPurchased;
				String favoritePackString = gson.toJson(favoritePack);
				editor.putString("F_" + packId + "_" + favoritePack.videoItemsArray.get(0).videoVideoId, favoritePackString);

			}

		}



		// packItem is null only when the id lookup found no key; in that case commit is not
		// called.
		if (packItem != null) {
			String packJson = gson.toJson(packItem);
			editor.putString(selectedSharedPreferencesName, packJson);
			editor.commit();

		}

		// Reloads the store list from preferences so it reflects the flag just written, and
		// marks the selected pack too, which MultiVideoActivity gets next.
		packItemArray = loadArraylist();
		packItemSelected.packIsPurchased = newPurchased;

		// Only paid packs (packIsfree "0") get the download-now prompt. Free packs come here from
		// downloadVideo, which starts the download itself afterwards.
		if (packItemSelected.packIsfree.equals("0"))
			creatTwoButtonDialog("Videoyu Şimdi İndirmek İster misiniz ?",
					"Evet", "Hayır");

		// downloadVideo treats a non-null key as the sign that a free pack was marked as purchased
		// and may be downloaded.
		return selectedSharedPreferencesName;

	}

	/**
	 * Must run first in onCreate. It attaches the carousel listeners, sets up the inherited
	 * preferences from the SharedPref file and takes an editor from them, and looks up every
	 * button. onCreate reads prefs right after this returns.
	 */
	public void initButtons() {

		reflectingCoverFlow = (CoverFlow) findViewById(R.id.coverflowReflect);

		setupListeners(reflectingCoverFlow);

		packItemSingleton = PackItemSingleton.getInstance();
		packItemArray = new ArrayList<PackItem>();
		easyTracker = EasyTracker.getInstance(this);
		getActivity(this);
		getSharedPreferences(getSharedPreferences("SharedPref",
				Context.MODE_PRIVATE));
		editor = prefs.edit();


		magaza = (Button) findViewById(R.id.magaza);
		magaza.setOnClickListener(this);
		// The store tab starts out selected, which matches the false flags onCreate passes to
		// setupAdapter.
		magaza.setSelected(true);
		aldiklarim = (Button) findViewById(R.id.aldiklarim);
		aldiklarim.setOnClickListener(this);
		favorilerim = (Button) findViewById(R.id.favorilerim);
		favorilerim.setOnClickListener(this);

		addFavorilerim = (Button) findViewById(R.id.add_favori);
		addFavorilerim.setOnClickListener(this);

		info = (Button) findViewById(R.id.info);
		info.setOnClickListener(this);
		download = (Button) findViewById(R.id.download);
		download.setOnClickListener(this);

		buy = (Button) findViewById(R.id.buy);
		buy.setOnClickListener(this);

		delete = (Button) findViewById(R.id.delete);
		delete.setOnClickListener(this);
		settings = (Button) findViewById(R.id.settings);
		settings.setOnClickListener(this);
		itemPriceText = (TextView) findViewById(R.id.item_price_text);
		packHeader = (TextView) findViewById(R.id.pack_header);
		itemPriceText.setTypeface(textFont);
		packHeader.setTypeface(textFont);
		buttonContainer = (RelativeLayout) findViewById(R.id.button_container);
		phoneLayout = (RelativeLayout) findViewById(R.id.phone_layout);
		packItemMagaza = new ArrayList<PackItem>();

		priceImage = (ImageView) findViewById(R.id.item_price);
		packItemSingleton = PackItemSingleton.getInstance();
		phoneButtonAds = (ImageView) findViewById(R.id.phone_button_ads);
		magazaButtonContainer = (LinearLayout) findViewById(R.id.magaza_button_container);

	}

	/**
	 * Sets the price label and which action buttons show for the selection. With banners disabled
	 * it branches on video count, purchased flag, free flag and whether the file is on the SD
	 * card. With banners enabled it hides the purchased tab, sets the tab bar to two weights and
	 * always labels the button as download.
	 */
	public void MagazaUI() {

		magazaButtonContainer.setVisibility(View.VISIBLE);
		buttonContainer.setVisibility(View.VISIBLE);

		if (prefs.getString("ısBannerEnable", null).equals("false")) {

			if (videoItemArray.size() > 1) {
				if (packItemSelected.packIsPurchased.equals("true")) {
					if (videoFoundOnSdCard(root_sd, packItemSelected,
							videoItemSelected))
						setItemMultiVideoItemVisibility(View.INVISIBLE,
								View.VISIBLE, View.INVISIBLE, View.INVISIBLE,
								View.INVISIBLE);
					else {
						itemPriceText.setText("İndir");
						setItemMultiVideoItemVisibility(View.VISIBLE,
								View.INVISIBLE, View.INVISIBLE, View.VISIBLE,
								View.INVISIBLE);
					}
				} else {
					// A multi-video pack that is not purchased shows its price, so packPrice 2.99
					// renders "2.99 TL".
					itemPriceText.setText(packItemSelected.packPrice + " TL");

					setItemMultiVideoItemVisibility(View.VISIBLE,
							View.INVISIBLE, View.VISIBLE, View.INVISIBLE,
							View.INVISIBLE);

				}

			} else {

				// Free packs ("1") skip the purchase check entirely and only differ by whether the
				// file is already on the SD card.
				if (packItemSelected.packIsfree.equals("1")) {

					itemPriceText.setText("Ücretsiz");
					if (videoFoundOnSdCard(root_sd, packItemSelected,
							videoItemSelected))
						setItemVisibility(View.INVISIBLE, View.VISIBLE,
								View.INVISIBLE, View.INVISIBLE);
					else
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.VISIBLE);

				} else {

					itemPriceText.setText(packItemSelected.packPrice + " TL");
					if (packItemSelected.packIsPurchased.equals("true")) {
						if (videoFoundOnSdCard(root_sd, packItemSelected,
								videoItemSelected))
							setItemVisibility(View.INVISIBLE, View.VISIBLE,
									View.INVISIBLE, View.INVISIBLE);
						else {
							itemPriceText.setText("İndir");
							setItemVisibility(View.VISIBLE, View.INVISIBLE,
									View.INVISIBLE, View.VISIBLE);
						}
					} else
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.VISIBLE, View.INVISIBLE);

				}

			}
		} else {

			magazaButtonContainer.setWeightSum(2.0f);

			aldiklarim.setVisibility(View.GONE);

			magaza.setBackgroundResource(R.drawable.btn_magaza_reklam_drawable);
			favorilerim
					.setBackgroundResource(R.drawable.btn_favorites_reklam_drawable);

			itemPriceText.setText("İndir");

			if (videoItemArray.size() > 1) {
				setItemMultiVideoItemVisibility(View.VISIBLE, View.INVISIBLE,
						View.INVISIBLE, View.VISIBLE, View.INVISIBLE);

			} else {
				if (!videoFoundOnSdCard(root_sd, packItemSelected,
						videoItemSelected)) {
					setItemVisibility(View.VISIBLE, View.INVISIBLE,
							View.INVISIBLE, View.VISIBLE);
				} else {
					setItemVisibility(View.INVISIBLE, View.VISIBLE,
							View.INVISIBLE, View.INVISIBLE);
				}
			}

		}
		// Keeps the favorite toggle in step with the stored favorites for every selection.
		if (findItem(packItemSelected,videoItemSelected) == false)
			addFavorilerim.setSelected(false);
		else
			addFavorilerim.setSelected(true);

		packHeader.setText(packItemSelected.packPackName);
		return;

	}

	/**
	 * Sets click_download so that the next player result rebuilds the list. Multi-video packs go
	 * to MultiVideoActivity instead. A single free pack is first marked as purchased, except on
	 * the purchased tab, where it already is. Without a connection only a toast is shown.
	 */
	public void downloadVideo() {

		click_download = true;
		String removeableKey = null;

		if (isOnline()) {

			if (packItemSelected.videoItemsArray.size() > 1) {
				packItemSingleton.setpackItem(packItemSelected);

				Intent intent = new Intent(PhoneActivity.this,MultiVideoActivity.class);
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up,R.anim.stay);

			} else {
				if (packItemSelected.packIsfree.equals("1")) {
					if (click_favorilerim)
						 removeableKey = changeItemPurchased(-1,
								packItemSelected.packPackId, "true");
					else if(click_aldıklarım)
						Log.d("DONOT", "CAHNGE PURCHASED");
					else
						removeableKey = changeItemPurchased(selectedItemPosition, packItemSelected.packPackId,
								"true");
				}
				// A free pack outside the purchased tab downloads only when changeItemPurchased
				// returned its key; bought packs and the purchased tab download directly.
				if (removeableKey != null || !packItemSelected.packIsfree.equals("1") || click_aldıklarım){
					sendEvent("Video İndirme", "Video");

					// The token is packId|videoId|sessionId|seconds, so pack 12, video 7 and
					// session abc give 12|7|abc|<seconds>.
					timeTick = System.currentTimeMillis() / 1000L;
					String videoDownloadUrl = packItemSelected.packPackId + "|"
							+ videoItemSelected.videoVideoId + "|"
							+ prefs.getString("SessionID", null) + "|" + timeTick;

					videoDownload(root_sd, videoDownloadUrl,
							packItemSelected, videoItemSelected);
				}

			}

		} else {
			creatToast("İnternet Bağlantınız Bulunmamaktadır. Lütfen Bağlantınızı Kontrol Edip Tekrar Deneyiniz");
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// Paired with activityStop in onStop so that analytics records the time this screen is
		// visible.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();

		EasyTracker.getInstance(this).activityStop(this);
	}


}
