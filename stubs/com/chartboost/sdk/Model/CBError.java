// Stand-in for com.chartboost.sdk.Model.CBError (Chartboost SDK, not to be had here): the reasons an
// impression fails. NO_AD_FOUND is its no-fill error.
package com.chartboost.sdk.Model;

public class CBError {
    public enum CBImpressionError {
        INTERNAL,
        INTERNET_UNAVAILABLE,
        INVALID_RESPONSE,
        NO_AD_FOUND
    }
}
