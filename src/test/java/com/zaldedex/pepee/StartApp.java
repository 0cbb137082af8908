/*
 * Two runnable entry points that start the phone or the tablet store under Robolectric against a
 * StubServer shared by the class. They then write out what the screen shows. signIn reads the
 * Google account from a system property before the activity starts. Once the header has text, show
 * calls App.run repeatedly and prints the visible text, pack names and images of the view tree. It
 * also prints any toast or showing dialog, and draws the decor view into a PNG under target.
 */
package com.zaldedex.pepee;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.model.people.Person;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import phone.PhoneActivity;
import server.StubServer;
import tablet.TabletActivity;
import utils.PackItem;

// The start: mvn -q test -Dtest=StartApp#phone (or #tablet), with -Dstub.banner=true for banner
// mode and -Daccount="<googleId>|<given name>|<family name>|<e-mail>" for the Google account.
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/**
	 * Created once in startServer and shared by both tests; stopServer closes it after the class.
	 */
	private static StubServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StubServer.start();
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Test
	public void phone() throws Exception {
		signIn();
		PhoneActivity store = App.start(PhoneActivity.class);
		// show is only called once the header has text, so the dump does not capture an empty
		// store.
		App.runUntil(() -> store.packHeader.getText().length() > 0);
		show(store, "phone");
	}

	@Test
	@Config(qualifiers = "sw600dp-w960dp-h600dp-land")
	public void tablet() throws Exception {
		signIn();
		TabletActivity store = App.start(TabletActivity.class);
		App.runUntil(() -> store.tvHeader.getText().length() > 0);
		show(store, "tablet");
	}

	private static void signIn() {
		// The bar is escaped because split takes a regex, in which a bare | means alternation. The
		// value must have four parts, or account[3] throws ArrayIndexOutOfBoundsException.
		String[] account = System.getProperty("account", "g-1001|Ayşe|Yılmaz|ayse@example.com").split("\\|");
		GoogleApiClient.setAccount(new Person(account[0], account[1], account[2]), account[3]);
	}

	private static void show(Activity store, String name) throws Exception {
		// Twenty rounds of App.run(100) give the image downloads time to finish before the screen
		// is read.
		for (int i = 0; i < 20; i++) {
			App.run(100); // images arrive
		}
		System.out.println("== " + store.getClass().getSimpleName() + " (banner mode " + StubServer.bannerEnabled() + ")");
		print(store.getWindow().getDecorView(), "");
		if (ShadowToast.getTextOfLatestToast() != null) {
			System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
		}
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("dialog:");
			print(dialog.getWindow().getDecorView(), "  ");
		}
		View root = store.getWindow().getDecorView();
		// The decor view must already have a size, because createBitmap throws
		// IllegalArgumentException for a width or height of zero.
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		// Names come out as, for example, start-tablet.png or start-tablet-banner.png. The target
		// folder must already exist, or FileOutputStream throws.
		File png = new File("target", "start-" + name + (StubServer.bannerEnabled() ? "-banner" : "") + ".png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen: " + png.getAbsolutePath());
	}

	private static void print(View view, String indent) {
		// A view that is INVISIBLE or GONE is skipped together with all its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			// Buttons print as [text], with (selected) added when selected. Other text views print
			// their plain text, and empty texts are skipped.
			System.out.println(indent + (view instanceof Button ? "[" + ((TextView) view).getText() + "]"
					+ (view.isSelected() ? " (selected)" : "") : ((TextView) view).getText()));
		}
		// Only images that have an id and a drawable are printed, named by their resource entry
		// name.
		if (view instanceof ImageView && view.getId() != View.NO_ID && ((ImageView) view).getDrawable() != null) {
			System.out.println(indent + "(image " + view.getResources().getResourceEntryName(view.getId()) + ")");
		}
		// Adapter views are read through their adapter, so every PackItem is listed, including
		// rows that have no child view yet.
		if (view instanceof AdapterView && ((AdapterView<?>) view).getAdapter() != null) {
			Adapter adapter = ((AdapterView<?>) view).getAdapter();
			for (int i = 0; i < adapter.getCount(); i++) {
				if (adapter.getItem(i) instanceof PackItem) {
					System.out.println(indent + "pack: " + ((PackItem) adapter.getItem(i)).packPackName);
				}
			}
		}
		// The children of an AdapterView are not visited, because its pack rows were already
		// printed from the adapter.
		if (view instanceof ViewGroup && !(view instanceof AdapterView)) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}

}
