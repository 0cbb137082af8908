/*
 * Plays one video whose file path comes from the starting intent's "videoPath" extra, using a
 * VideoView with standard media controls. onCreate sends an analytics event, registers a receiver
 * for screen on and off broadcasts, and starts playback. onCompletion sends a second event when
 * the video ends. The receiver closes the activity when the screen turns back on, onPause pauses
 * playback, and onDestroy unregisters the receiver.
 */
package phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.widget.MediaController;
import android.widget.VideoView;

import com.google.analytics.tracking.android.EasyTracker;
import com.zaldedex.pepee.R;

import utils.SimpleActivity;

public class VideoPlayerActivity extends SimpleActivity implements
		MediaPlayer.OnCompletionListener {
	// variable for storing the video path
	public String stringPath = null;
	// Variable for video playback
	public VideoView video;
	public boolean screenOpen = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.videoplayer);
		Intent intent = getIntent();
		// Getting the video path from the starting intent
		stringPath = intent.getStringExtra("videoPath");
		// Cancelled is the default result, and no other result is set here, so a caller waiting
		// for a result sees RESULT_CANCELED however the player closes.
		setResult(RESULT_CANCELED);

		easyTracker = EasyTracker.getInstance(this);
		sendEvent("Video İzleme", "Video");
		// The same receiver instance is registered twice with separate filters; the single
		// unregisterReceiver call in onDestroy removes every filter registered for it.
		this.registerReceiver(this.mybroadcast, new IntentFilter(
				Intent.ACTION_SCREEN_ON));
		this.registerReceiver(this.mybroadcast, new IntentFilter(
				Intent.ACTION_SCREEN_OFF));
		video = (VideoView) findViewById(R.id.videoView);
		MediaController mc = new MediaController(this);
		video.setOnCompletionListener(this);
		video.setKeepScreenOn(true);
		video.setMediaController(mc);

		// The identification of resources for the playback component
		video = (VideoView) findViewById(R.id.videoView);
		//Setting the video path to video component
		video.setVideoPath(stringPath);
		//Starting the video player
		video.start();

	}

	/**
	 * Screen on finishes the player, so playback never continues after the device wakes; screen
	 * off only resets screenOpen.
	 */
	BroadcastReceiver mybroadcast = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			Log.d("[BroadcastReceiver]", "MyReceiver");

			if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
				Log.d("[BroadcastReceiver]", "Screen ON");
				finish();
			} else if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
				Log.d("[BroadcastReceiver]", "Screen OFF");
				screenOpen = false;
			}

		}
	};

	@Override
	public void onBackPressed() {

		super.onBackPressed();
		finish();

		// The transition is set after finish so it replaces the default exit animation of this
		// closing activity.
		overridePendingTransition(R.anim.stay, R.anim.slide_out_up);
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		sendEvent("Video Bitiş", "Video");
	}

	@Override
	protected void onPause() {
		super.onPause();
		Log.d("BroadcastReceiver", "onPause");
		// Pausing here stops playback when the screen turns off or another activity covers the
		// player; this class never resumes it, since a screen-on broadcast finishes the activity
		// instead.
		video.pause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mybroadcast);
	}

}
