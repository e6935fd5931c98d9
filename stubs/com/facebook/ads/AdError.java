// Stand-in for com.facebook.ads.AdError (Facebook Audience Network SDK, not to be had here): a load
// error; NO_FILL is what a request without a placement id gets.
package com.facebook.ads;

public class AdError {
    public static final AdError NO_FILL = new AdError("No Fill");

    private final String mErrorMessage;

    public AdError(String errorMessage) {
        mErrorMessage = errorMessage;
    }

    public String getErrorMessage() {
        return mErrorMessage;
    }
}
