/*
 * Told how billing setup ended; isSuccess() on the result means code OK.
 */
package com.common.android.iap;

public interface OnSetupListener {
    void onIabSetupFinished(IapResult result);
}
