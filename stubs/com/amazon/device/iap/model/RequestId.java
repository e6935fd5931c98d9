// Stand-in for com.amazon.device.iap.model.RequestId (Amazon's in-app purchasing API, not to be had
// here): the id of one request to PurchasingService.
package com.amazon.device.iap.model;

import java.util.UUID;

public class RequestId {
    private final String mId = UUID.randomUUID().toString();

    @Override
    public String toString() {
        return mId;
    }
}
