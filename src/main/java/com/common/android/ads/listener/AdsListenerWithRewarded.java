package com.common.android.ads.listener;

/**
 * An AdsListener that also hears the reward of a rewarded ad.
 */
public interface AdsListenerWithRewarded extends AdsListener {
    void onRewarded(String itemName, int amount, boolean isSkipped);
}
