/*
 * Base for the Robolectric tests. Before each test it starts a fresh stub server, sets the
 * signed-in account and locates the video folder. Afterwards it stops the server and clears
 * "stub.banner" so no later test inherits it. Static helpers open the store, select a pack, click
 * and let the looper run, put a server video on the card, and drive the payment page to success or
 * error.
 */
package com.zaldedex.pepee;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.view.View;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import phone.PaymentActivity;
import phone.PhoneActivity;
import server.StubServer;
import utils.TrtPepeeTv;

// The stub server for each test, the signed-in account and the store screen.
@RunWith(RobolectricTestRunner.class)
public abstract class PepeeTest {

	public StubServer server;
	public File videoFolder;

	@Before
	public void startServer() throws Exception {
		server = StubServer.start();
		GoogleApiClient.setAccount(new Person("g-1001", "Ayşe", "Yılmaz"), "ayse@example.com");
		// This is the same folder the app builds: external storage, then the cache folder, then
		// PepeeVideo.
		videoFolder = new File(Environment.getExternalStorageDirectory() + TrtPepeeTv.getCacheFolder(), "PepeeVideo");
	}

	@After
	public void stopServer() {
		server.stop();
		System.clearProperty("stub.banner");
	}

	public static SharedPreferences prefs() {
		return RuntimeEnvironment.getApplication().getSharedPreferences("SharedPref", Context.MODE_PRIVATE);
	}

	public static PhoneActivity phone() {
		PhoneActivity store = App.start(PhoneActivity.class);
		// The store counts as loaded once packHeader has text.
		App.runUntil(() -> store.packHeader.getText().length() > 0);
		return store;
	}

	public static void select(PhoneActivity store, int position) {
		store.reflectingCoverFlow.setSelection(position);
		// setSelection alone does not prove the store reacted, so this waits until the store
		// records the position.
		App.runUntil(() -> store.selectedItemPosition == position);
	}

	public static void click(View view) {
		view.performClick();
		// 100 ms of main-looper time lets work posted by the click handler run.
		App.run(100);
	}

	// a downloaded video of the pack on the card, with the server's bytes
	public File onCard(String packId, String videoId) throws Exception {
		// The folder may not exist yet. Files.copy throws if the target file already exists.
		videoFolder.mkdirs();
		File video = new File(videoFolder, "P" + packId + "_V" + videoId + ".mp4");
		// The card file holds the same bytes as the stub server's video<videoId>.mp4, which a real
		// download would write.
		Files.copy(new File(StubServer.DIR, "video" + videoId + ".mp4").toPath(), video.toPath());
		return video;
	}

	// the payment page, with the bank's redirect to the success or the error URL
	public static PaymentActivity pay(PhoneActivity store, boolean success) {
		PaymentActivity payment = App.next(PaymentActivity.class);
		String url = success ? "http://payadmin.example/success.html" : "http://payadmin.example/error.html";
		// The redirect is fed to the WebView's client as the bank's page would trigger it. Only
		// success waits for the screen to finish, because the error path keeps it open behind a
		// dialog.
		shadowOf(payment.sanalPos).getWebViewClient().onPageStarted(payment.sanalPos, url, null);
		if (success) {
			App.runUntil(payment::isFinishing);
		}
		return payment;
	}

}
