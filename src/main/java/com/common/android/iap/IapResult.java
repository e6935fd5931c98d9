package com.common.android.iap;

/**
 * The outcome of a billing call: a ResponseCode and its message.
 */
public class IapResult {
    private int mResponse;
    private String mMessage;

    public IapResult(int response, String message) {
        mResponse = response;
        mMessage = message != null ? message : ResponseCode.getMessage(response);
    }

    /** The result with the message that ResponseCode gives the response. */
    public IapResult(int response) {
        this(response, null);
    }

    public int getResponse() {
        return mResponse;
    }

    public String getMessage() {
        return mMessage;
    }

    public boolean isSuccess() {
        return mResponse == ResponseCode.OK;
    }

    @Override
    public String toString() {
        return "IapResult: " + mMessage + " (" + mResponse + ")";
    }
}
