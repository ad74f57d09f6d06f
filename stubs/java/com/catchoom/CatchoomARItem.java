// Stand-in for the AR SDK's item (com.catchoom): its "contents" are built by the contents factory
// and hear when tracking starts and is lost.
package com.catchoom;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CatchoomARItem extends CatchoomCloudRecognitionItem {

    private static CatchoomTrackingContentFactory sContentFactory = new CatchoomTrackingContentFactory() {
        @Override
        public CatchoomTrackingContent contentFromJSONObject(JSONObject json) throws CatchoomSDKException {
            return new CatchoomTrackingContentVideo(json);
        }
    };

    private final ArrayList<CatchoomTrackingContent> mContents = new ArrayList<CatchoomTrackingContent>();

    public CatchoomARItem(JSONObject json) throws CatchoomSDKException {
        super(json);
        JSONArray contents = json.optJSONArray("contents");
        try {
            for (int i = 0; contents != null && i < contents.length(); i++) {
                mContents.add(sContentFactory.contentFromJSONObject(contents.getJSONObject(i)));
            }
        } catch (JSONException e) {
            throw new CatchoomSDKException(0, e.getMessage());
        }
    }

    public static void setContentFactory(CatchoomTrackingContentFactory contentFactory) {
        sContentFactory = contentFactory;
    }

    public ArrayList<CatchoomTrackingContent> getContents() {
        return mContents;
    }

    public void trackingStarted() {
        for (CatchoomTrackingContent content : mContents) {
            content.trackingStarted();
        }
    }

    public void trackingLost() {
        for (CatchoomTrackingContent content : mContents) {
            content.trackingLost();
        }
    }
}
