package com.common.android.iap;

/**
 * Told the purchases a query found; inventory is null when it failed.
 */
public interface OnQueryListener {
    void onQueryInventoryFinished(IapResult result, Inventory inventory);
}
