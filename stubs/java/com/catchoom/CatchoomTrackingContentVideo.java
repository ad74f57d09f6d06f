// Stand-in for the AR SDK's video content (com.catchoom). It keeps the video's settings and its
// playing state; the renderer that would draw it over the photo can't be had here.
package com.catchoom;

import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CatchoomTrackingContentVideo extends CatchoomTrackingContent {

    private static final List<String> WRAP_MODES = Arrays.asList(
            "original", "scale_fill", "scale_fit", "scale_fit_width", "scale_fit_height");

    protected String mVideoUri;
    public boolean mLoop;
    private int mWrapMode;
    private float[] mRotationMatrix;
    private float[] mScale;
    private boolean mPlaying;

    public CatchoomTrackingContentVideo(JSONObject json) throws CatchoomSDKException {
        mVideoUri = json.optString("video_url");
        if (mVideoUri.length() == 0) {
            throw new CatchoomSDKException(0, "A video content needs a video_url");
        }
        mLoop = json.optBoolean("loop", true);
        mWrapMode = Math.max(0, WRAP_MODES.indexOf(json.optString("wrap_mode")));
        mRotationMatrix = floats(json.optJSONArray("rotation"), new float[] {
                1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1 });
        mScale = floats(json.optJSONArray("scale"), new float[] { 1, 1, 1 });
    }

    private static float[] floats(JSONArray array, float[] defaults) {
        for (int i = 0; array != null && i < defaults.length; i++) {
            defaults[i] = (float) array.optDouble(i, defaults[i]);
        }
        return defaults;
    }

    public void setRotationMatrix(float[] rotationMatrix) {
        mRotationMatrix = rotationMatrix;
    }

    public void setScale(float[] scale) {
        mScale = scale;
    }

    public void setWrapMode(int wrapMode) {
        mWrapMode = wrapMode;
    }

    public void play() {
        mPlaying = true;
    }

    public void pause() {
        mPlaying = false;
    }

    public void stop() {
        mPlaying = false;
    }

    /** The video plays while its photo is tracked. */
    @Override
    protected void trackingStarted() {
        play();
    }

    @Override
    protected void trackingLost() {
        pause();
    }

    /** The end of the video; nothing plays it here, so nothing reaches this. */
    protected void playbackFinished() {
    }
}
