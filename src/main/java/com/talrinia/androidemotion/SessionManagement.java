package com.talrinia.androidemotion;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Pair;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Holds login state, user details, the saved URL list and the tracking flag in the single
 * preferences file PREF_NAME. Every setter commits straight away.
 */
public class SessionManagement {
	// Shared Preferences
	SharedPreferences pref;

	// Editor for Shared preferences
	SharedPreferences.Editor editor;

	// Context
	Context _context;

	// Shared pref mode
	int PRIVATE_MODE = 0;

	// Sharedpref file name
	public static final String PREF_NAME = "EmotionAndroid";

	// All Shared Preferences Keys
	private static final String IS_LOGIN = "IsLoggedIn";

	/**
	 * The provider flags are set separately from IS_LOGIN and are removed only by logoutUser().
	 */
	private static final String LOGIN_FACEBOOK = "LoggedInFacebook";

	private static final String LOGIN_GOOGLE = "LoggedInGoogle";

	private static final String KEY_LIST = "UrlAndDateList";

	private static final String KEY_TRACK = "Tracking";

	// Keys for user info
	public static final String KEY_EMAIL = "email";

	public static final String KEY_FIRSTNAME = "firstname";

	public static final String KEY_LASTNAME = "lastname";

	public static final String KEY_BIRTHDAY = "birthday";

	public static final String KEY_GENDER = "gender";

	public static final String KEY_PLATFORM = "platform";
	
	public static final String KEY_GOOGLEPLUS = "GooglePlus";
	
	public static final String KEY_FACEBOOK = "Facebook";

	public static final String GOOGLE = "google";

	public static final String FACEBOOK = "facebook";

	// Info in login
	public static final String CODE = "code";

	public static final String EMAIL = "email";

	public static final String FIRSTNAME = "firstName";

	public static final String LASTNAME = "lastName";

	public static final String BIRTHDAY = "birthday";

	public static final String GENDER = "gender";

	public static final String LANG = "lang";

	public static final String SOCIAL_NETWORK = "socialNetwork";

	public static final String SOCIAL_NETWORK_ID = "socialNetworkIdentifier";

	public static final String MALE = "male";

	public static final String FEMALE = "female";

	// Info in server response
	public static final String SECURITY_TOKEN = "securityToken";

	public static final String USER_ID = "userId";

	// URLs useful for read and write in the server
	public static final String url_base = "https://emotions.example/";
	public static final String url_login = url_base
			+ "apiMobile/v0/login";
	public static final String url_recognize = url_base
			+ "apiMobile/v0/recognizeImage";

	// Constructor
	@SuppressLint("CommitPrefEdits")
	public SessionManagement(Context context) {
		this._context = context;
		pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
		// One editor is shared by all methods. Because every write path commits, a put never waits
		// for another method's commit.
		editor = pref.edit();
	}

	/**
	 * Create login session
	 * */
	public void createLoginSession(String email, String firstname,
			String lastname, String birthday, String gender, String platform) {
		editor.putBoolean(IS_LOGIN, true);

		editor.putString(KEY_EMAIL, email);

		editor.putString(KEY_FIRSTNAME, firstname);

		editor.putString(KEY_LASTNAME, lastname);

		// Storing birthday in pref
		editor.putString(KEY_BIRTHDAY, birthday);

		// Storing gender in pref
		editor.putString(KEY_GENDER, gender);
		
		// Storing platform in pref
		editor.putString(KEY_PLATFORM, platform);

		// commit changes
		editor.commit();
	}

	/**
	 * Get stored session data
	 * */
	public HashMap<String, String> getUserDetails() {
		HashMap<String, String> user = new HashMap<String, String>();
		// user email
		user.put(KEY_EMAIL, pref.getString(KEY_EMAIL, null));

		// user name
		user.put(KEY_FIRSTNAME, pref.getString(KEY_FIRSTNAME, null));

		user.put(KEY_LASTNAME, pref.getString(KEY_LASTNAME, null));

		user.put(KEY_BIRTHDAY, pref.getString(KEY_BIRTHDAY, null));

		user.put(KEY_GENDER, pref.getString(KEY_GENDER, null));
		
		user.put(KEY_PLATFORM, pref.getString(KEY_PLATFORM, null));

		// return user
		return user;
	}

