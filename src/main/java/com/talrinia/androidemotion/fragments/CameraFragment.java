package com.talrinia.androidemotion.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.catchoom.CatchoomARItem;
import com.catchoom.CatchoomActivity;
import com.catchoom.CatchoomCamera;
import com.catchoom.CatchoomCameraView;
import com.catchoom.CatchoomCloudRecognition;
import com.catchoom.CatchoomCloudRecognitionError;
import com.catchoom.CatchoomCloudRecognitionItem;
import com.catchoom.CatchoomImage;
import com.catchoom.CatchoomImageHandler;
import com.catchoom.CatchoomResponseHandler;
import com.catchoom.CatchoomSDK;
import com.catchoom.CatchoomTracking;
import com.catchoom.CatchoomTrackingContentVideo;
import com.talrinia.androidemotion.FullScreenVideoActivity;
import com.talrinia.androidemotion.FullScreenVideoActivityAPI14;
import com.talrinia.androidemotion.PhotoAdminActivity;
import com.talrinia.androidemotion.R;
import com.talrinia.androidemotion.SessionManagement;
import com.talrinia.androidemotion.TutorialActivity;
import com.talrinia.androidemotion.models.Emotion;
import com.talrinia.androidemotion.models.MyContentFactory;
import com.talrinia.androidemotion.models.MyItemFactory;
import com.talrinia.androidemotion.utils.MyCRSConnect;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.Timer;

/**
 * Despite its name this is an Activity. It receives cloud recognition responses, camera frames,
 * clicks and Emotion tracking state changes.
 */
