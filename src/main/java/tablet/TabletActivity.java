/*
 * Drives the tablet main screen: a pack list with store, purchased and favourites tabs, a
 * TV-framed preview of the selected pack, and buttons to buy, download, delete, favourite or play
 * it. onCreate wires the views through init, shows adverts when the "ısBannerEnable" preference is
 * "true", then fills the list either through JsonParserGetAllApprovedPacks or from packs saved in
 * preferences. Row clicks and tab changes end in setFirstItem, which picks the selected pack and
 * video from the current tab's list and lets buttonContainerUI set price text and visibility.
 * Purchases and downloads rewrite the pack's JSON in SharedPreferences through
 * changeItemPurchased, and returns from the payment and player screens refresh the screen through
 * onActivityResult.
 */
package tablet;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.zaldedex.pepee.R;

import java.io.File;
import java.util.ArrayList;

import parser.JsonParserGetAllApprovedPacks;

import phone.MultiVideoActivity;
import phone.PaymentActivity;
import phone.SettingsActivity;
import phone.VideoPlayerActivity;

import utils.AdvertAll;
import utils.AdvertSingleton;
import utils.PackItem;
import utils.PackItemSingleton;
import utils.SimpleActivity;
import utils.Singleton;
import utils.TrtPepeeTv;
import utils.VideoItem;

/**
 * Many fields used here (prefs, packItemArray, the click_ tab flags, root_sd, itemPriceText, the
 * tab buttons) live in SimpleActivity; this class both fills and reads them, so the selected pack
 * and tab flags are shared state across every handler.
 */
