package com.common.android.iap;

/**
 * Told how a purchase ended; info is null when it failed before the store answered.
 */
public interface OnPurchaseListener {
    void onIabPurchaseFinished(IapResult result, PurchaseBean info);
}