	/**
	 * Check login method will check user login status. If false it will
	 * redirect user to login page, else it does nothing
	 * */
	public void checkLogin() {
		// Check login status
		if (!this.isLoggedIn()) {
			// user is not logged in redirect him to Login Activity
			Intent i = new Intent(_context, LoginActivity.class);
			// Closing all the Activities
			i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

			// Add new Flag to start new Activity
			i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

			// Staring Login Activity
			_context.startActivity(i);
		}

	}

	/**
	 * Clear session details
	 * */
	public void logoutUser() {
		// Clearing all data from Shared Preferences
		editor.clear();
		// This clears every key in the file, not only the login data. After logout, the URL list
		// is back to its one-entry default and isTracking() is false.
		editor.commit();

		// After logout redirect user to Login Activity
		Intent i = new Intent(_context, LoginActivity.class);
		// Closing all the Activities
		i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		// Add new Flag to start new Activity
		i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

		// Staring Login Activity
		_context.startActivity(i);
	}

	/**
	 * Quick check for login
	 * **/
	// Get Login State
	public boolean isLoggedIn() {
		// A missing key reads as false, so a fresh install or a cleared file counts as logged out.
		return pref.getBoolean(IS_LOGIN, false);
	}

	/**
	 * Mark the session as logged in with Facebook
	 * */

	public void setLoggedInFacebook() {

		editor.putBoolean(LOGIN_FACEBOOK, true);

		// commit changes
		editor.commit();
	}

	/**
	 * Mark the session as logged in with Google
	 * */
	public void setLoggedInGoogle() {

		editor.putBoolean(LOGIN_GOOGLE, true);

		// commit changes
		editor.commit();
	}

	/**
	 * Quick check for login Facebook **
	 */
	// Get Login State
	public boolean isLoggedInFacebook() {
		return pref.getBoolean(LOGIN_FACEBOOK, false);
	}

	/**
	 * Quick check for login Google **
	 */
	// Get Login State
	public boolean isLoggedInGoogle() {
		return pref.getBoolean(LOGIN_GOOGLE, false);
	}

	/**
	 * Store the URL and date in Pref
	 **/

	public void storeUrlList(List<Pair<String, String>> list) {

		Gson gson = new Gson();

		String json = gson.toJson(list);

		editor.putString(KEY_LIST, json);

		// commit changes
		editor.commit();

	}

	/**
	 * Add new elements to the url list in Pref
	 **/
	public void addToUrlList(String url, String timeDate) {

		boolean found = false;

		List<Pair<String, String>> list = getUrlList();

		// Only the URL (first) is compared, so the same URL with a different date is still a
		// duplicate. The loop stops at the first match.
		for (int i = 0; i < list.size() && !found; i++) {
			if (list.get(i).first.equals(url)) {
				found = true;
			}
		}

		if (!found) {
			Pair<String, String> p = new Pair<String, String>(url, timeDate);

			list.add(p);

			// The whole list is serialized and rewritten on every add. On a file with no list yet,
			// the first add stores two entries: the default pair and the new one.
			storeUrlList(list);

		} else
		Toast.makeText(_context, "This photo is already saved", Toast.LENGTH_LONG).show();

	}

	/**
	 * get the stored list
	 **/
	public List<Pair<String, String>> getUrlList() {

		// This is in order to get the type for the gson deserialization
		Type type = new TypeToken<ArrayList<Pair<String, String>>>() {
		}.getType();

		// The sentinel default tells "never stored" apart from a stored list. Any stored value,
		// even an empty JSON array, skips the default entry below.
		String json = pref.getString(KEY_LIST, "IsEmpty,..");

		ArrayList<Pair<String, String>> inpList;

		if (json.contentEquals("IsEmpty,..")) {

			inpList = new ArrayList<Pair<String, String>>();

			// Sets the default image the first time when the user opens the
			// app
			Pair<String, String> p = new Pair<String, String>("drawable://" + R.drawable.addnew_button, null);

			inpList.add(p);

		} else {
			Gson gson = new Gson();

			// The TypeToken keeps the full generic type, which Gson needs to rebuild Pair<String,
			// String> elements instead of raw maps.
			inpList = gson.fromJson(json, type);
		}

		return inpList;

	}

	public void setTrackingStarted() {
		editor.putBoolean(KEY_TRACK, true);

		// commit changes
		editor.commit();
	}

	public void setTrackingEnded() {
		editor.putBoolean(KEY_TRACK, false);

		// commit changes
		editor.commit();
	}

	public boolean isTracking() {
		// A missing key reads as false, which is also the state after logoutUser().
		return pref.getBoolean(KEY_TRACK, false);
	}

}
