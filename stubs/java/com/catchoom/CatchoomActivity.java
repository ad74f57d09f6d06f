// Stand-in for the recognition SDK's base activity (com.catchoom): onCreate hands over to
// onPostCreate(), and the camera view is kept.
package com.catchoom;

import android.app.Activity;
import android.os.Bundle;

public abstract class CatchoomActivity extends Activity {

    private CatchoomCameraView mCameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        onPostCreate();
    }

    public abstract void onPostCreate();

    public void setCameraView(CatchoomCameraView cameraView) {
        mCameraView = cameraView;
    }

    @Override
    protected void onDestroy() {
        CatchoomSDK.release(this);
        super.onDestroy();
    }
}
