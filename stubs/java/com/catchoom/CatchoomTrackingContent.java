// Stand-in for the AR SDK's content (com.catchoom): what an AR item shows while it is tracked.
package com.catchoom;

import org.json.JSONObject;

public abstract class CatchoomTrackingContent {

    /** 1 for a video, 0 for any other type. */
    public static int contentTypeFromJSON(JSONObject json) {
        return json.optString("type").equals("video") ? 1 : 0;
    }

    protected abstract void trackingStarted();

    protected abstract void trackingLost();
}
