/*
 * Plays a video, whose URL arrives in the launching intent, full screen on a TextureView through a
 * MediaPlayer. onCreate reads the extras and wires the player's listeners; once the view's texture
 * exists the player gets its Surface and prepares asynchronously, and onPrepared starts playback
 * and scales the view so the video keeps its aspect ratio. onConfigurationChanged repeats that
 * scaling after a rotation. Taps toggle pause; completion or Back reopens the camera screen and
 * finishes this one.
 */
package com.talrinia.androidemotion;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.talrinia.androidemotion.fragments.CameraFragment;
import com.flurry.android.FlurryAgent;

@SuppressLint("NewApi")
public class FullScreenVideoActivityAPI14 extends Activity implements View.OnClickListener,
	TextureView.SurfaceTextureListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnCompletionListener,
	MediaPlayer.OnPreparedListener, MediaPlayer.OnVideoSizeChangedListener 
{
	private static final String TAG = "FullScreenVideoPlayerAPI14";

	private MediaPlayer mMediaPlayer;
	private Surface mSurface;
	private TextureView mPreview;
	
	private ImageView pressPlayPause;
		
	/**
	 * Set in onPrepared and read again by onConfigurationChanged, so the rotation fit reuses the
	 * first measurement.
	 */
	int videoWidth;
	int videoHeight;
	float videoProportion;
	
	ProgressBar spinner;
	
	/**
	 * Both stay at their defaults, null and false, when the intent carries no extras.
	 */
	String video_uri;
	boolean loaded;
	
	/**
	 * True means the view is turned by -90 degrees, so the scaling code swaps which axis it
	 * shrinks.
	 */
	boolean rotation;
	
    @Override
    public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		
		// -------- Remove Title bar --------
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
        	video_uri = bundle.getString("videoUrl");
        	rotation = bundle.getBoolean("rotation");
        }
        
        setContentView(R.layout.full_screen_video_api14);
	
        // ------------- Init Media Player --------------
        mPreview = (TextureView) findViewById(R.id.surface);
        mPreview.setSurfaceTextureListener(this);
        mPreview.setOnClickListener(this);
        
        if( rotation ) {
        	// A rotated view lays its width along the screen's height, which is why the rotated
        	// branches below scale X where the plain ones scale Y.
        	mPreview.setRotation(-90);
        }
        
        spinner = (ProgressBar)findViewById(R.id.progressBar2);

        pressPlayPause = (ImageView) findViewById(R.id.imagePlayPauseApi14);
    	pressPlayPause.setOnClickListener(this);
    	
    	// Listeners are attached here, before prepareAsync runs in onSurfaceTextureAvailable, so
    	// onPrepared is never missed.
    	mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnBufferingUpdateListener(this);
        mMediaPlayer.setOnCompletionListener(this);
        mMediaPlayer.setOnPreparedListener(this);
        mMediaPlayer.setOnVideoSizeChangedListener(this);
        mMediaPlayer.setScreenOnWhilePlaying(true);
        
        loaded = false;
    }
    
    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
    	// The player cannot be given a data source and output until the TextureView has a texture,
    	// so preparation starts here rather than in onCreate.
    	mSurface = new Surface(surface);
    	
        try {
            mMediaPlayer.setDataSource(video_uri);
            mMediaPlayer.setSurface(mSurface);
            // Returns at once; playback starts from onPrepared on success, and a thrown setup
            // error is only logged.
            mMediaPlayer.prepareAsync();
        } catch (Exception e) {
        	Log.e(TAG, "Error " + e.toString());
        }
    }
    
    @Override
    public void onCompletion(MediaPlayer mp) {
    	mp.stop();
    	
	    // Open the camera screen again
		Intent i =  new Intent(this,CameraFragment.class);
		i.putExtra("trackingvalue", false);
		// CLEAR_TOP closes any activities above an existing camera screen instead of stacking a
		// new one.
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }
    
    @Override
	public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
		return false;
	}
    
    @Override
	public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width,
			int height) {
		
	}

	@Override
	public void onSurfaceTextureUpdated(SurfaceTexture surface) {
		
	}

	@Override
	public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
    	spinner.setVisibility(View.GONE);
    }
	
	@Override
	public void onPrepared(MediaPlayer mp) 
	{
    	spinner.setVisibility(View.GONE);

    	mp.start();
    	
    	// Fit the screen
    	videoWidth = mp.getVideoWidth();
		videoHeight = mp.getVideoHeight();
    	// Example: 1280x720 gives 1280 / 720 = 1.778.
    	videoProportion = (float) videoWidth / videoHeight;
    	
    	int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / screenHeight;
		
		// Video wider than screen: fit its width and shrink the height. With 1.778 on a 1080x1920
		// screen, 1080 / 1.778 = 607.5, 1920 / 607.5 = 3.16, so scaleY = 0.316 and the shown
		// height is 607.5 px.
		if (videoProportion > screenProportion) {
			if( !rotation ) {
				mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
			} else {
				if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ) {
					mPreview.setScaleX(1 / (screenHeight / (screenWidth / videoProportion)) - 0.3f);
					mPreview.setScaleY(0.6f);
				} else {
					mPreview.setScaleX(screenHeight / (screenWidth / videoProportion) - 1.3f);
					mPreview.setScaleY(0.6f);
				}
			}
	    } else {
	    	if( !rotation ){
	    		// Video narrower than screen: a 4:3 video on 1920x1080 gives 1.333 * 1080 = 1440,
	    		// 1920 / 1440 = 1.333, so scaleX = 0.75 and the shown width is 1440 px.
	    		mPreview.setScaleX( 1 / (screenWidth / (videoProportion * screenHeight)) );
	    	} else {
	    		mPreview.setScaleY( screenWidth / (videoProportion * screenHeight) );
	    	}
	    }
    }

    @Override
    public void onClick(View v) {
	    // The button and the video surface both toggle play and pause, and the button icon always
	    // shows the action a tap will take next.
	    if (v.getId() == R.id.imagePlayPauseApi14
	    		|| v.getId() == R.id.surface ) {
	    	if( mMediaPlayer != null )
	    	{
		    	if( mMediaPlayer.isPlaying() ){
				    mMediaPlayer.pause();
					pressPlayPause.setImageResource(R.drawable.camera_play_button);
		    	} else {
		    		mMediaPlayer.start();
					pressPlayPause.setImageResource(R.drawable.camera_pause_button);
		    	}
	    	}
	    }
    }

	@Override
	public void onPause() {
		super.onPause();
    	// Pausing keeps the position, so the user can resume with a tap after coming back.
    	if (mMediaPlayer != null
    			&& mMediaPlayer.isPlaying()) {
			mMediaPlayer.pause();
			pressPlayPause.setImageResource(R.drawable.camera_play_button);
		}
	}
	
	@Override
    public void onBackPressed() {
	    super.onBackPressed();
 
	    // Open the camera screen again
		Intent i =  new Intent(this,CameraFragment.class);
		i.putExtra("trackingvalue", false);
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(i);
		finish();
    }
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The player and its surface hold the decoder until they are released.
		if (mMediaPlayer != null) {
			mMediaPlayer.release();
			mMediaPlayer = null;
		}
		if (mSurface != null) {
			mSurface.release();
		}
	}
	
	// Handle when you rotate screen from landscape to portrait or vice versa
	@Override                              
	public void onConfigurationChanged(Configuration myConfig) {
	    super.onConfigurationChanged(myConfig);
	    
	    // Repeats the onPrepared fit for the new screen size, except the rotated portrait case
	    // stretches both axes equally and the rotated landscape case leaves Y as it was.
	    int orient = getResources().getConfiguration().orientation;
	    int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
    	int screenHeight = getWindowManager().getDefaultDisplay().getHeight();
		float screenProportion = (float) screenWidth / screenHeight;
		
	    switch(orient) {
	    	case Configuration.ORIENTATION_PORTRAIT:
	    		
	    		if (videoProportion > screenProportion) {
	    			if( !rotation ) {
	    				mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
	    			} else {
	    				mPreview.setScaleX(screenHeight / (screenWidth / videoProportion) - 1.3f);
	    				mPreview.setScaleY( 0.6f);
	    			}
	    	    } else {
	    	    	if( !rotation ){
	    	    		mPreview.setScaleX( 1 / (screenWidth / (videoProportion * screenHeight)) );
	    	    	} else {
	    	    		// Stretch video
	    	    		mPreview.setScaleY( (float) screenHeight / videoWidth );
	    	    		// Example: a 1920 px tall screen and a 1280 px wide video scale both axes
	    	    		// by 1.5.
	    	    		mPreview.setScaleX( (float) screenHeight / videoWidth );
	    	    	}
	    	    }
	    		
		        break;
		        
		    case Configuration.ORIENTATION_LANDSCAPE:
		    	
		    	if (videoProportion > screenProportion) {
		    		if( !rotation ) {
					mPreview.setScaleY(1 / (screenHeight / (screenWidth / videoProportion)));
				} else {
					mPreview.setScaleX(1 / (screenHeight / (screenWidth / videoProportion)) - 0.3f);
				}
		    	    } else {
		    	    if( !rotation ){
		    	    	mPreview.setScaleX( 1 / (screenWidth / (videoProportion * screenHeight)) );
		    	    } else {
		    	    	mPreview.setScaleY( screenWidth / (videoProportion * screenHeight) );
		    	    }
		    	    }
		    	break;
	    }
	}
	
	@Override
    public void onBufferingUpdate(MediaPlayer arg0, int percent) {
    }
	
	// Flurry and Analytics
	@Override
	protected void onStart()
	{
		super.onStart();
		// Each onStart opens an analytics session and the matching onStop closes it.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
