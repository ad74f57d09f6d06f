// Stand-in for the recognition SDK's camera frame (com.catchoom): the JPEG bytes of one frame.
package com.catchoom;

public class CatchoomImage {

    private final byte[] mPicture;

    CatchoomImage(byte[] picture) {
        mPicture = picture;
    }

    byte[] getPicture() {
        return mPicture;
    }
}
