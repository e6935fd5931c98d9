// Stand-in for com.google.android.gms.ads.AdListener (AdMob SDK, not to be had here): no-op
// callbacks that an ad's user overrides.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdLoaded() {
    }

    public void onAdOpened() {
    }
}
