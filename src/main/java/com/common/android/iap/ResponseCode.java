/*
 * Looks messages up in an array indexed by code, so each constant's value must equal the position
 * of its message.
 */
package com.common.android.iap;

/**
 * Purchase response codes and their messages, one table for IapHelper and SSCIAPHelper.
 * 0 to 8 are the store's own codes; the others are given by this library.
 */
public class ResponseCode {
    public static final int OK = 0;
    public static final int USER_CANCELED = 1;
    public static final int SERVICE_UNAVAILABLE = 2;
    public static final int BILLING_UNAVAILABLE = 3;
    public static final int ITEM_UNAVAILABLE = 4;
    public static final int DEVELOPER_ERROR = 5;
    public static final int ERROR = 6;
    public static final int ITEM_ALREADY_OWNED = 7;
    public static final int ITEM_NOT_OWNED = 8;
    public static final int VERIFICATION_FAILED = 9;
    public static final int NO_NETWORK = 10;
    public static final int BILLING_NOT_SETUP = 11;

    /**
     * Entry n is the message for code n, e.g. 9 gives "Signature verification failed"; a new code
     * needs its message at that index.
     */
    private static final String[] MESSAGES = {
            "OK",
            "User cancelled",
            "Service unavailable",
            "Billing unavailable",
            "Item unavailable",
            "Developer error",
            "Error",
            "Item already owned",
            "Item not owned",
            "Signature verification failed",
            "No network",
            "Billing not set up"
    };

    public static String getMessage(int code) {
        // Codes outside 0 to 11, negatives included, get a built message, e.g. -1 gives "Unknown
        // response -1".
        if (code >= 0 && code < MESSAGES.length) {
            return MESSAGES[code];
        }
        return "Unknown response " + code;
    }
}
