package com.common.android.ads;

/**
 * Why an ad failed to load; its name is the text that Unity and Cocos2d-x receive.
 */
public enum AdsErrorCode {
    UNSPECIFIED,
    NO_FILL,
    SERVER_ERROR,
    NETWORK_TIMEOUT,
    NETWORK_NO_FILL,
    NETWORK_INVALID_STATE
}
