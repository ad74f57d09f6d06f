/*
 * Builds a dialog where the user enters an email and, optionally, a code, then either asks the
 * server to send a code, logs in with email and code, or asks for a recovery code. A watcher on
 * the code field keeps the positive button's label and the shared login flag in step with whether
 * a code is typed, and LoginTask reads that flag to decide what to send. Both tasks post a form
 * with the shared HTTP client on a background thread and parse the reply as JSON. On the UI thread
 * they then show a toast, or on a successful login store the user id and start MainActivity. Both
 * rely on the activity captured when the dialog is created.
 */
package com.talrinia.androidemotion.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.talrinia.androidemotion.MainActivity;
import com.talrinia.androidemotion.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class LoginEmailFragment extends DialogFragment{
	private EditText email;
	private EditText code;
	private Button dialogButton;
	/**
	 * True while the code field holds text. LoginTask reads it to choose the progress message and
	 * to decide whether to add the code to the request.
	 */
	private boolean login;
	
	/**
	 * One client per dialog, shared by both tasks.
	 */
	private HttpClient mHttpClient;
	private AlertDialog alertDialog;
	/**
	 * Captured in onCreateDialog and used by the tasks' onPostExecute for toasts, preferences and
	 * starting MainActivity. The cancel button and the end of each task set it to null.
	 */
	private Activity activity;
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		activity = getActivity();
		
		// If construction fails, mHttpClient stays null, and each task's execute call then throws
		// inside its own try. That gives a null result and the messageDown toast.
		try {
			mHttpClient = new DefaultHttpClient();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	 	LayoutInflater inflater = getActivity().getLayoutInflater();
	 	// Inflated with no parent because the AlertDialog supplies the container through setView.
	 	View view = inflater.inflate(R.layout.alert_login_email, null);
	 	email = (EditText) view.findViewById(R.id.editTextEmail);
	 	code = (EditText) view.findViewById(R.id.editTextCode);
	 	
	 	code.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
			
			@Override
			public void afterTextChanged(Editable s) {
				// dialogButton is assigned only once the dialog is shown. Edits made before that
				// change neither the label nor the login flag; onShow catches up with them.
				if(dialogButton != null){
					// For example, typing "4" sets login and shows the login label, and deleting
					// it back to empty restores request_code.
					if(s.length() > 0){
						login = true;
			 			dialogButton.setText(R.string.login);
					}else{
						login = false;
			 			dialogButton.setText(R.string.request_code);
					}
				}
			}
		});
	 	
	 	
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setView(view)
			   .setPositiveButton(R.string.request_code, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   // Both fields are hidden because either may hold focus when the button
		            	   // is pressed.
		            	   InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            	   imm.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            	   imm.hideSoftInputFromWindow(code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
			        	   
		                   // Request code or log in
		                   new LoginTask().execute();
		               }
		           }).setNeutralButton(R.string.recover_code, new DialogInterface.OnClickListener() {
		               public void onClick(DialogInterface dialog, int id) {
		            	   InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            	   // Only the email field is hidden here; recovery sends only the email.
		            	   imm.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            	   
		            	   // Recover Code
		            	   new RecoverCodeTask().execute();
		               }
		           })
			   .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int id) {
					InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
		            imm.hideSoftInputFromWindow(email.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            imm.hideSoftInputFromWindow(code.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		            // Clears the shared reference, which the tasks' onPostExecute dereferences.
		            activity = null;
				} });
		
		alertDialog = builder.create();        
		
		// getButton returns the button only after the dialog is shown. This listener grabs it and
		// syncs login with any text the code field already holds.
		alertDialog.setOnShowListener(new DialogInterface.OnShowListener() {            
	        @Override
	        public void onShow(DialogInterface dialog) {
	        	dialogButton = alertDialog.getButton(AlertDialog.BUTTON_POSITIVE); 
	        	login = code.length() > 0;
	        	// Only the switch to login is needed; the button was created with the request_code
	        	// label.
	        	if(login){
	        		dialogButton.setText(R.string.login);
	        	}
	        }      
		});
		
		return alertDialog;
	}
    
    
	/**
	 * Posts the email and security token to the forgot-password endpoint and reports the outcome
	 * with a toast. Its progress dialog is tied to the activity current when the task starts.
	 */
	private class RecoverCodeTask extends AsyncTask<Void, Void, JSONObject>{
    	private ProgressDialog pd;
    	
    	protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            pd.setMessage(getString(R.string.requestingCode));
            pd.show();
        }
    	
    	@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			
			try {
				String requestCodeUrl = "https://service.example/apiMobile/v0/forgotPassword";
				
				HttpPost request = new HttpPost(requestCodeUrl);
				
				// The capacity of 2 matches the two fields added.
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		 		nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
		 		nameValuePairs.add(new BasicNameValuePair("securityToken", "SECURITY_TOKEN_PLACEHOLDER"));
		 		
		 		request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 		// Any network, HTTP or JSON parse failure lands in the catch below and leaves
		 		// result null.
		 		HttpResponse response = mHttpClient.execute(request);
		 		String jsonResponse = EntityUtils.toString(response.getEntity());
		 		
		 		result = new JSONObject(jsonResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
    	
    	@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			try {
				// A null result means the request failed or the reply was not JSON. With no
				// "error", a toast shows only if "status" is present.
				if(result == null){
					Toast.makeText(activity, R.string.messageDown, Toast.LENGTH_LONG).show();
				}else if(result.isNull("error")){
					if(!result.isNull("status")){
						Toast.makeText(activity, R.string.codeSent, Toast.LENGTH_LONG).show();
					}
				}else{
					// Error codes are compared as strings; org.json's getString also turns a
					// numeric 5 into "5". "1" maps to putEmail, "5" to pleaseRegister, and any
					// other value to incorrectMailCode.
					if(result.getString("error").equals("1")){
						Toast.makeText(activity, R.string.putEmail, Toast.LENGTH_LONG).show();
					}else if(result.getString("error").equals("5")){
						Toast.makeText(activity, R.string.pleaseRegister, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, R.string.incorrectMailCode, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			// Placed after the try, so the progress dialog closes even when reading the result
			// throws.
			pd.dismiss();
			activity = null;
		}
    }
    
    
    /**
     * Requests a code or logs in, depending on login, by posting language, email, token and
     * possibly the code. A reply with no error and a userId counts as a login; with no error and
     * no userId, it counts as a sent code.
     */
    private class LoginTask extends AsyncTask<Void, Void, JSONObject>{
    	private ProgressDialog pd;
    	
    	protected void onPreExecute() {
            super.onPreExecute();
            pd = new ProgressDialog(getActivity());
            // The message is picked from login at the moment the task starts.
            pd.setMessage(login ? getString(R.string.logging) : getString(R.string.requestingCode));
            pd.show();
        }
    	
    	@Override
		protected JSONObject doInBackground(Void... params) {
			JSONObject result = null;
			
			try {
				String loginUser = "https://service.example/apiMobile/v0/email";
		 		
				HttpPost request = new HttpPost(loginUser);
		 		
		 		// 2 is only the initial capacity; the list grows to three entries, or four with a
		 		// code.
		 		List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
		 		// Sends the device's default language code with each request.
		 		nameValuePairs.add(new BasicNameValuePair("lang", Locale.getDefault().getLanguage()));
		 		nameValuePairs.add(new BasicNameValuePair("email", email.getText().toString()));
		 		nameValuePairs.add(new BasicNameValuePair("securityToken", "SECURITY_TOKEN_PLACEHOLDER"));
		 		// login is read here on the background thread, so its value is the one at the
		 		// moment the request is built.
		 		if(login){
		 			nameValuePairs.add(new BasicNameValuePair("code", code.getText().toString()));
		 		}
		 		
		 		request.setEntity(new UrlEncodedFormEntity(nameValuePairs));
		 		HttpResponse response = mHttpClient.execute(request);
		 		String jsonResponse = EntityUtils.toString(response.getEntity());
		 		
		 		result = new JSONObject(jsonResponse);
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			return result;
		}
    	
    	@Override
		protected void onPostExecute(JSONObject result) {
			super.onPostExecute(result);
			
			try {
				// A null result means the request failed or the reply was not JSON. With no
				// "error", a present "userId" means logged in. Its absence means a code was sent.
				if(result == null){
					Toast.makeText(activity, R.string.messageDown, Toast.LENGTH_LONG).show();
				}else if(result.isNull("error")){
					if(!result.isNull("userId")){
						// Logged in
						SharedPreferences settings = activity.getSharedPreferences("EmotionAndroid", Context.MODE_PRIVATE);
					    SharedPreferences.Editor editor = settings.edit();
					    editor.putString("userId", result.getString("userId"));
					    editor.commit();
					    
					    Intent i = new Intent(activity, MainActivity.class);
		 				activity.startActivity(i);
		        		activity.finish();
					}else{
						// Code sent
						Toast.makeText(activity, R.string.codeSent, Toast.LENGTH_LONG).show();
					}
				}else{
					// "1" maps to addEmail, "4" to verifyAccount, and any other error value to
					// incorrectMailCode.
					if(result.getString("error").equals("1")){
						Toast.makeText(activity, R.string.addEmail, Toast.LENGTH_LONG).show();
					}else if(result.getString("error").equals("4")){
						Toast.makeText(activity, R.string.verifyAccount, Toast.LENGTH_LONG).show();
					}else{
						Toast.makeText(activity, R.string.incorrectMailCode, Toast.LENGTH_LONG).show();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			
			pd.dismiss();
			activity = null;
		}
    }
}
