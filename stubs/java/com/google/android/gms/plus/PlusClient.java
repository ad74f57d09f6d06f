// Stand-in for Google+ sign-in (com.google.android.gms.plus), a sign-in service that can't be had
// here. Connecting signs in the account the run gives in the system property "google.account" (a
// JSON profile: id, first_name, last_name, email, birthday, gender) and reports it on the main
// thread; with none given the connection fails the way a cancelled sign-in does.
package com.google.android.gms.plus;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class PlusClient {

    public static final String ACCOUNT_PROPERTY = "google.account";

    public interface ConnectionCallbacks {
        void onConnected(PlusClient client);

        void onConnectionFailed(PlusClient client);
    }

    private final ConnectionCallbacks mCallbacks;
    private JSONObject mAccount;

    public PlusClient(Context context, ConnectionCallbacks callbacks) {
        mCallbacks = callbacks;
    }

    public void connect() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    mAccount = new JSONObject(System.getProperty(ACCOUNT_PROPERTY, ""));
                    mCallbacks.onConnected(PlusClient.this);
                } catch (JSONException e) {
                    mCallbacks.onConnectionFailed(PlusClient.this);
                }
            }
        });
    }

    public String getAccountName() {
        return mAccount.optString("email", null);
    }

    /** The signed-in person's profile field: id, first_name, last_name, birthday or gender. */
    public String getCurrentPersonField(String field) {
        return mAccount.optString(field, null);
    }
}
