package com.talrinia.androidemotion;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.Toast;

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
import com.talrinia.androidemotion.models.Emotion;
import com.talrinia.androidemotion.models.MyItemFactory;
import com.talrinia.androidemotion.utils.MyCRSConnect;
import com.flurry.android.FlurryAgent;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Scans camera frames against a cloud collection and posts the first recognized emotion to the
 * addEmotion API. On success it finishes; on any failure it resumes scanning.
 */
public class AddNewActivity extends CatchoomActivity
		implements CatchoomResponseHandler, CatchoomImageHandler,View.OnClickListener,View.OnTouchListener 
{
	private final String TAG = "AddNew";
	
	/**
	 * Clicking the overlay or the layout flips between these two states: STATE_START starts
	 * scanning and STATE_SCANNING cancels it.
	 */
	private static final int STATE_START = 0;
	private static final int STATE_SCANNING = 1;
	
	// Helpers
	private CatchoomCamera mCamera;
	private CatchoomCloudRecognition mCloudRecognition;
	
	private ImageView mCameraRec;
	private ImageView imgBack;

	private String addEmotionURL = "https://api.example/apiMobile/v0/addEmotion"; 
	private String mCollectionToken = "YOUR_COLLECTION_TOKEN"; 
	
	private HttpClient mHttpClient;
	
	// Current state
	private int mButtonState = STATE_START;
	
	@Override
	public void onPostCreate()
	{
		View mainLayout = getLayoutInflater().inflate(R.layout.addnew, null);
		CatchoomCameraView cameraView = (CatchoomCameraView) mainLayout.findViewById(R.id.camera_addnew);
		// We must set the camera view
		super.setCameraView(cameraView);
		setContentView(mainLayout);
		
		// Keep the screen on
		mainLayout.setKeepScreenOn(true);
		
		 // When this overlay is touched it starts SDK in order to recognize objects
		mCameraRec = (ImageView) mainLayout.findViewById(R.id.cameraMarge);
		// Listen for Clicks
		mCameraRec.setOnClickListener(this);
		
		// Back button
		imgBack = (ImageView) mainLayout.findViewById(R.id.button_tophotoadmin);
		//Listan for Touch
		imgBack.setOnTouchListener(this);
		
		// Tapping anywhere on the layout also toggles scanning, not only the overlay.
		mainLayout.setOnClickListener(this);
		
		// ---------- Init Catchoom SDK --------------
		CatchoomSDK.init(getApplicationContext(),this);
        
		// Obtain the camera
		mCamera = CatchoomSDK.getCamera();
		// Frames come back through requestImageReceived, which sends each one to a cloud search.
		mCamera.setImageHandler(this);
        
        // Obtain CatchoomCloudRecognition and set this class as a response 
        // handler
        mCloudRecognition = CatchoomSDK.getCloudRecognition();
        
        // Set finder framerate
        mCloudRecognition.setFinderFramerate(1.0f);
        
        // Set protocol connection implementation
		mCloudRecognition.setCRSConnect(new MyCRSConnect(getApplicationContext()));
    
		// Set item factory
    	mCloudRecognition.setItemsFactory(new MyItemFactory());

		// Set result handler
    	mCloudRecognition.setResponseHandler(this);
                
        //Set the collection token 
		mCloudRecognition.setCollectionToken(mCollectionToken);
    	
		// Get the HTTP client
		try {
			mHttpClient = new DefaultHttpClient();
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
		
		// Start scanning
		scan();
	}
	
	// Start scanning
	private void scan()
	{
		Log.d(TAG, "Entra a Scan");
		Animation animFadein = AnimationUtils.loadAnimation(getApplicationContext(),
			      R.anim.fadeinout);
		mCameraRec.startAnimation(animFadein);
		
		// Frames keep coming at the finder framerate until cancel() calls stopFinding.
		mCloudRecognition.startFinding();
		// Set after starting so that the next click goes to cancel().
		mButtonState = STATE_SCANNING;
	}
	
	// Cancel recognizing objets
	private void cancel()
	{
		Log.d(TAG, "Cancel");
		Log.i("requestCompletedResponse", "STOP");
		mCloudRecognition.stopFinding();
		mButtonState = STATE_START;
		mCameraRec.clearAnimation();
	}
	
	// Catchoom SDK handlers
	@Override
	public void requestImageError(String error)
	{
		Log.e("Request Image Error", getResources().getString(R.string._catchoomrequestImageError) + error);
	}
	
	@Override
	public void requestImageReceived(CatchoomImage image)
	{
		// A new image is available, perform searching
		mCloudRecognition.searchWithImage(mCollectionToken, image);
	}
	
	@Override
	public void requestFailedResponse(int request, CatchoomCloudRecognitionError responseError)
	{
		Log.e(TAG, "Error(" + responseError.getErrorCode() + "):" + responseError.getErrorMessage());
		// There has been an error accessing to CRS
		int errorCode = responseError.getErrorCode();
		Log.e("Request Failed Response", "Error " + errorCode);
	}
	
	@Override
	public void connectCompleted() 
	{
		Log.i(TAG, "Collection token is valid"); // No need to tell 
	}
	
	@Override
	public void searchCompleted(ArrayList<CatchoomCloudRecognitionItem> items) 
	{ 
		Log.d("AddNewActivity", "requestCompletedResponse");
        
        // Scanning is not stopped here, so an empty result just waits for the next frame.
        if (items.size() == 0) {
        	Log.d(TAG, "Nothing found");
		} else {
	        // Stop scanning
	        cancel();
	        
	        // Only the first match is used. The cast relies on the items factory set in
	        // onPostCreate creating Emotion items.
	        Emotion emotion = (Emotion) items.get(0);
                    
	        // Add emotion -----------------------------------------
	        // Async -> añade la emocion
	        new AddEmotionTask().execute(emotion);
		}
	}
	
	// Android on click listener
	@Override
	public void onClick(View v) 
	{
		// Any other state value is ignored.
		switch (mButtonState) {
			case STATE_START: {
				scan();
				break;
			}
			case STATE_SCANNING: {
				cancel();
				break;
			}
		}
	}
	
	// Android on touch listener
	@Override
	public boolean onTouch(View v, MotionEvent event) 
	{
	    final int eventaction = event.getAction();

	    // Returning true for ACTION_DOWN is what makes ACTION_UP arrive. The activity finishes on
	    // any release, even one outside the button.
	    switch (eventaction) {
	    case MotionEvent.ACTION_DOWN:
	    	// Click
	        imgBack.setImageResource(R.drawable.cancel_icon_gris);
	        break;
	        
	    case MotionEvent.ACTION_UP:
	    	// Soltar
			imgBack.setImageResource(R.drawable.cancel_icon);
			Log.d(TAG, "Finish");
	        finish();
	        break;
	    }

	    return true;
	}
	
	/****************
	 * CRS
	 ***************/
		
	/**
	 * Async task that calls add emotion API.
	 */
	private class AddEmotionTask extends AsyncTask<Emotion, Void, JSONObject>{
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}
		
		@Override
		protected JSONObject doInBackground(Emotion... params) {
			JSONObject theFinalResponse;
			
			try{
				// Get emotion
				Emotion emotion = params[0];
				// Create post
				HttpPost request = new HttpPost(addEmotionURL);
			
				// Get user id
				String uniqueID = "";
				// With no stored id, an empty userId is still sent.
				SharedPreferences prefs = AddNewActivity.this.getSharedPreferences(
						  "EmotionAndroid", Context.MODE_PRIVATE);
				uniqueID = prefs.getString("userId", "");
				
				// New array for data to send
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
			           
				// Add values
				// Add user id
				nameValuePairs.add(new BasicNameValuePair("userId", uniqueID));
				// Add emotion id
				nameValuePairs.add(new BasicNameValuePair("eMotionId", emotion.getmEmotionId()));
				// Add security
				nameValuePairs.add(new BasicNameValuePair("securityToken", "YOUR_SECURITY_TOKEN"));
				
				// Sent as an application/x-www-form-urlencoded body.
				request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
				
				// Call API
				HttpResponse response = mHttpClient.execute(request);
				
				// Create response JSON object
				String theStringResponse = EntityUtils.toString(response.getEntity());
				theFinalResponse = new JSONObject(theStringResponse);
			} catch (Exception e) {
				// Network errors and non-JSON bodies both end up here. onPostExecute treats null
				// as "scan again".
				return null;
			}
			
			return theFinalResponse;
		}

		@Override
		protected void onPostExecute(JSONObject parameters) {
			super.onPostExecute(parameters);
			
			// Request failed, scan again
			if (parameters == null) {
				scan();
				return;
			}
			
			// Emotion was added
			if( parameters.isNull("error") ){
				Toast.makeText(getApplicationContext(), R.string.addNewSuccess,
						Toast.LENGTH_LONG).show();
				finish();
			} else {
				try {
					String errorMessage = parameters.getString("error");
					Toast.makeText(getApplicationContext(), errorMessage,
							Toast.LENGTH_LONG).show();
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				// Scan again for new items
				scan();
			}
		}
	}
	
	// Flurry and Analytics
	@Override
	protected void onStart()
	{
		super.onStart();
		// Paired with onEndSession in onStop.
		FlurryAgent.onStartSession(this, "YOUR_FLURRY_API_KEY");
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		FlurryAgent.onEndSession(this);
	}
}
