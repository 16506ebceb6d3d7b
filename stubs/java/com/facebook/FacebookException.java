// Stand-in for the Facebook SDK (no Facebook server): the SDK's runtime exception.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException() {
    }

    public FacebookException(String message) {
        super(message);
    }
}
