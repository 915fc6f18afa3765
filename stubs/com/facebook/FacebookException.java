// Stand-in for the Facebook SDK (a sign-in service): a failed sign-in.
package com.facebook;

public class FacebookException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public FacebookException(String message) {
        super(message);
    }
}
