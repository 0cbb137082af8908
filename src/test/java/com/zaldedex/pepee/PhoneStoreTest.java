/*
 * Tests PhoneActivity's store screen against the stub server, whose packs by position are the free
 * pack 5 with video 51, pack 12 at 4.99 TL with video 121, and the multi-video pack 123 at 9.99
 * TL. The tests check how the controls follow free, bought, on-card and banner state, and how the
 * store, purchased and favourites tabs fill. They also cover the info dialog, buying through the
 * payment page including a repeat purchase and a bank error, and downloading, cancelling and a
 * failing download. The rest cover the player's screen receiver, playing and deleting a video, and
 * the settings screen.
 */
package com.zaldedex.pepee;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import parser.JsonParserDownloadVideo;
import phone.PaymentActivity;
import phone.PhoneActivity;
import phone.SettingsActivity;
import phone.VideoPlayerActivity;
import server.StubServer;
import utils.Singleton;

public class PhoneStoreTest extends PepeeTest {

	@Test
	public void selectingAPackShowsItsHeaderPriceAndControls() {
		PhoneActivity store = phone();
		// An unbought priced pack shows its price and buy. Download is INVISIBLE, so it still
		// takes its place in the layout.
		select(store, 1);
		assertEquals("Pepee Parkta", store.packHeader.getText().toString());
		assertEquals("4.99 TL", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.buy.getVisibility());
		assertEquals(View.INVISIBLE, store.download.getVisibility());
	}

