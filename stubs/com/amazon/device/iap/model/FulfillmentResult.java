// Stand-in for com.amazon.device.iap.model.FulfillmentResult (Amazon's in-app purchasing API, not to
// be had here): whether the app delivered what a receipt paid for.
package com.amazon.device.iap.model;

public enum FulfillmentResult {
    FULFILLED,
    UNAVAILABLE
}
