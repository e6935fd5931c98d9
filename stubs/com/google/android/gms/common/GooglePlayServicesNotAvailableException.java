package com.google.android.gms.common;

/**
 * Stand-in for Google Play services' exception of the same name: Play services is missing on the
 * device.
 */
public class GooglePlayServicesNotAvailableException extends Exception {
    public GooglePlayServicesNotAvailableException(String message) {
        super(message);
    }
}
