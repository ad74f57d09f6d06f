// Stand-in for the recognition SDK's cloud recognition (com.catchoom). It does the real work: each
// frame is searched through the CRSConnect off the main thread, a 200 answer's "results" become
// items through the items factory, and the response handler hears the outcome on the main thread.
package com.catchoom;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatchoomCloudRecognition implements CRSConnect.CRSConnectHandler {

    private static final String TAG = "CatchoomCloudRecognition";

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final CatchoomCamera mCamera;
    private CRSConnect mCRSConnect = new CRSConnect();
    private CatchoomCloudRecognitionItemFactory mItemsFactory;
    private CatchoomResponseHandler mResponseHandler;
    private float mFramerate = 1.0f;

    CatchoomCloudRecognition(CatchoomCamera camera) {
        mCamera = camera;
    }

    public void setFinderFramerate(float framerate) {
        mFramerate = framerate;
    }

    public void setCRSConnect(CRSConnect crsConnect) {
        mCRSConnect = crsConnect;
        mCRSConnect.mCrsConnectHandler = this;
    }

    public void setItemsFactory(CatchoomCloudRecognitionItemFactory itemsFactory) {
        mItemsFactory = itemsFactory;
    }

    public void setResponseHandler(CatchoomResponseHandler responseHandler) {
        mResponseHandler = responseHandler;
    }

    public void setCollectionToken(String collectionToken) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mResponseHandler.connectCompleted();
            }
        });
    }

    public void startFinding() {
        mCamera.startCapturing(mFramerate);
    }

    public void stopFinding() {
        mCamera.stopCapturing();
    }

    public void searchWithImage(final String collectionToken, CatchoomImage image) {
        final ByteArrayOutputStream picture = new ByteArrayOutputStream();
        picture.write(image.getPicture(), 0, image.getPicture().length);
        new Thread(new Runnable() {
            @Override
            public void run() {
                mCRSConnect.searchSync(collectionToken, picture);
            }
        }).start();
    }

    @Override
    public void requestCompletedResponse(int requestCode, int responseCode, JSONObject body) {
        if (responseCode != 200) {
            fail(requestCode, new CatchoomCloudRecognitionError(responseCode, body.optString("message")));
            return;
        }
        final ArrayList<CatchoomCloudRecognitionItem> items = new ArrayList<CatchoomCloudRecognitionItem>();
        try {
            JSONArray results = body.getJSONArray("results");
            for (int i = 0; i < results.length(); i++) {
                CatchoomCloudRecognitionItem item = mItemsFactory.itemFromJSONObject(results.getJSONObject(i));
                if (item != null) {
                    items.add(item);
                }
            }
        } catch (Exception e) {
            requestFailedResponse(requestCode, e);
            return;
        }
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mResponseHandler.searchCompleted(items);
            }
        });
    }

    @Override
    public void requestFailedResponse(int requestCode, Exception exception) {
        Log.w(TAG, "Search failed", exception);
        fail(requestCode, new CatchoomCloudRecognitionError(0, String.valueOf(exception.getMessage())));
    }

    private void fail(final int requestCode, final CatchoomCloudRecognitionError error) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                mResponseHandler.requestFailedResponse(requestCode, error);
            }
        });
    }
}
