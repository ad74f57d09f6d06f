// Stand-in for the Facebook SDK's user profile (com.facebook.model), read from its JSON.
package com.facebook.model;

import org.json.JSONObject;

public class GraphUser {

    private final JSONObject mProfile;

    public GraphUser(JSONObject profile) {
        mProfile = profile;
    }

    public String getId() {
        return mProfile.optString("id", null);
    }

    public String getFirstName() {
        return mProfile.optString("first_name", null);
    }

    public String getLastName() {
        return mProfile.optString("last_name", null);
    }

    public String getBirthday() {
        return mProfile.optString("birthday", null);
    }

    public Object getProperty(String name) {
        return mProfile.opt(name);
    }
}
