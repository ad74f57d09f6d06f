// Stand-in for the Facebook SDK's login session (com.facebook), a sign-in service that can't be had
// here. Opening signs in the account the run gives in the system property "facebook.account" (a
// JSON profile: id, first_name, last_name, email, birthday, gender); with none given it fails the
// way a cancelled sign-in does.
package com.facebook;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

public class Session {

    public static final String ACCOUNT_PROPERTY = "facebook.account";

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    private final JSONObject mAccount;

    private Session(JSONObject account) {
        mAccount = account;
    }

    JSONObject getAccount() {
        return mAccount;
    }

    public static Session openActiveSession(Activity activity, boolean allowLoginUI, StatusCallback callback) {
        JSONObject account = null;
        try {
            account = new JSONObject(System.getProperty(ACCOUNT_PROPERTY, ""));
        } catch (JSONException e) {
            // No account: the sign-in is cancelled below.
        }
        Session session = new Session(account);
        if (account == null) {
            callback.call(session, SessionState.CLOSED_LOGIN_FAILED,
                    new FacebookOperationCanceledException("Log in attempt cancelled"));
        } else {
            callback.call(session, SessionState.OPENED, null);
        }
        return session;
    }
}
