/*
 * Runs the sign-in screen: a user already marked logged in is sent straight to MainActivity,
 * otherwise four buttons offer Facebook, Google, an email-code dialog or skipping. Both social
 * paths build a UserData from the provider's profile and post it through ServerConnection with
 * this activity as the callback. done stores the session and platform flag before moving on, while
 * doneWithError only shows the server's message and leaves the user here.
 */
package com.talrinia.androidemotion;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.talrinia.androidemotion.fragments.LoginEmailFragment;
import com.talrinia.androidemotion.models.UserData;
import com.talrinia.androidemotion.utils.ServerConnection;
import com.talrinia.androidemotion.utils.TaskCallback;
import com.facebook.Request;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.flurry.android.FlurryAgent;
import com.google.android.gms.plus.PlusClient;

/**
 * Sign-in screen: email code, Facebook, Google, or skip. A social profile is posted to the backend
 * and this activity receives the answer as the TaskCallback.
 */
public class LoginActivity extends FragmentActivity implements View.OnClickListener, TaskCallback {

	private SessionManagement session;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		session = new SessionManagement(getApplicationContext());

		// A user already logged in goes straight on
		if (session.isLoggedIn()) {
			// Returns before setContentView, so no layout or click listeners are set up for a user
			// who is leaving at once.
			goToMain();
			return;
		}

		setContentView(R.layout.activity_login);

		findViewById(R.id.logInFB).setOnClickListener(this);
		findViewById(R.id.logInGoogleP).setOnClickListener(this);
		findViewById(R.id.logInEmail).setOnClickListener(this);
		findViewById(R.id.skipLoginMain).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.logInFB:
			// The true argument lets the Facebook login UI open; the callback can fire for several
			// states, and only an opened session asks for the profile.
			Session.openActiveSession(this, true, new Session.StatusCallback() {
				@Override
				public void call(Session fbSession, SessionState state, Exception exception) {
					if (state.isOpened()) {
						Request.newMeRequest(fbSession, new Request.GraphUserCallback() {
							@Override
							public void onCompleted(GraphUser user) {
								UserData userData = new UserData();
								userData.setSocial_network_id(user.getId());
								userData.setFirst_name(user.getFirstName());
								userData.setLast_name(user.getLastName());
								// Email and gender are read as raw profile properties rather than
								// typed getters, so they are cast to String.
								userData.setEmail((String) user.getProperty("email"));
								userData.setBirthday(user.getBirthday());
								userData.setGender((String) user.getProperty("gender"));
								userData.setPlatform(SessionManagement.FACEBOOK);
								new ServerConnection(LoginActivity.this).loginSocialNetwork(userData, LoginActivity.this);
							}
						}).executeAsync();
					}
				}
			});
			break;

		case R.id.logInGoogleP:
			new PlusClient(this, new PlusClient.ConnectionCallbacks() {
				@Override
				public void onConnected(PlusClient client) {
					UserData userData = new UserData();
					// The Google profile is read field by field from the connected client, with
					// the account name used as the email.
					userData.setSocial_network_id(client.getCurrentPersonField("id"));
					userData.setFirst_name(client.getCurrentPersonField("first_name"));
					userData.setLast_name(client.getCurrentPersonField("last_name"));
					userData.setEmail(client.getAccountName());
					userData.setBirthday(client.getCurrentPersonField("birthday"));
					userData.setGender(client.getCurrentPersonField("gender"));
					userData.setPlatform(SessionManagement.GOOGLE);
					new ServerConnection(LoginActivity.this).loginSocialNetwork(userData, LoginActivity.this);
				}

				@Override
				public void onConnectionFailed(PlusClient client) {
				}
			}).connect();
			break;

		case R.id.logInEmail:
			new LoginEmailFragment().show(getSupportFragmentManager(), "loginEmail");
			break;

		case R.id.skipLoginMain:
			goToMain();
			break;
		}
	}

	@Override
	public void done(UserData user) {
		// The user and the platform flag are stored before goToMain, so they are in place when the
		// next screen starts.
		session.createLoginSession(user.getEmail(), user.getFirst_name(), user.getLast_name(),
				user.getBirthday(), user.getGender(), user.getPlatform());

		// Only Facebook and Google set a flag; any other platform value is stored in the session
		// without one.
		if (SessionManagement.FACEBOOK.equals(user.getPlatform())) {
			session.setLoggedInFacebook();
		} else if (SessionManagement.GOOGLE.equals(user.getPlatform())) {
			session.setLoggedInGoogle();
		}

		goToMain();
	}

	@Override
	public void doneWithError(int code, String error) {
		// Shows the server's error text and stays on this screen, so the user can pick another way
		// to sign in.
		Toast.makeText(this, error, Toast.LENGTH_LONG).show();
	}

	@Override
	public void done() {
	}

	private void goToMain() {
		// Finishing removes the sign-in screen from the back stack, so Back from the next screen
		// does not return here.
		startActivity(new Intent(this, MainActivity.class));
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