public class TabletActivity extends SimpleActivity implements
		OnItemClickListener, OnClickListener {
	/**
	 * Seconds value of the clock sent in the most recent download request, set in downloadVideo.
	 */
	public long timeTick;
	public TextView tvDescription, tvHeader;
	/**
	 * Only reassigned for packs with at most one video, so for a multi-video pack it keeps the
	 * video picked earlier.
	 */
	public VideoItem videoItemSelected;
	public PackItem packItemSelected;
	/**
	 * Stays null unless the advert preference is "true" in onCreate.
	 */
	public AdvertSingleton advertSingleton = null;
	public JsonParserGetAllApprovedPacks jsonParserGetAllApprovedPacks;
	/**
	 * Set fresh from prefs on each changeItemPurchased call.
	 */
	public SharedPreferences.Editor editor;
	public ImageView tabletButtonAds, tabTv, tabTvPlay, tabTvMask;
	public RelativeLayout playButtonLayout;
	public ImageView tvImage;
	public LinearLayout tabMagazaButtonContainer;
	/**
	 * Hands the selected pack to MultiVideoActivity, which is started without the pack in its
	 * extras.
	 */
	public PackItemSingleton packItemSingleton;
	public ListView packListView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tablet);
		// init must come first: it supplies the preferences and views that the rest of onCreate
		// reads.
		init();
		sendEvent("Uygulama Açılışı", "Açılış");
		// With adverts on, the button advert and the prestital advert are each shown only when the
		// shared AdvertAll has a path for it.
		if (prefs.getString("ısBannerEnable", null).equals("true")) {
			advertSingleton = AdvertSingleton.getInstance();
			AdvertAll mAdvertAll = advertSingleton.getmAdvertAll();
			if (mAdvertAll != null) {
				if (mAdvertAll.getButtonPath() != null) {
					showButtonAds(tabletButtonAds, mAdvertAll);
				}
				if (mAdvertAll.getPrestitalPath() != null) {
					showPrestitalAds(mAdvertAll);
				}
			}
		}
		// Remote loading needs both a stored session id and a connection; the parser gets the list
		// view and this activity so it can fill the list itself, which is why no adapter is set on
		// this branch.
		if (prefs.getString("SessionID", null) != null && isOnline()) {
			jsonParserGetAllApprovedPacks = new JsonParserGetAllApprovedPacks(
					this, null, packListView);
			jsonParserGetAllApprovedPacks.parentActivity = this;
			jsonParserGetAllApprovedPacks.execute(prefs.getString("SessionID",
					null));
		} else {
			// Offline or without a session, the store list is built from packs already saved in
			// preferences and its first row is selected.
			setupAdapter(packListView, loadArraylist(),false);
			setFirstItem(0);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		setFirstItem(position);
	}

	/**
	 * Keeps the row index in selectedItemPosition, which changeItemPurchased later turns into a
	 * store preference key; an empty packItemArray forces the store tab and a reload from
	 * preferences first, so a first call never indexes an empty store list.
	 */
	public void setFirstItem(int position) {
        selectedItemPosition = position;
		if (packItemArray.size() == 0) {
			setItemSelected(true, false, false);
			packItemArray = loadArraylist();
			arrayListSize = packItemArray.size();
            showItem();
		}

		// Exactly one tab flag is expected to be set; the position indexes that tab's own list, so
		// row 3 in favourites reads packFavoriteItemArray.get(3). Empty purchased or favourites
		// lists leave packItemSelected as it was.
		if (click_magaza) {
			packItemMagaza = packItemArray;
			packItemSelected = packItemMagaza.get(position);
			videoItemArray = packItemSelected.videoItemsArray;
			if(videoItemArray.size() <= 1){
				videoItemSelected = videoItemArray.get(0);
			}
		} else if (click_aldıklarım) {
			if (packItemAldiklarim.size() != 0) {
				packItemSelected = packItemAldiklarim.get(position);
                videoItemArray = packItemSelected.videoItemsArray;
                if(videoItemArray.size() <= 1){
                    videoItemSelected = videoItemArray.get(0);
                }
			}
		} else if (click_favorilerim) {
			if (packFavoriteItemArray.size() != 0) {
				packItemSelected = packFavoriteItemArray.get(position);
                videoItemArray = packItemSelected.videoItemsArray;
                if(videoItemArray.size() <= 1){
                    videoItemSelected = videoItemArray.get(0);
                }
			}
		}
		setTvImage(packItemSelected.packBigImage);
		tvDescription.setText(packItemSelected.packDescription);
		tvHeader.setText(packItemSelected.packPackName);
        // Small-screen text size; the threshold comes from getScreenDpi as it stands.
        if(getScreenDpi() < 8){
            tvHeader.setTextSize(17.0f);
            tvDescription.setTextSize(17.0f);
        }
		// Must run after packItemSelected and videoItemArray are set, since every branch there
		// reads them.
		buttonContainerUI();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Each tab case sets the tab flags before rebuilding the adapter, then selects row 0 so
		// the preview matches the new list; the boolean passed to setupAdapter is true for the
		// purchased and favourites lists and false for the store.
		case R.id.tab_magaza:
			setItemSelected(true, false, false);
            setupAdapter(packListView, packItemMagaza,false);
			setFirstItem(0);
			break;
		case R.id.tab_aldiklarim:
			setItemSelected(false, true, false);
			// The purchased list is rebuilt on every visit, so packs bought since the last visit
			// appear.
			reLoadAldiklarim();
            setupAdapter(packListView, packItemAldiklarim,true);
			setFirstItem(0);
			break;
		case R.id.tab_favorilerim:
			setItemSelected(false, false, true);
			// showItem runs before packFavoriteItemArray is used, here and in the other favourites
			// paths.
			showItem();
            setupAdapter(packListView, packFavoriteItemArray,true);
			setFirstItem(0);
			break;

		case R.id.tv_image:
			openVideoClickImage();
			break;
		case R.id.tab_btn_settings:
			Intent intent = new Intent(this, SettingsActivity.class);
			// The request code setting only logs on cancel in onActivityResult.
			startActivityForResult(intent, setting);
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			break;
		case R.id.tab_btn_favorite:
            // Outside the favourites tab showItem is called before findItem checks the current
            // pack and video.
            if(!click_favorilerim)
                showItem();
			// Toggles membership: an unknown pack/video pair is added and the button marked
			// selected, a known one removed and unmarked.
			if (!findItem(packItemSelected, videoItemSelected)) {
				addFavoriteItem(packItemSelected, videoItemSelected);
                v.setSelected(true);
				sendEvent("Favorilere Ekleme", "Favori");
				creatToast("Video Favorilere eklenmiştir.");
			} else {
				removeFavoriteItem(packItemSelected, videoItemSelected);
                v.setSelected(false);
				sendEvent("Favorilerden Çıkarma", "Favori");
				creatToast("Video Favorilerden kaldırılmıştır.");
				// Removing from inside the favourites tab shrinks the visible list, so it is
				// reloaded and row 0 selected.
				if (click_favorilerim) {
					showItem();
					setFirstItem(0);
                    setupAdapter(packListView, packFavoriteItemArray,true);
				}
			}
			break;
		case R.id.tab_btn_buy:
			if (isOnline()) {
				Intent paymentIntent = new Intent(this, PaymentActivity.class);
				// PaymentActivity gets the pack id as an extra and the price through the shared
				// Singleton; the price is set right after startActivityForResult, which only
				// queues the new screen, so it is in place before that screen runs.
				paymentIntent.putExtra("buyItemPackId", packItemSelected.packPackId);
				startActivityForResult(paymentIntent, payment);
				Singleton price = Singleton.getInstance();
				price.setItem_price(packItemSelected.packPrice);
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				paymentOpen = true;
			} else {
				creatToast("İnteret Bağlantınız Bulunmamaktadır. Lütfen Bağlantınız Kontrol Edip Tekrar Deneyiniz");
			}
			break;

		case R.id.tab_btn_download:
			downloadVideo();
			break;
		case R.id.tab_btn_delete:
			// The confirm dialog is shown only when the selected video's file exists on the card;
			// the actual deletion happens in creatOneButtonDialog's confirm handler.
			if (videoFoundOnSdCard(root_sd, packItemSelected, videoItemSelected)) {
				creatOneButtonDialog("Videoyu Silmek İstediğinizden Emin misiniz ?","Tamam","İptal");
			} else {
				creatToast("Silmek İstediğiniz Video SD Card Üzerinde bulunamadı.");
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case payment:
				Log.d("BacKTO_OK", "PaymentActivity");
				// The payment screen reports through the "ısPurchasedPack" preference, not through
				// data. In the favourites tab the row index does not match a store key, so -1
				// makes changeItemPurchased look the key up by pack id instead.
				if (prefs.getString("ısPurchasedPack", null).equals("true")) {
					if (click_favorilerim) {
                        changeItemPurchased(-1, packItemSelected.packPackId, "true");
					}else{
                        changeItemPurchased(selectedItemPosition, packItemSelected.packPackId, "true");
					}
				} else if (prefs.getString("ısPurchasedPack", null).equals(
						"false")) {
					creatToast("Bu Video Daha Önce Alınmıştır.");
				}
				break;
			default:
				break;
			}
		} else if (resultCode == RESULT_CANCELED) {
			switch (requestCode) {
			case player:
				Log.d("BacKTO_CANCEL", "PlayerActivity");
				// click_download is set by downloadVideo; only a player return after a download
				// rebuilds the current tab's list, shows the play state and reselects row 0, then
				// the flag is cleared so later returns do nothing.
				if (click_download) {
					click_download = false;
					if (click_favorilerim) {
						showItem();
                        setupAdapter(packListView, packFavoriteItemArray,true);
					} else if (click_aldıklarım) {
						reLoadAldiklarim();
                        setupAdapter(packListView, packItemAldiklarim,true);
					} else {
                        setupAdapter(packListView, packItemArray,false);
					}
					setItemVisibility(View.INVISIBLE, View.VISIBLE, View.INVISIBLE,
							View.INVISIBLE);
					tabTvMask.setVisibility(View.INVISIBLE);
					tabTvPlay.setVisibility(View.VISIBLE);
					setFirstItem(0);
				}
				break;
			case payment:
				Log.d("BacKTO_CANCEL", "PaymentActivity");
				break;
			case setting:
				Log.d("BacKTO_CANCEL", "SettingsActivity");
				break;
			default:
				break;
			}
		}

	}


	/**
	 * Flips the purchased flag of one pack in preferences and returns the store key it used, or
	 * null when the pack is not found; downloadVideo treats null as "do not download". Store keys
	 * have the form "O" + two-digit position + "_ID" + packId.
	 */
	public String changeItemPurchased(int selectedItemPosition,
			String packId, String newPurchased) {
		editor = prefs.edit();
		PackItem newPackItem = null;
		String keyValue = null;
		Gson gson = new Gson();
		// -1 means the position is unknown, so the key is found from the numeric pack id;
		// Integer.parseInt throws if packId is not a number. When no key is found newPackItem
		// stays null and no store entry is written.
		if (selectedItemPosition == -1) {
			keyValue = findKeyValueFromPackID(Integer.parseInt(packId));
			if (keyValue != null) {
				newPackItem = gson.fromJson(prefs.getString(keyValue, null),
						PackItem.class);
				newPackItem.packIsPurchased = newPurchased;
			} else {
				creatToast("Bu bölüm şu anda mağazada bulunmamaktadır.");
			}
		} else {
			// Positions below 10 get a leading zero: position 3 with pack 42 gives "O03_ID42",
			// position 12 gives "O12_ID42".
			if (selectedItemPosition < 10) {
				String newSelectedItemPosition = "0"
						+ Integer.toString(selectedItemPosition);
				newPackItem = gson.fromJson(
						prefs.getString("O" + newSelectedItemPosition + "_ID"
								+ packId, null), PackItem.class);
				newPackItem.packIsPurchased = newPurchased;
				keyValue = "O" + newSelectedItemPosition + "_ID" + packId;
			} else {
				newPackItem = gson.fromJson(prefs.getString("O"
						+ Integer.toString(selectedItemPosition) + "_ID"
						+ packId, null), PackItem.class);
				newPackItem.packIsPurchased = newPurchased;
				keyValue = "O" + Integer.toString(selectedItemPosition) + "_ID"
						+ packId;
			}
		}
		// Every favorite entry of the same pack gets the new flag, under its own key
		// "F_" + packId + "_" + videoId (a favourite holds its one video).
		for (int x = 0; x <= packFavoriteItemArray.size() - 1; x++) {
			PackItem favoriteItem = packFavoriteItemArray.get(x);
			if (favoriteItem.packPackId.equals(packId)) {
				favoriteItem.packIsPurchased = newPurchased;
				String newFavoriteItem = gson.toJson(favoriteItem);
				editor.putString(
						"F_" + packId + "_" + favoriteItem.videoItemsArray.get(0).videoVideoId,
						newFavoriteItem);
			}
		}
		// Only a found store entry is written back; editor.commit saves it and any favourite
		// entries put above.
		if (newPackItem != null) {
			String newItem = gson.toJson(newPackItem);
			editor.putString(keyValue, newItem);
			editor.commit();
		}

		// Reload the store list from preferences so it reflects the flag just saved, and mark
		// the selected pack too, which MultiVideoActivity gets next.
		packItemArray = loadArraylist();
		packItemSelected.packIsPurchased = newPurchased;
		// Only paid packs ("0") get the download prompt; free packs reach here from downloadVideo,
		// which starts the download itself.
		if (packItemSelected.packIsfree.equals("0")) {
			creatTwoButtonDialog("Videoyu Şimdi İndirmek İster misiniz ?","Evet","Hayır");
		}
		return keyValue;
	}

	/**
	 * Offers an immediate download after a purchase; the dialog can be dismissed with back or an
	 * outside touch, in which case neither button handler runs and the screen keeps its current
	 * state.
	 */
	public void creatTwoButtonDialog(String text,String okText,String cancelText) {
		final Dialog mDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_two_button_layout, null);
		TextView headerText = (TextView) view
				.findViewById(R.id.pepe_pack_desc_header);
		Button btn_ok = (Button) view.findViewById(R.id.btn_ok);
		Button btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
		headerText.setText(text);
		headerText.setTypeface(textFont);
		headerText.setTextSize(25.0f);
		btn_cancel.setText(cancelText);
		btn_cancel.setTypeface(textFont);
		btn_cancel.setTextSize(25.0f);
		btn_ok.setText(okText);
		btn_ok.setTypeface(textFont);
		btn_ok.setTextSize(25.0f);
		btn_ok.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// A pack with several videos goes to MultiVideoActivity to choose one, the same
				// hand-off used by downloadVideo and openVideoClickImage.
				if(packItemSelected.videoItemsArray.size() > 1){
					packItemSingleton.setpackItem(packItemSelected);
					Intent intent = new Intent(TabletActivity.this,MultiVideoActivity.class);
					intent.putExtra("tabletOrPhone", "tablet");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}else{
					downloadVideo();
				}
			}
		});
		btn_cancel.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// Declining leaves the pack bought but not downloaded, so the price label becomes
				// the download label and the mask covers the play button.
				itemPriceText.setText("İNDİR");
				setItemVisibility(View.VISIBLE, View.INVISIBLE,
						View.INVISIBLE, View.VISIBLE);
				tabTvMask.setVisibility(View.VISIBLE);
				tabTvPlay.setVisibility(View.INVISIBLE);
			}
		});
		mDialog.setContentView(view);
		mDialog.setCancelable(true);
		mDialog.setCanceledOnTouchOutside(true);
		mDialog.show();
	}

	/**
	 * Confirmation for deleting the selected video's file; it cannot be cancelled by back or an
	 * outside touch, so the user must pick one of its two buttons.
	 */
	public void creatOneButtonDialog(String text,String btnText,String cancelBtn) {
		final Dialog mDialog = new Dialog(mActivity, R.style.ThemeWithCorners);
		mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = mActivity.getLayoutInflater();
		View view = inflater.inflate(R.layout.dialog_one_buttom_layot, null);
		TextView headerText = (TextView)view.findViewById(R.id.delete_onay_text);
		Button button = (Button)view.findViewById(R.id.btn_tamam);
		Button iptalBtn = (Button)view.findViewById(R.id.btn_iptal);
		headerText.setText(text);
		headerText.setTypeface(textFont);
		headerText.setTextSize(25.0f);
		button.setText(btnText);
		button.setTypeface(textFont);
		button.setTextSize(25.0f);
		iptalBtn.setText(cancelBtn);
		iptalBtn.setTypeface(textFont);
		iptalBtn.setTextSize(25.0f);		
		button.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mDialog.dismiss();
				// File name is "P" + pack id + "_V" + video id + ".mp4" under PepeeVideo in the
				// cache folder, e.g. pack 42, video 7 gives P42_V7.mp4.
				File packFile = new File(root_sd+TrtPepeeTv.getCacheFolder()+File.separator+"PepeeVideo"+"/P"+packItemSelected.packPackId+"_V"+videoItemSelected.videoVideoId+".mp4");
				// File.delete returns false when the file is missing or cannot be removed; only a
				// real deletion refreshes the list, reselects row 0 and shows the download state.
				if(packFile.delete()){
					creatToast("Video başarıyla silinmiştir");
					setItemVisibility(View.VISIBLE, View.INVISIBLE, View.INVISIBLE,
							View.VISIBLE);
					if (click_favorilerim) {
						showItem();
						setupAdapter(packListView, packFavoriteItemArray,true);
					} else if (click_aldıklarım) {
						reLoadAldiklarim();
						setupAdapter(packListView, packItemAldiklarim,true);
					} else {
						setupAdapter(packListView, packItemArray,false);
					}
					setFirstItem(0);
				}else{
					creatToast("Video silme sırasında bir hata oluşmuştur");
				}
			}
		});
		iptalBtn.setOnClickListener(new OnClickListener() {
			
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
	 * Loads the pack's large image asynchronously through the shared ImageLoader; the bitmap is
	 * set again on completion, and a failed or cancelled load does nothing here.
	 */
	public void setTvImage(String ımageUrl) {
        ImageLoader ımageLoader = ImageLoader.getInstance();
        ımageLoader.displayImage(ımageUrl, tvImage, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                tvImage.setImageBitmap(bitmap);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
            }
        });
	}

	/**
	 * Sets price text, the TV mask and play button, and which action buttons show for the selected
	 * pack. The mask is shown with play hidden whenever the video cannot play yet, and play is
	 * shown with the mask hidden once the file is on the card.
	 */
	public void buttonContainerUI() {
		// "false" is the store mode with prices and purchases; any other stored value takes the
		// advert branch below.
		if (prefs.getString("ısBannerEnable", null).equals("false")) {
			// Multi-video packs use the five-view visibility helper; single-video packs use the
			// four-view one.
			if (videoItemArray.size() > 1) {
				if (packItemSelected.packIsPurchased.equals("true")) {
					if (videoFoundOnSdCard(root_sd, packItemSelected,
							videoItemSelected)) {

						setItemMultiVideoItemVisibility(View.INVISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.INVISIBLE, View.INVISIBLE);
						tabTvMask.setVisibility(View.INVISIBLE);
						tabTvPlay.setVisibility(View.VISIBLE);
					} else {
						itemPriceText.setText("İndir");
						setItemMultiVideoItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
						tabTvMask.setVisibility(View.VISIBLE);
						tabTvPlay.setVisibility(View.INVISIBLE);
					}
				} else {
					// Unpaid packs show their price with " TL" appended, e.g. a packPrice of "5"
					// shows "5 TL".
					itemPriceText.setText(packItemSelected.packPrice + " TL");
					setItemMultiVideoItemVisibility(View.VISIBLE, View.INVISIBLE,
							View.VISIBLE, View.INVISIBLE, View.INVISIBLE);
					tabTvMask.setVisibility(View.VISIBLE);
					tabTvPlay.setVisibility(View.INVISIBLE);
				}

			} else {
				// Free packs ("1") never show a price, only the free label, and switch between
				// download and play by whether the file is on the card.
				if (packItemSelected.packIsfree.equals("1")) {
					itemPriceText.setText("Ücretsiz");
					if (!videoFoundOnSdCard(root_sd, packItemSelected,
							videoItemSelected)) {
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.INVISIBLE, View.VISIBLE);
						tabTvMask.setVisibility(View.VISIBLE);
						tabTvPlay.setVisibility(View.INVISIBLE);
					} else {
						setItemVisibility(View.INVISIBLE, View.VISIBLE,
								View.INVISIBLE, View.INVISIBLE);
						tabTvMask.setVisibility(View.INVISIBLE);
						tabTvPlay.setVisibility(View.VISIBLE);
					}
				} else {
					itemPriceText.setText(packItemSelected.packPrice + " TL");
					if (packItemSelected.packIsPurchased.equals("true")) {
						if (videoFoundOnSdCard(root_sd, packItemSelected,
								videoItemSelected)) {
							setItemVisibility(View.INVISIBLE, View.VISIBLE,
									View.INVISIBLE, View.INVISIBLE);
							tabTvMask.setVisibility(View.INVISIBLE);
							tabTvPlay.setVisibility(View.VISIBLE);
						} else {
							itemPriceText.setText("İndir");
							setItemVisibility(View.VISIBLE, View.INVISIBLE,
									View.INVISIBLE, View.VISIBLE);
							tabTvMask.setVisibility(View.VISIBLE);
							tabTvPlay.setVisibility(View.INVISIBLE);
						}
					} else {
						setItemVisibility(View.VISIBLE, View.INVISIBLE,
								View.VISIBLE, View.INVISIBLE);
						tabTvMask.setVisibility(View.VISIBLE);
						tabTvPlay.setVisibility(View.INVISIBLE);
					}
				}
			}
		} else {
			// Advert mode hides the purchased tab, sets weight sum 2 for the two tabs left, and
			// treats every pack as downloadable without a price.
			tabMagazaButtonContainer.setWeightSum(2);
			aldiklarim.setVisibility(View.GONE);
			magaza.setBackgroundResource(R.drawable.tab_click_reklam_magaza);
			favorilerim
					.setBackgroundResource(R.drawable.tab_click_reklam_favorites);
			itemPriceText.setText("İndir");
			if (videoItemArray.size() > 1) {
				setItemMultiVideoItemVisibility(View.VISIBLE, View.INVISIBLE,
						View.INVISIBLE, View.VISIBLE, View.INVISIBLE);
				tabTvMask.setVisibility(View.VISIBLE);
				tabTvPlay.setVisibility(View.INVISIBLE);
			} else {
				if (!videoFoundOnSdCard(root_sd, packItemSelected,
						videoItemSelected)) {
					setItemVisibility(View.VISIBLE, View.INVISIBLE,
							View.INVISIBLE, View.VISIBLE);
					tabTvMask.setVisibility(View.VISIBLE);
					tabTvPlay.setVisibility(View.INVISIBLE);
				} else {
					setItemVisibility(View.INVISIBLE, View.VISIBLE,
							View.INVISIBLE, View.INVISIBLE);
					tabTvMask.setVisibility(View.INVISIBLE);
					tabTvPlay.setVisibility(View.VISIBLE);
				}
			}

		}

		// The favourite button's selected state mirrors whether the current pack/video pair is in
		// favourites.
		if (!findItem(packItemSelected, videoItemSelected))
			addFavorilerim.setSelected(false);
		else
			addFavorilerim.setSelected(true);
	}

	public void init() {
		// Starts empty so the first setFirstItem call sees size 0 and loads the store list from
		// preferences.
		packItemArray = new ArrayList<PackItem>();
		// Hands the "SharedPref" file to the base class; onCreate reads prefs right after init.
		getSharedPreferences(getSharedPreferences("SharedPref", Context.MODE_PRIVATE));
		getActivity(this);
        packItemSingleton = PackItemSingleton.getInstance();
        playButtonLayout = (RelativeLayout) findViewById(R.id.tab_tv_play_layout);
		easyTracker = EasyTracker.getInstance(this);
		packListView = (ListView) findViewById(R.id.pack_listview);
		packListView.setOnItemClickListener(this);
		addFavorilerim = (Button) findViewById(R.id.tab_btn_favorite);
		addFavorilerim.setOnClickListener(this);
		favorilerim = (Button) findViewById(R.id.tab_favorilerim);
		favorilerim.setOnClickListener(this);
		magaza = (Button) findViewById(R.id.tab_magaza);
		magaza.setOnClickListener(this);
		aldiklarim = (Button) findViewById(R.id.tab_aldiklarim);
		aldiklarim.setOnClickListener(this);
		settings = (Button) findViewById(R.id.tab_btn_settings);
		settings.setOnClickListener(this);
		buy = (Button) findViewById(R.id.tab_btn_buy);
		buy.setOnClickListener(this);
		download = (Button) findViewById(R.id.tab_btn_download);
		download.setOnClickListener(this);
		delete = (Button) findViewById(R.id.tab_btn_delete);
		delete.setOnClickListener(this);
		tvImage = (ImageView) findViewById(R.id.tv_image);
		tvImage.setOnClickListener(this);
		tabTvPlay = (ImageView) findViewById(R.id.tab_tv_play);
		tabTvMask = (ImageView) findViewById(R.id.tab_tv_mask);
		priceImage = (ImageView) findViewById(R.id.tab_price);
		tabTv = (ImageView) findViewById(R.id.tab_tv);

		// Each bringToFront raises its view above those raised before it within the same parent,
		// so the play button ends on top, then its layout, the mask, the image, and the TV frame
		// lowest.
		tabTv.bringToFront();
		tvImage.bringToFront();
		tabTvMask.bringToFront();
        playButtonLayout.bringToFront();
		tabTvPlay.bringToFront();
		itemPriceText = (TextView) findViewById(R.id.tab_item_price_text);
		itemPriceText.setTypeface(textFont);
		tvDescription = (TextView) findViewById(R.id.tv_description);
		tvDescription.setTypeface(textFont);
		tvHeader = (TextView) findViewById(R.id.tv_header);
		tvHeader.setTypeface(textFont);
		tabMagazaButtonContainer = (LinearLayout) findViewById(R.id.button_container_tablet);
		tabletButtonAds = (ImageView) findViewById(R.id.tab_button_ads);
	}

	/**
	 * Handles a tap on the preview image: plays the file if it is on the card, otherwise explains
	 * what is missing or opens the video chooser for a multi-video pack.
	 */
	public void openVideoClickImage() {
		if (!videoFoundOnSdCard(root_sd, packItemSelected, videoItemSelected)) {
			// In store mode an unbought pack gets a toast that depends on whether it is paid ("0")
			// or free.
			if (packItemSelected.packIsPurchased.equals("false")
					&& prefs.getString("ısBannerEnable", null).equals("false")) {
				if (packItemSelected.packIsfree.equals("0")) {
					creatToast("Lütfen önce videoyu alınız");
				} else {
					creatToast("Lütfen önce videoyu indiriniz");
				}				
			} else {
				// Bought packs and advert mode: a single video still needs a download, several
				// videos go to MultiVideoActivity.
				if (videoItemArray.size() == 1) {
					creatToast("Lütfen önce videoyu indiriniz");
				} else {
					packItemSingleton.setpackItem(packItemSelected);
					Intent intent = new Intent(TabletActivity.this,
							MultiVideoActivity.class);
					intent.putExtra("tabletOrPhone", "tablet");
					startActivity(intent);
					overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
				}
			}
		} else {
			// VideoPlayerActivity plays the file on every API level.
			if (Build.VERSION.SDK_INT < 14) {
				Intent intent = new Intent(this, VideoPlayerActivity.class);
				// The path uses the videoName field from the base class, not the pack and video
				// ids, and the request code player brings the return back to onActivityResult.
				intent.putExtra("videoPath", root_sd
						+ TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo"
						+ File.separator + videoName);
				startActivityForResult(intent, player);
			} else {
				Intent intent = new Intent(this, VideoPlayerActivity.class);
				intent.putExtra("videoPath", root_sd
						+ TrtPepeeTv.getCacheFolder() + File.separator + "PepeeVideo"
						+ File.separator + videoName);
				startActivityForResult(intent, player);
			}
			overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
		}
	}

	/**
	 * Sets click_download first, so that returning from the player refreshes the list. Packs with
	 * several videos go to MultiVideoActivity to choose one. A free single-video pack in the store
	 * or favourites tab starts a download only once keyValue is non-null.
	 */
	public void downloadVideo() {
		// Set even on the multi-video and offline paths; only a cancelled player return clears it.
		click_download = true;
		String keyValue = null;
		if (isOnline()) {
			if(packItemSelected.videoItemsArray.size() > 1){
				packItemSingleton.setpackItem(packItemSelected);
				Intent intent = new Intent(TabletActivity.this,MultiVideoActivity.class);
				intent.putExtra("tabletOrPhone", "tablet");
				startActivity(intent);
				overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
			}else{
				// keyValue is only set for free packs outside the purchased tab; those download
				// only when it was found, bought packs and the purchased tab directly.
				if (packItemSelected.packIsfree.equals("1")) {
					if (click_favorilerim) {
	                    keyValue = changeItemPurchased(-1, packItemSelected.packPackId, "true");
					} else if (click_aldıklarım) {
						Log.d("DONOT", "CAHNGE PURCHASED");
					} else {
	                    keyValue = changeItemPurchased(selectedItemPosition,
								packItemSelected.packPackId, "true");
					}
	
				}
	
				if (keyValue != null || !packItemSelected.packIsfree.equals("1") || click_aldıklarım) {
					sendEvent("Video İndirme", "Video");
					timeTick = System.currentTimeMillis() / 1000L;
					// The request string is packId|videoId|SessionID|seconds, e.g. pack 42, video
					// 7, session "abc" at second 1000 gives "42|7|abc|1000".
					String videoDownloadUrl = packItemSelected.packPackId + "|"
							+ videoItemSelected.videoVideoId + "|"
							+ prefs.getString("SessionID", null) + "|" + timeTick;
					videoDownload(root_sd, videoDownloadUrl, packItemSelected,
							videoItemSelected);
				}
			}
		} else {
			creatToast("İnteret Bağlantınız Bulunmamaktadır. Lütfen Bağlantınız Kontrol Edip Tekrar Deneyiniz");
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// EasyTracker needs activityStart and activityStop in pairs to measure the screen's
		// visible time; onStop below closes it.
		EasyTracker.getInstance(this).activityStart(this);
	}

	@Override
	public void onStop() {
		super.onStop();
		EasyTracker.getInstance(this).activityStop(this);
	}
}
