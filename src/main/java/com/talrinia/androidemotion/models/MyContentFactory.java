/*
 * Builds tracking content for the SDK from a JSON description. Only content type 1 is accepted.
 * Its JSON gets wrap_mode set to scale_fill, and it is wrapped as a MagicFotoTrackingContentVideo.
 * Any other type throws a CatchoomSDKException with code 0.
 */
package com.talrinia.androidemotion.models;

import com.catchoom.CatchoomSDKException;
import com.catchoom.CatchoomTrackingContent;
import com.catchoom.CatchoomTrackingContentFactory;

import org.json.JSONException;
import org.json.JSONObject;

public class MyContentFactory extends CatchoomTrackingContentFactory {

    @Override
    public CatchoomTrackingContent contentFromJSONObject(JSONObject jsonObject) throws CatchoomSDKException {
        CatchoomTrackingContent result;

        int type = CatchoomTrackingContent.contentTypeFromJSON(jsonObject);

        switch (type) {
            // Video content, stretched to fill the tracked image
            case 1:
            	try {
					// The mode is written into the JSON before it goes to the constructor. A
					// failed put is only logged, and the object is still built.
					jsonObject.put("wrap_mode", "scale_fill");
				} catch (JSONException e) {
					e.printStackTrace();
				}
                result = new MagicFotoTrackingContentVideo(jsonObject);
                break;

            default:
                throw new CatchoomSDKException(
                        0,
                        "Unknown content type"
                );
        }

        return result;
    }
}
