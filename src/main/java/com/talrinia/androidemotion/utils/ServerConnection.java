/*
 * Sends a social-network login to the server's login endpoint and reports the outcome through a
 * TaskCallback. loginSocialNetwork posts the profile fields from a UserData asynchronously. A 200
 * reply's JSON is merged with that profile into a new UserData; a 400 becomes doneWithError, and a
 * 401 returns the original user marked unverified.
 */
package com.talrinia.androidemotion.utils;

import android.app.Activity;
import android.util.Log;

import com.talrinia.androidemotion.SessionManagement;
import com.talrinia.androidemotion.models.UserData;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class ServerConnection {

	private Activity activity;
	private SessionManagement session;

	public ServerConnection(Activity activity) {
		this.activity = activity;
		session = new SessionManagement(activity.getApplicationContext());
	}
	
	/**
	 * Returns immediately; the callback runs later from the response handler, and on a 401 user_sn
	 * itself is modified.
	 */
	public void loginSocialNetwork(final UserData user_sn, final TaskCallback mCallback) {
		Log.e("LoginSocialNetwork", "Login to Social Network");
		RequestParams params = new RequestParams();
		params.put("birthday", user_sn.getBirthday());
		params.put("email", user_sn.getEmail());
		params.put("firstName", user_sn.getFirst_name());
		params.put("gender", user_sn.getGender());
		params.put("lastName", user_sn.getLast_name());
		params.put("socialNetwork", user_sn.getPlatform());
		params.put("socialNetworkIdentifier", user_sn.getSocial_network_id());
		params.put("securityToken", "YOUR_SECURITY_TOKEN");

		AsyncHttpClient client = new AsyncHttpClient();
		
		client.post("https://api.example/apiMobile/v0/login", params, new AsyncHttpResponseHandler() {

			@Override
	        public void onSuccess(int cod, String response) {
				// Any other success code, or a 200 reply that is not valid JSON, ends without
				// calling mCallback.
				if (cod == 200) {
					JSONObject jsonUser;
					try {
						jsonUser = new JSONObject(response);
						Log.e("SigIn Social Network", "Json devuelto");
						UserData tempUserData = new UserData(user_sn, jsonUser);
						
						if (tempUserData != null) {
							mCallback.done(tempUserData);
						}

					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
	        }
	        
	        @Override
	        public void onFailure(Throwable e, String response) {
	        	super.onFailure(e, response);
	        	// statusCode stays 0 for failures that carry no HTTP status, such as a network
	        	// error, and then neither branch below runs.
	        	int statusCode = 0;
	        	if ( e instanceof HttpResponseException ) {
	                HttpResponseException ex = (HttpResponseException) e;
	                statusCode = ex.getStatusCode();
	            }
	        	
	        	if ( statusCode == 400) {
	        		String message = "Some field is wrong";
		        	mCallback.doneWithError(statusCode, message);
	        	} else if ( statusCode == 401) {
	        		// The caller gets back the same profile it sent, flagged as unverified,
	        		// through the normal done path instead of doneWithError.
	        		user_sn.setVerified(false);
	        		mCallback.done(user_sn);
	        	}
	        }
		});
	}
	
	
}
