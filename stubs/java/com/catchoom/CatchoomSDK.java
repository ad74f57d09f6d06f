// Stand-in for the recognition and AR SDK's entry point (com.catchoom): init ties a camera, a cloud
// recognition and a tracking to the activity, and the getters hand them out.
package com.catchoom;

import android.content.Context;

public class CatchoomSDK {

    private static CatchoomActivity sActivity;
    private static CatchoomCamera sCamera;
    private static CatchoomCloudRecognition sCloudRecognition;
    private static CatchoomTracking sTracking;

    public static void init(Context context, CatchoomActivity activity) {
        sActivity = activity;
        sCamera = new CatchoomCamera();
        sCloudRecognition = new CatchoomCloudRecognition(sCamera);
        sTracking = new CatchoomTracking();
    }

    public static CatchoomCamera getCamera() {
        return sCamera;
    }

    public static CatchoomCloudRecognition getCloudRecognition() {
        return sCloudRecognition;
    }

    public static CatchoomTracking getTracking() {
        return sTracking;
    }

    /** The camera stops when the activity it was tied to goes away. */
    static void release(CatchoomActivity activity) {
        if (sActivity == activity) {
            sCamera.stopCapturing();
        }
    }
}
