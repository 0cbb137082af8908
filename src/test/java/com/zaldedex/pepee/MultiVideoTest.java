/*
 * Tests the multi-video pack at store position 2, pack 123, with its videos 1231, 1232 and 1233,
 * through Robolectric and the stub server. They cover listing and downloading, playing and
 * deleting a video, favouriting a single video, buying the pack, and refusing a download of an
 * unbought pack. Tests that set "stub.banner" expect rows downloadable without buying, and
 * PepeeTest clears that property after each test.
 */
package com.zaldedex.pepee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import java.io.File;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.MultiVideoActivity;
import phone.PaymentActivity;
import phone.PhoneActivity;
import phone.VideoPlayerActivity;
import utils.PackItemSingleton;

public class MultiVideoTest extends PepeeTest {

	/**
	 * Binds a fresh row through the list's adapter. Since MultiVideoAdapter inflates a new row on
	 * every call, asking again after an action shows the current file and favourite state.
	 */
	private static View row(MultiVideoActivity multi, int position) {
		return multi.listView.getAdapter().getView(position, null, multi.listView);
	}

	@Test
	public void multiVideoPackListsItsVideosAndEachRowDownloadsPlaysAndDeletes() {
		System.setProperty("stub.banner", "true");
		PhoneActivity store = phone();
		select(store, 2);
		click(store.download);
		MultiVideoActivity multi = App.next(MultiVideoActivity.class);
		assertEquals("Pepee'nin Maceraları", multi.multiVideoHeaderText.getText().toString());
		assertEquals(3, multi.listView.getAdapter().getCount());
		// Row 1 is video 1232. Its download saves P123_V1232.mp4 and opens the player on that
		// path.
		click(row(multi, 1).findViewById(R.id.multi_row_download));
		VideoPlayerActivity player = App.next(VideoPlayerActivity.class);
		File video = new File(videoFolder, "P123_V1232.mp4");
		assertEquals(video.getPath(), player.stringPath);
		// Once the file exists, the re-bound row swaps download for delete.
		assertEquals(View.VISIBLE, row(multi, 1).findViewById(R.id.multi_row_delete).getVisibility());
		assertEquals(View.GONE, row(multi, 1).findViewById(R.id.multi_row_download).getVisibility());

		click(row(multi, 1).findViewById(R.id.multi_row_image));
		assertEquals(video.getPath(), App.next(VideoPlayerActivity.class).stringPath);
		click(row(multi, 1).findViewById(R.id.multi_row_delete));
		// Delete asks first, and btn_tamam in the dialog confirms it.
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tamam));
		assertFalse(video.exists());
	}

	@Test
	public void aFavouriteOfAMultiVideoPackIsListedAsThatVideo() {
		System.setProperty("stub.banner", "true");
		PhoneActivity store = phone();
		select(store, 2);
		click(store.download);
		MultiVideoActivity multi = App.next(MultiVideoActivity.class);
		// Row 2 is video 1233. Favourites are stored under F_<packId>_<videoId>, here F_123_1233.
		View favorite = row(multi, 2).findViewById(R.id.multi_row_favorite);
		click(favorite);
		assertTrue(favorite.isSelected());
		assertTrue(prefs().contains("F_123_1233"));
		click(store.favorilerim);
		// The favourites tab lists the single favourited video, named after that video, and puts
		// its name in the header.
		assertEquals(1, store.packFavoriteItemArray.size());
		assertEquals("Macera 3: Dağ", store.packFavoriteItemArray.get(0).packPackName);
		assertEquals("1233", store.packFavoriteItemArray.get(0).videoItemsArray.get(0).videoVideoId);
		assertEquals("Macera 3: Dağ", store.packHeader.getText().toString());
	}

	@Test
	public void buyingTheMultiVideoPackOffersItsVideosForDownload() {
		PhoneActivity store = phone();
		select(store, 2);
		click(store.buy);
		pay(store, true);
		// receiveResult hands RESULT_OK back to the store as the payment screen would. Accepting
		// the offer dialog with btn_ok then opens the multi-video screen.
		shadowOf(store).receiveResult(new Intent(store, PaymentActivity.class), Activity.RESULT_OK, null);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		MultiVideoActivity multi = App.next(MultiVideoActivity.class);
		assertEquals(View.VISIBLE, row(multi, 0).findViewById(R.id.multi_row_download).getVisibility());
	}

	@Test
	public void buyingAPackMarksEachOfItsFavouriteVideosBought() {
		PhoneActivity store = phone();
		select(store, 2);
		// Videos 1231 and 1233 are favourited before the purchase. After it, both stored entries
		// carry packIsPurchased "true", and F_123_51, pairing this pack with the free pack's
		// video, must not be created.
		store.addFavoriteItem(store.packItemSelected, store.videoItemArray.get(0));
		store.addFavoriteItem(store.packItemSelected, store.videoItemArray.get(2));
		click(store.favorilerim);
		click(store.magaza);
		select(store, 2);
		click(store.buy);
		pay(store, true);
		shadowOf(store).receiveResult(new Intent(store, PaymentActivity.class), Activity.RESULT_OK, null);
		assertTrue(prefs().getString("F_123_1231", "").contains("\"packIsPurchased\":\"true\""));
		assertTrue(prefs().getString("F_123_1233", "").contains("\"packIsPurchased\":\"true\""));
		assertFalse(prefs().contains("F_123_51"));
	}

	@Test
	public void aVideoOfAPackNotBoughtIsRefusedAndLeavesNoFile() {
		PhoneActivity store = phone();
		select(store, 2);
		// The activity is built directly, so the pack is handed over through PackItemSingleton.
		// Nothing is bought and no banner flag is set, so download is hidden.
		PackItemSingleton.getInstance().setpackItem(store.packItemSelected);
		MultiVideoActivity multi = Robolectric.buildActivity(MultiVideoActivity.class).setup().get();
		assertEquals(View.GONE, row(multi, 0).findViewById(R.id.multi_row_download).getVisibility());
		// Calling the handler past the hidden button must end in the error toast and leave no file
		// behind.
		multi.listDownloadBtnClick(0);
		App.runUntil(() -> "Bir Hata Oluştu Lütfen Tekrar Deneyiniz".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(new File(videoFolder, "P123_V1231.mp4").exists());
	}

}
