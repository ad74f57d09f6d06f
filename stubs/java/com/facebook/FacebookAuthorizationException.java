// Stand-in for the Facebook SDK's error for a refused permission (com.facebook).
package com.facebook;

public class FacebookAuthorizationException extends FacebookException {

    public FacebookAuthorizationException(String message) {
        super(message);
    }
}
