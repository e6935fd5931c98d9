/*
 * Told how consuming a purchase ended, with that purchase and its result.
 */
package com.common.android.iap;

public interface OnConsumeListener {
    void onConsumeFinished(PurchaseBean info, IapResult result);
}
