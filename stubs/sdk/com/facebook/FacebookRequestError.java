package com.facebook;

/**
 * Stand-in for the outside Facebook SDK 3.x (com.facebook.FacebookRequestError), written from the
 * app's calls: the error of a stand-in Request that could not be answered.
 */
public class FacebookRequestError {

    private final String errorMessage;

    FacebookRequestError(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    @Override
    public String toString() {
        return "FacebookRequestError: " + errorMessage;
    }
}
