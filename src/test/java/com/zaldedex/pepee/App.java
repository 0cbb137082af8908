package com.zaldedex.pepee;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import splash.SplashActivity;

// The host's part for tests and the start: runs the main looper and the background tasks, and
// starts each activity that the app asks for.
public final class App {

	private App() {
	}

	/**
	 * Gives up after 15 s of wall time, advancing the looper 100 ms per round.
	 */
	public static void runUntil(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 15000;
		while (!done.getAsBoolean()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			run(100);
		}
	}

	// lets ms of main-looper time pass, giving background threads a moment
	public static void run(long ms) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
		try {
			// The real sleep lets background threads progress, since idling the looper alone does
			// not run them.
			Thread.sleep(10);
		} catch (InterruptedException e) {
			throw new AssertionError(e);
		}
	}

	// the activity that the app starts next, created and shown
	public static <T extends Activity> T next(Class<T> screen) {
		Intent[] started = new Intent[1];
		// A one-element array because the lambda cannot assign a local variable.
		runUntil(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
		String name = started[0].getComponent().getClassName();
		// The intent has already been taken off the queue, so a different screen fails here rather
		// than being skipped.
		if (!name.equals(screen.getName())) {
			throw new AssertionError("started " + name + ", not " + screen.getName());
		}
		// The activity is built from the started intent so that its extras reach it.
		return Robolectric.buildActivity(screen, started[0]).setup().get();
	}

	// starts the launcher and follows it to the given screen
	public static <T extends Activity> T start(Class<T> screen) {
		Robolectric.buildActivity(SplashActivity.class).setup();
		return next(screen);
	}

}
