// Stand-in for the Facebook SDK's error for a sign-in the user cancelled (com.facebook).
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {

    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