	@Test
	public void storeControlsFollowFreeBoughtOnCardAndBanner() throws Exception {
		PhoneActivity store = phone();
		assertEquals("Ücretsiz", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		// The store does not notice a file appearing on its own, so MagazaUI is called to redraw.
		// With the free pack's video on the card, delete shows and the price hides.
		onCard("5", "51");
		store.MagazaUI();
		assertEquals(View.VISIBLE, store.delete.getVisibility());
		assertEquals(View.INVISIBLE, store.itemPriceText.getVisibility());

		select(store, 1);
		// The pack is marked bought only in memory, then redrawn. The price label turns into the
		// download word, download shows and buy hides.
		store.packItemSelected.packIsPurchased = "true";
		store.MagazaUI();
		assertEquals("İndir", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		assertEquals(View.INVISIBLE, store.buy.getVisibility());

		select(store, 2);
		assertEquals("9.99 TL", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.buy.getVisibility());
		// The favourite control is hidden for the multi-video pack.
		assertEquals(View.INVISIBLE, store.addFavorilerim.getVisibility());

		// commit writes synchronously, so the next MagazaUI sees the banner flag. With it set,
		// pack 123 becomes downloadable without buying and the purchased tab is hidden.
		prefs().edit().putString("ısBannerEnable", "true").commit();
		store.MagazaUI();
		assertEquals("İndir", store.itemPriceText.getText().toString());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		assertEquals(View.GONE, store.aldiklarim.getVisibility());
	}

	@Test
	public void tabsListTheStoreThePurchasedPacksAndTheFavourites() {
		PhoneActivity store = phone();
		click(store.aldiklarim);
		// Nothing is bought yet, so the purchased tab is empty and its button row is hidden.
		assertEquals(0, store.reflectingCoverFlow.getAdapter().getCount());
		assertEquals(View.INVISIBLE, store.buttonContainer.getVisibility());
		click(store.magaza);
		assertEquals(3, store.reflectingCoverFlow.getAdapter().getCount());
		// Favouriting the free pack on the store tab leaves exactly one entry on the favourites
		// tab, and only that tab is selected.
		click(store.addFavorilerim);
		click(store.favorilerim);
		assertEquals(1, store.reflectingCoverFlow.getAdapter().getCount());
		assertTrue(store.magaza.isSelected() == false && store.favorilerim.isSelected());
	}

	@Test
	public void favouriteButtonAddsAndRemovesTheVideo() {
		PhoneActivity store = phone();
		click(store.addFavorilerim);
		assertTrue(prefs().contains("F_5_51"));
		assertTrue(store.addFavorilerim.isSelected());
		click(store.favorilerim);
		// Removing the favourite from the favourites tab empties it, hides the buttons and shows
		// the removal toast.
		click(store.addFavorilerim);
		assertFalse(prefs().contains("F_5_51"));
		assertEquals(View.INVISIBLE, store.buttonContainer.getVisibility());
		assertEquals("Video Favorilerden kaldırılmıştır.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void infoShowsThePacksNameAndDescription() {
		PhoneActivity store = phone();
		click(store.info);
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertEquals("Pepee ile Şarkılar", ((TextView) dialog.findViewById(R.id.pepe_pack_desc_header)).getText().toString());
		assertEquals("Pepee ile birlikte şarkı söyleyin.",
				((TextView) dialog.findViewById(R.id.pepe_pack_description)).getText().toString());
	}

	@Test
	public void buyingMarksThePackBoughtAndItsDownloadOpensThePlayer() throws Exception {
		PhoneActivity store = phone();
		select(store, 1);
		click(store.buy);
		PaymentActivity payment = pay(store, true);
		// The payment stores the paid price without its currency, as "4.99".
		assertEquals("4.99", Singleton.getInstance().getItem_price());
		assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
		// receiveResult acts as the payment screen returning. The store then saves pack 12 as
		// bought under O01_ID12 and offers the download, whose btn_ok writes P12_V121.mp4 and
		// opens the player.
		shadowOf(store).receiveResult(new Intent(store, PaymentActivity.class), Activity.RESULT_OK, null);
		assertTrue(prefs().getString("O01_ID12", "").contains("\"packIsPurchased\":\"true\""));
		Dialog offer = ShadowDialog.getLatestDialog();
		assertEquals("Videoyu Şimdi İndirmek İster misiniz ?",
				((TextView) offer.findViewById(R.id.pepe_pack_desc_header)).getText().toString());
		click(offer.findViewById(R.id.btn_ok));
		App.next(VideoPlayerActivity.class);
		assertTrue(new File(videoFolder, "P12_V121.mp4").isFile());
	}

	@Test
	public void buyingAPackBoughtBeforeSaysSo() throws Exception {
		PhoneActivity store = phone();
		select(store, 1);
		click(store.buy);
		pay(store, true);
		// After a second payment for the same pack, the stored "ısPurchasedPack" value is "false".
		// Returning the result then gives the already-bought toast instead of the download offer.
		click(store.buy);
		pay(store, true);
		assertEquals("false", prefs().getString("ısPurchasedPack", null));
		shadowOf(store).receiveResult(new Intent(store, PaymentActivity.class), Activity.RESULT_OK, null);
		assertEquals("Bu Video Daha Önce Alınmıştır.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void bankErrorShowsTheErrorDialogAndCancels() throws Exception {
		PhoneActivity store = phone();
		select(store, 1);
		click(store.buy);
		// The error redirect sets RESULT_CANCELED and shows an error dialog. Confirming that
		// dialog finishes the payment screen.
		PaymentActivity payment = pay(store, false);
		assertEquals(Activity.RESULT_CANCELED, shadowOf(payment).getResultCode());
		Dialog error = ShadowDialog.getLatestDialog();
		assertTrue(((TextView) error.findViewById(R.id.delete_onay_text)).getText().toString().contains("hatayla"));
		click(error.findViewById(R.id.btn_tamam));
		assertTrue(payment.isFinishing());
	}

	@Test
	public void downloadingTheFreePackSavesTheVideoAndOpensThePlayer() throws Exception {
		PhoneActivity store = phone();
		click(store.download);
		VideoPlayerActivity player = App.next(VideoPlayerActivity.class);
		File video = new File(videoFolder, "P5_V51.mp4");
		// A download writes exactly the server's bytes, hands the player that path, and records
		// the free pack as bought under O00_ID5.
		assertArrayEquals(Files.readAllBytes(new File(StubServer.DIR, "video51.mp4").toPath()), Files.readAllBytes(video.toPath()));
		assertEquals(video.getPath(), player.stringPath);
		assertTrue(prefs().getString("O00_ID5", "").contains("\"packIsPurchased\":\"true\""));
	}

	@Test
	public void cancellingADownloadDeletesItsFile() throws Exception {
		PhoneActivity store = phone();
		// The downloader is built directly and processDialoge shows its progress dialog. onCard
		// then puts a file where the download writes, so cancelling must remove it and toast.
		JsonParserDownloadVideo download = new JsonParserDownloadVideo(store, prefs());
		download.packId = "5";
		download.videoId = "51";
		download.processDialoge();
		File part = onCard("5", "51");
		ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
		click(dialog.getButton(DialogInterface.BUTTON_NEGATIVE));
		assertFalse(part.exists());
		assertEquals("Download İptal Edildi", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aDownloadWithNoVideoFolderSaysItFailed() throws Exception {
		PhoneActivity store = phone();
		File cache = videoFolder.getParentFile();
		// The cache folder is replaced by a plain file, so the video folder cannot be made, and
		// the download must end in the error toast.
		assertTrue(cache.delete() && cache.createNewFile());
		click(store.download);
		App.runUntil(() -> "Bir Hata Oluştu Lütfen Tekrar Deneyiniz".equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void thePlayerLetsGoOfItsScreenReceiverHoweverItEnds() {
		Intent screenOn = new Intent(Intent.ACTION_SCREEN_ON);
		ActivityController<VideoPlayerActivity> player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
		// A screen-on broadcast finishes the player. After it is destroyed, by that path or by
		// back, no receiver for the broadcast may remain.
		RuntimeEnvironment.getApplication().sendBroadcast(screenOn);
		App.run(0);
		assertTrue(player.get().isFinishing());
		player.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(screenOn).isEmpty());
		player = Robolectric.buildActivity(VideoPlayerActivity.class).setup();
		player.get().onBackPressed();
		player.pause().stop().destroy();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(screenOn).isEmpty());
	}

	@Test
	public void tappingADownloadedPackPlaysIt() throws Exception {
		File video = onCard("5", "51");
		PhoneActivity store = phone();
		// Item 0's video is already on the card, so tapping it plays that file. Both the
		// activity's path and the VideoView's path must match.
		store.reflectingCoverFlow.performItemClick(null, 0, 0);
		VideoPlayerActivity player = App.next(VideoPlayerActivity.class);
		assertEquals(video.getPath(), player.stringPath);
		assertEquals(video.getPath(), shadowOf((VideoView) player.findViewById(R.id.videoView)).getVideoPath());
	}

	@Test
	public void deleteRemovesTheVideoAfterConfirming() throws Exception {
		File video = onCard("5", "51");
		PhoneActivity store = phone();
		// Once deletion is confirmed, the file is gone, download shows again and a success toast
		// appears.
		click(store.delete);
		click(ShadowDialog.getLatestDialog().findViewById(R.id.btn_tamam));
		assertFalse(video.exists());
		assertEquals(View.VISIBLE, store.download.getVisibility());
		assertEquals("Video başarıyla silinmiştir", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void settingsShowsTheSignedInAccount() {
		PhoneActivity store = phone();
		click(store.settings);
		ShadowActivity.IntentForResult started = shadowOf(store).getNextStartedActivityForResult();
		// Settings is opened for a result with request code 3. Going back finishes it with
		// RESULT_CANCELED because it sets no result.
		assertEquals(3, started.requestCode);
		SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, started.intent).setup().get();
		assertEquals("Ayşe Yılmaz", ((TextView) settings.findViewById(R.id.settings_account_name)).getText().toString());
		assertEquals("ayse@example.com", ((TextView) settings.findViewById(R.id.settings_account_email)).getText().toString());
		settings.onBackPressed();
		assertTrue(settings.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(settings).getResultCode());
	}

}