public class CameraFragment extends CatchoomActivity implements
		CatchoomResponseHandler, CatchoomImageHandler, View.OnClickListener,
		Emotion.Listener {

	private final String TAG = "CameraFragment";

	private CatchoomCloudRecognition mCloudRecognition;

	private CatchoomCamera mCamera;

	/**
	 * The same token is given to setCollectionToken() and to every searchWithImage() call.
	 */
	private String mCollectionToken = "YOUR_COLLECTION_TOKEN";
	
	private ImageView imgFlip;

	private ImageView mCameraRec;

	private ImageView mSnapPhotoButton;

	private ImageView mShareButton;

	// Indicates what will happen when the user press the button:
	// scan/cancel/restart
	private int mButtonState = STATE_START;

	/**
	 * The camera button acts on mButtonState: START scans, SCANNING cancels, DONE restarts.
	 */
	private static final int STATE_START = 0;

	private static final int STATE_SCANNING = 1;

	private static final int STATE_DONE = 2;

	private ArrayList<Emotion> emotions = new ArrayList<Emotion>();

	// The object that allows us to do the 2D tracking
	// and display the emotion.
	private CatchoomTracking mCatchoomTracking;

	private boolean tracking = false;

	private boolean trackingEnabled = false;

	/**
	 * This stays true below API 14. While it is set, any toggle of the tracking button is reverted
	 * and a warning is shown.
	 */
	private boolean trackingLock = true;

	private boolean fullScreenAlreadyCalled = false;

	SessionManagement session;

	// A timer object
	Timer myTimer;

	Runnable Timer_Tick;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The camera layout is used in portrait only.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	@Override
	public void onPostCreate() {

		session = new SessionManagement(getApplicationContext());

		// With no extras, tracking starts enabled. If extras exist but lack "trackingvalue",
		// getBoolean returns false and tracking starts disabled.
		boolean didntComeFromFullScreen = true;
		// get the Intent for checking where are we coming from and if we were
		// tacking and the video not full-screen
		Bundle extras = getIntent().getExtras();
		if (extras != null)
			didntComeFromFullScreen = extras.getBoolean("trackingvalue");

		// use the inflater to put the camera and other views into the Activity
		View mainLayout = getLayoutInflater().inflate(R.layout.camera, null);

		// Set the camera view in the Activity
		CatchoomCameraView cameraView = (CatchoomCameraView) mainLayout
				.findViewById(R.id.camera_preview);

		super.setCameraView(cameraView);

		setContentView(mainLayout);

		mainLayout.setKeepScreenOn(true);

		String version = null;
		try {
			version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;

		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		TextView text = (TextView) mainLayout.findViewById(R.id.textVersion);
		Log.d("Version name", version);
		text.setText("v" + version);

		ToggleButton trackingButton = (ToggleButton) mainLayout
				.findViewById(R.id.trackingButton);

		// Tracking is only available from API 14 on
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
			if (didntComeFromFullScreen) {
				trackingButton.setChecked(true);
				trackingEnabled = true;
			} else {
				trackingButton.setChecked(false);
				trackingEnabled = false;
			}

			// The tracking toggle is unlocked only on API 14 and above.
			trackingLock = false;
		}

		trackingButton
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {

						if (trackingLock) {
							// Resetting the toggle below calls this listener again, with nothing
							// left to do.
							if (!isChecked) {
								return;
							}

							// Scanning is stopped and resumes only when the dialog's OK is
							// pressed. The dialog cannot be cancelled, so OK is the only way out.
							trackingButton.setChecked(false);

							cancel();

							new AlertDialog.Builder(CameraFragment.this)
									.setTitle(R.string.warning)
									.setMessage(R.string.androidVersionBelow)
									.setCancelable(false)
									.setPositiveButton(R.string.ok,
											new DialogInterface.OnClickListener() {

												@Override
												public void onClick(
														DialogInterface dialog,
														int which) {

													scan();

												}
											}).show();

						} else {

							// This flips the flag instead of reading isChecked. It stays in step
							// with the button only because both were given the same initial value
							// above.
							if (trackingEnabled) {
								trackingEnabled = false;
							}

							else {
								trackingEnabled = true;
							}
						}
					}
				});

		mCameraRec = (ImageView) mainLayout.findViewById(R.id.cameraEncuadre);

		imgFlip = (ImageView) mainLayout.findViewById(R.id.button_tomenuscreen);

		imgFlip.setOnClickListener(this);

		mSnapPhotoButton = (ImageView) mainLayout
				.findViewById(R.id.cameraButton);

		mSnapPhotoButton.setOnClickListener(this);

		mainLayout.findViewById(R.id.button_totutorial).setOnClickListener(
				this);

		// Initialised before the CatchoomSDK getters below and before scan(), which also calls
		// CatchoomSDK.getTracking().
		CatchoomSDK.init(getApplicationContext(), this);

		mCamera = CatchoomSDK.getCamera();

		mCamera.setImageHandler(this);

		mCloudRecognition = CatchoomSDK.getCloudRecognition();
		// Continuos search
		// Set frame recognition rate
		mCloudRecognition
				.setFinderFramerate(1.0f);

		// Custom Connection
		mCloudRecognition.setCRSConnect(new MyCRSConnect(
				getApplicationContext()));

		// Custom Item
		mCloudRecognition.setItemsFactory(new MyItemFactory());

		mCloudRecognition.setResponseHandler(this);

		mCloudRecognition.setCollectionToken(mCollectionToken);

		CatchoomARItem.setContentFactory(new MyContentFactory());

		mButtonState = STATE_START;

		// Scanning starts as soon as the activity is set up, without a button press.
		scan();
	}

	/**
	 * scan()
	 * 
	 * Method when the state of the app is on SCAN
	 * 
	 */
	private void scan() {

		// The frame animation starts
		setAnimation();

		// Begin the search
		mCloudRecognition.startFinding();

		mButtonState = STATE_SCANNING;

		// We also need the CatchoomTracking object to do the 2D
		// Tracking
		mCatchoomTracking = CatchoomSDK.getTracking();

	}

	/**
	 * cancel()
	 * 
	 * Method when the state of the app is on CANCEL
	 * 
	 */
	private void cancel() {

		Log.i("requestCompletedResponse", "STOP");
		// Stop search.
		mCloudRecognition.stopFinding();

		// Back to START, so the next camera button press scans again.
		mButtonState = STATE_START;

		// Stop animation
		mCameraRec.clearAnimation();
	}

	public void setAnimation() {

		Animation animFadein = AnimationUtils.loadAnimation(
				getApplicationContext(), R.anim.fadeinout);

		mCameraRec.startAnimation(animFadein);
	}

	@Override
	public void onStateChange(boolean beingTracked) {
		Log.d("onStateChanged called!", "State: " + beingTracked);
		// Views are only touched inside runOnUiThread. When tracking is lost, the icon resets and
		// scanning resumes on its own.
		if (beingTracked) {
			runOnUiThread(new Runnable() {
				public void run() {
					mSnapPhotoButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.camera_button_camera_on));

					mCameraRec.clearAnimation();
				}
			});

		} else {
			runOnUiThread(new Runnable() {
				public void run() {
					mSnapPhotoButton.setImageDrawable(getResources()
							.getDrawable(R.drawable.camera_button_camera));
					scan();
				}
			});
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.button_tomenuscreen:
			imgFlip.setImageDrawable(getResources().getDrawable(
					R.drawable.menu_botton_pressed));

			Intent i = new Intent(this, PhotoAdminActivity.class);

			startActivity(i);

			// Finished so this activity is not kept behind the one just started.
			finish();
			break;

		case R.id.cameraButton:

			switch (mButtonState) {
			case STATE_START:
				scan();
				break;

			case STATE_SCANNING:
				cancel();
				break;

			case STATE_DONE:
				restart();
				break;

			}

			break;

		case R.id.button_totutorial:
			Intent tutorialIntent = new Intent(this, TutorialActivity.class);

			startActivity(tutorialIntent);

			finish();
			break;

		default:
			break;
		}

	}

	@Override
	public void requestImageError(String str) {

		Log.e("Request Image Error", this.getResources().getString(R.string._catchoomrequestImageError)
				+ str);

	}

	@Override
	public void requestImageReceived(CatchoomImage image) {
		// Each frame handed over by the camera is searched in the same collection.
		mCloudRecognition.searchWithImage(mCollectionToken, image);

	}

	@Override
	public void requestFailedResponse(int requestCode,
			CatchoomCloudRecognitionError responseError) {

		Log.e(TAG,
				"Error(" + responseError.getErrorCode() + "):"
						+ responseError.getErrorMessage());
		int value = responseError.getErrorCode();

		Log.e("Request Failed Response", "Error " + value);

	}

	@Override
	public void searchCompleted(ArrayList<CatchoomCloudRecognitionItem> results) {

		// An empty result list is ignored and the finder keeps running. Otherwise only the first
		// result is used.
		if (results.size() > 0) {

			// Stop the search and cancel the camera view
			mCloudRecognition.stopFinding();
			// cancel() calls stopFinding() again and also resets the button state and stops the
			// frame animation.
			cancel();

			// These casts assume the items come from MyItemFactory as Emotion objects whose first
			// content is a video.
			final Emotion emotion = (Emotion) results.get(0);

			emotion.setContext(getApplicationContext());

			final CatchoomTrackingContentVideo video = (CatchoomTrackingContentVideo) emotion
					.getContents().get(0);

			emotion.registerListener(this);

			if (emotion.isRotate()) {
				// This 4x4 matrix is a 90-degree rotation in the x-y plane, leaving z and w
				// unchanged. The scale below then stretches x by 1.3.
				video.setRotationMatrix(new float[] { 0.0f, 1.0f, 0.0f, 0.0f,
						-1.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f, 0.0f,
						0.0f, 0.0f, 1.0f });

				video.setScale(new float[] { 1.3f, 1.0f, 1f });

				video.setWrapMode(4);

			} else {
				video.setWrapMode(1);
			}

			// If we don't want to use the full screen
			if (trackingEnabled) {

				// In tracked mode the video plays once rather than looping.
				video.mLoop = false;

				// If we have not added the emotion before, save it and add it
				// to the CatchoomTracking object
				if (!emotions.contains(emotion)) {

					// Add emotion to our saved ArrayList
					emotions.add(emotion);
					// Add emotion to CatchoomTracking object
					mCatchoomTracking.addItem(emotion);
					Log.e("MainActivity", "emotion not contained");

				}

				// StartTracking will display the emotion and start the 2D
				// Tracking.
				mCatchoomTracking.startTracking();
				Log.e("MainActivity", "StartTracking called");

			} else {
				// If we want to use the full screen:
				// The boolean fullScreenAlreadyCalled is needed to be sure that
				// we won't call the full screen multiple times
				if (!fullScreenAlreadyCalled) {
					// Set before starting the activity, so further searchCompleted() calls
					// arriving before finish() takes effect do not open it again.
					fullScreenAlreadyCalled = true;

					// depending on the Android version, the emotion will be
					// displayed in full screen by using a full screen emotion
					// Activity or another one
					Intent viewMediaIntent;
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
						viewMediaIntent = new Intent(this,
								FullScreenVideoActivityAPI14.class);

					} else {
						viewMediaIntent = new Intent(this,
								FullScreenVideoActivity.class);
					}

					// Get the emotion url to pass it to the intent
					viewMediaIntent.putExtra("videoUrl",
							emotion.getmVideoUrl());
					if (emotion.isRotate()) {
						viewMediaIntent.putExtra("rotation", true);
					} else {
						viewMediaIntent.putExtra("rotation", false);
					}

					// A new task is requested, as with the login intents in SessionManagement.
					viewMediaIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					startActivity(viewMediaIntent);

					finish();

				}
			}

		}
	}

	private void restart() {

		// Only the state and icon are reset. Scanning starts on the next button press.
		mButtonState = STATE_START;

		mSnapPhotoButton.setImageDrawable(getResources().getDrawable(
				R.drawable.camera_button_camera));
	}

	@Override
	public void connectCompleted() {
		Log.i(TAG, "Collection token is valid");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onStart() {
		super.onStart();
		// Flurry Agent reporting
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop() {
		super.onStop();

		FlurryAgent.onEndSession(this);
	}

}
