/*
 * Plays the address from the "videoUrl" extra and hands the user back to the camera screen
 * afterwards. onCreate sets the tap and completion listeners before starting playback, so taps and
 * the end of the video both reach this activity. Completion and Back both go through backToCamera,
 * which starts the camera screen with tracking off and finishes this one.
 */
package com.talrinia.androidemotion;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.VideoView;

import com.talrinia.androidemotion.fragments.CameraFragment;
import com.flurry.android.FlurryAgent;

/**
 * Plays the "videoUrl" extra on a VideoView below API 14. A tap pauses or resumes it. When playback
 * ends or Back is pressed, it reopens the camera screen with tracking off.
 */
public class FullScreenVideoActivity extends Activity implements View.OnClickListener,
	MediaPlayer.OnCompletionListener
{
	private VideoView mVideoView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.full_screen_video);

		mVideoView = (VideoView) findViewById(R.id.videoView_video);
		mVideoView.setOnClickListener(this);
		mVideoView.setOnCompletionListener(this);
		mVideoView.setVideoURI(Uri.parse(getIntent().getStringExtra("videoUrl")));
		mVideoView.start();
	}

	@Override
	public void onClick(View v) {
		// Chooses on the current playing state, so a tap on a paused video resumes it from where
		// it stopped.
		if (mVideoView.isPlaying()) {
			mVideoView.pause();
		} else {
			mVideoView.start();
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		backToCamera();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		backToCamera();
	}

	private void backToCamera() {
		Intent i = new Intent(this, CameraFragment.class);
		i.putExtra("trackingvalue", false);
		// Clears the activities above an existing camera screen instead of stacking a new copy on
		// top of it.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
	}

	@Override
	protected void onStart() {
		super.onStart();
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
