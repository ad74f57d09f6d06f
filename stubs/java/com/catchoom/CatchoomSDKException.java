// Stand-in for the recognition and AR SDK's exception (com.catchoom): an error code and a message.
package com.catchoom;

public class CatchoomSDKException extends Exception {

    public CatchoomSDKException(int errorCode, String message) {
        super(message);
    }
}
