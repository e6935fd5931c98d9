// Stand-in for com.amazon.device.iap.model.Receipt (Amazon's in-app purchasing API, not to be had
// here): one purchase of the user, with only the members Purchase reads.
package com.amazon.device.iap.model;

public class Receipt {
    private final String mReceiptId;
    private final String mSku;
    private final boolean mCanceled;

    public Receipt(String receiptId, String sku, boolean canceled) {
        mReceiptId = receiptId;
        mSku = sku;
        mCanceled = canceled;
    }

    public String getReceiptId() {
        return mReceiptId;
    }

    public String getSku() {
        return mSku;
    }

    public boolean isCanceled() {
        return mCanceled;
    }
}
