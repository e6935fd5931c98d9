package com.google.android.gms.common.api;

/**
 * Stand-in for Google Play services' Status (the outcome of a call to a Play service), with only
 * the members the library calls: a status code where 0 is success.
 */
public class Status {
    public static final int SUCCESS = 0;
    public static final int ERROR = 13;

    private final int statusCode;

    public Status(int statusCode) {
        this.statusCode = statusCode;
    }

    public boolean isSuccess() {
        return statusCode == SUCCESS;
    }
}
