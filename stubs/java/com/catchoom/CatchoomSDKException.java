// Stand-in for the recognition and AR SDK's exception (com.catchoom): an error code and a message.
package com.catchoom;

public class CatchoomSDKException extends Exception {

    private final int mErrorCode;

    public CatchoomSDKException(int errorCode, String message) {
        super(message);
        mErrorCode = errorCode;
    }

    public int getErrorCode() {
        return mErrorCode;
    }
}
