// Stand-in for the recognition SDK's search result (com.catchoom): it keeps its JSON, whose "type"
// is "ar" for an AR item and "ir" for a plain one.
package com.catchoom;

import org.json.JSONObject;

public class CatchoomCloudRecognitionItem {

    protected final JSONObject mJSON;

    public CatchoomCloudRecognitionItem(JSONObject json) throws CatchoomSDKException {
        mJSON = json;
    }

    /** 1 for an AR item, 0 for a plain one, -1 for any other type. */
    public static int getItemTypeFromJSONObject(JSONObject json) {
        String type = json.optString("type");
        if (type.equals("ar")) {
            return 1;
        }
        return type.equals("ir") ? 0 : -1;
    }
}
