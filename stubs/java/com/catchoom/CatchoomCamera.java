// Stand-in for the recognition SDK's camera (com.catchoom), a device that can't be had here. While
// capturing it hands its image handler one frame each 1/framerate seconds: the JPEG file named by
// the system property "catchoom.camera.picture", the picture the run puts in front of the camera.
// With no picture there, the handler hears requestImageError.
package com.catchoom;

import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;

public class CatchoomCamera {

    public static final String PICTURE_PROPERTY = "catchoom.camera.picture";

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private CatchoomImageHandler mImageHandler;
    private long mFramePeriodMillis = 1000;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            String path = System.getProperty(PICTURE_PROPERTY);
            try {
                if (path == null) {
                    throw new IOException("Nothing is in front of the camera");
                }
                byte[] picture = Files.readAllBytes(new File(path).toPath());
                mImageHandler.requestImageReceived(new CatchoomImage(picture));
            } catch (IOException e) {
                mImageHandler.requestImageError(e.getMessage());
            }
            mHandler.postDelayed(this, mFramePeriodMillis);
        }
    };

    public void setImageHandler(CatchoomImageHandler imageHandler) {
        mImageHandler = imageHandler;
    }

    void startCapturing(float framerate) {
        stopCapturing();
        mFramePeriodMillis = (long) (1000 / framerate);
        mHandler.postDelayed(mFrame, mFramePeriodMillis);
    }

    void stopCapturing() {
        mHandler.removeCallbacks(mFrame);
    }
}
