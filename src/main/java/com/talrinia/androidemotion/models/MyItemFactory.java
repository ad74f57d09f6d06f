/*
 * Maps each cloud recognition result to an item by type. Type 1 becomes an Emotion and type 0 a
 * base recognition item. Any other type yields null rather than an exception, so callers must
 * handle a null item.
 */
package com.talrinia.androidemotion.models;

import com.catchoom.CatchoomCloudRecognitionItem;
import com.catchoom.CatchoomCloudRecognitionItemFactory;
import com.catchoom.CatchoomSDKException;

import org.json.JSONObject;

public class MyItemFactory extends CatchoomCloudRecognitionItemFactory {

    @Override
    public CatchoomCloudRecognitionItem itemFromJSONObject(JSONObject jsonObject) throws CatchoomSDKException {
        CatchoomCloudRecognitionItem item;
        int itemType = CatchoomCloudRecognitionItem.getItemTypeFromJSONObject(jsonObject);

        switch(itemType){
            // AR item
            case 1:
                item = new Emotion(jsonObject);
                break;

            case 0:
                item = new CatchoomCloudRecognitionItem(jsonObject);
                break;
                
            default:
                // Unlike MyContentFactory, an unknown type does not throw here.
                item = null;
                break;

        }

        return item;
    }
}
