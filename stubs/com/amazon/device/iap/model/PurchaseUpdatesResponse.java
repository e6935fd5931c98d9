// Stand-in for com.amazon.device.iap.model.PurchaseUpdatesResponse (Amazon's in-app purchasing API,
// not to be had here): the answer to PurchasingService.getPurchaseUpdates(reset).
package com.amazon.device.iap.model;

import java.util.List;

public class PurchaseUpdatesResponse {
    public enum RequestStatus {
        SUCCESSFUL,
        FAILED,
        NOT_SUPPORTED
    }

    private final RequestStatus mRequestStatus;
    private final List<Receipt> mReceipts;
    private final boolean mHasMore;

    public PurchaseUpdatesResponse(RequestStatus requestStatus, List<Receipt> receipts,
                                   boolean hasMore) {
        mRequestStatus = requestStatus;
        mReceipts = receipts;
        mHasMore = hasMore;
    }

    public RequestStatus getRequestStatus() {
        return mRequestStatus;
    }

    public List<Receipt> getReceipts() {
        return mReceipts;
    }

    /** Whether more receipts follow in a further answer. */
    public boolean hasMore() {
        return mHasMore;
    }
}
