/*
 * Tablet store checks, all run with landscape sw600dp qualifiers. The tests cover selecting a row,
 * the buttons shown for free, bought, on-card and banner packs, buying a paid pack through to the
 * video player, and favourites. tablet() starts the store and waits until the header has text.
 * Tests then click views, set pack state through PepeeTest helpers such as onCard and pay, and
 * read back the views and preferences.
 */
package com.zaldedex.pepee;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Adapter;

import java.io.File;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import phone.PaymentActivity;
import phone.VideoPlayerActivity;

import tablet.TabletActivity;

/**
 * Applied at class level, so every test here gets the tablet layouts.
 */
@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
public class TabletTest extends PepeeTest {

	private TabletActivity tablet() {
		TabletActivity store = App.start(TabletActivity.class);
		App.runUntil(() -> store.tvHeader.getText().length() > 0);
		return store;
	}

	@Test
	public void clickingARowShowsThatPack() {
		TabletActivity store = tablet();
		// Position 2 is the third pack. Its text and price fill the header fields, and its mask is
		// shown because none of its videos are on the card.
		store.packListView.performItemClick(null, 2, 2);
		assertEquals("Pepee'nin Maceraları", store.tvHeader.getText().toString());
		assertEquals("Üç bölümlük macera paketi.", store.tvDescription.getText().toString());
		assertEquals("9.99 TL", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.buy.getVisibility());
		assertEquals(View.VISIBLE, store.tabTvMask.getVisibility());
	}

	@Test
	public void controlsFollowFreeBoughtOnCardAndBanner() throws Exception {
		TabletActivity store = tablet();
		// The first pack is free: the price reads Ücretsiz, and download is offered while play
		// stays hidden.
		assertEquals("Ücretsiz", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		assertEquals(View.INVISIBLE, store.tabTvPlay.getVisibility());
		onCard("5", "51");
		// onCard does not refresh the controls by itself, so buttonContainerUI is called to
		// recompute them. With pack 5 video 51 on the card, delete and play show and the mask
		// hides.
		store.buttonContainerUI();
		assertEquals(View.VISIBLE, store.delete.getVisibility());
		assertEquals(View.VISIBLE, store.tabTvPlay.getVisibility());
		assertEquals(View.INVISIBLE, store.tabTvMask.getVisibility());

		store.setFirstItem(1);
		// The pack is marked as purchased only on the selected item, and the refresh then shows
		// İndir in place of a price.
		store.packItemSelected.packIsPurchased = "true";
		store.buttonContainerUI();
		assertEquals("İndir", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());

		// Banner mode is switched on straight in preferences, as the string true. The paid third
		// pack then offers download instead of buy, and aldiklarim is hidden.
		prefs().edit().putString("ısBannerEnable", "true").commit();
		store.setFirstItem(2);
		assertEquals("İndir", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		assertEquals(View.INVISIBLE, store.buy.getVisibility());
		assertEquals(View.GONE, store.aldiklarim.getVisibility());
	}

	@Test
	public void buyingAPaidPackOffersItsDownloadWhichOpensThePlayer() {
		TabletActivity store = tablet();
		store.packListView.performItemClick(null, 1, 1);
		PepeeTest.click(store.buy);
		PepeeTest.pay(null, true);
		// The payment result is delivered by hand as RESULT_OK, standing in for PaymentActivity
		// returning.
		shadowOf(store).receiveResult(new Intent(store, PaymentActivity.class), Activity.RESULT_OK, null);
		PepeeTest.click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_ok));
		App.next(VideoPlayerActivity.class);
		// Downloads are saved as P + pack id + _V + video id + .mp4, so pack 12 video 121 becomes
		// P12_V121.mp4.
		assertTrue(new File(videoFolder, "P12_V121.mp4").isFile());
	}

	@Test
	public void aFavouriteAddedOnTheEmptyFavouritesTabCanBeRemoved() {
		TabletActivity store = tablet();
		PepeeTest.click(store.favorilerim);
		PepeeTest.click(store.addFavorilerim);
		// The favourite key is F_ + pack id + _ + video id, here pack 5 video 51. A second click
		// removes it again.
		assertTrue(prefs().contains("F_5_51"));
		PepeeTest.click(store.addFavorilerim);
		assertFalse(prefs().contains("F_5_51"));
	}

	@Test
	public void purchasedAndFavouriteRowsAreMaskedUntilTheirVideoIsOnTheCard() throws Exception {
		TabletActivity store = tablet();
		PepeeTest.click(store.addFavorilerim);
		store.setFirstItem(1);
		PepeeTest.click(store.addFavorilerim);
		onCard("5", "51");
		PepeeTest.click(store.favorilerim);
		Adapter rows = store.packListView.getAdapter();
		// Packs 5 and 12 are favourites, and only pack 5 has a video on the card.
		assertEquals(2, rows.getCount());
		for (int i = 0; i < 2; i++) {
			View mask = rows.getView(i, null, store.packListView).findViewById(R.id.pack_row_mask);
			String packId = ((utils.PackItem) rows.getItem(i)).packPackId;
			// In the favourites tab, only the row of pack 5 loses its mask.
			assertEquals(packId.equals("5") ? View.GONE : View.VISIBLE, mask.getVisibility());
		}
		PepeeTest.click(store.magaza);
		// Back on the store tab, row 1 shows no mask.
		assertEquals(View.GONE, store.packListView.getAdapter().getView(1, null, store.packListView)
				.findViewById(R.id.pack_row_mask).getVisibility());
	}

}
