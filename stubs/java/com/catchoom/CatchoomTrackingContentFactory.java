// Stand-in for the AR SDK's contents factory (com.catchoom): turns one content of an AR item into a content.
package com.catchoom;

import org.json.JSONObject;

public abstract class CatchoomTrackingContentFactory {

    public abstract CatchoomTrackingContent contentFromJSONObject(JSONObject json) throws CatchoomSDKException;
}
