// Stand-in for the recognition SDK's items factory (com.catchoom): turns one search result into an item.
package com.catchoom;

import org.json.JSONObject;

public abstract class CatchoomCloudRecognitionItemFactory {

    public abstract CatchoomCloudRecognitionItem itemFromJSONObject(JSONObject json) throws CatchoomSDKException;
}
