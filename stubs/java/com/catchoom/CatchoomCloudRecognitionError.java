// Stand-in for the recognition SDK's search error (com.catchoom): the status code and message of a failed search.
package com.catchoom;

public class CatchoomCloudRecognitionError {

    private final int mErrorCode;
    private final String mErrorMessage;

    CatchoomCloudRecognitionError(int errorCode, String errorMessage) {
        mErrorCode = errorCode;
        mErrorMessage = errorMessage;
    }

    public int getErrorCode() {
        return mErrorCode;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
