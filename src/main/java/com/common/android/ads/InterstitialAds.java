/*
 * Wraps the interstitial provider taken from MkInterstitialAdmob as a lazily created singleton,
 * and forwards each call to it. When no provider object is held, calls do nothing and boolean
 * queries return false. getInstance(Context) must run once before the no-arg getInstance() returns
 * non-null.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.admob.MkInterstitialAdmob;

public class InterstitialAds {
    protected static InterstitialAds instance;
    protected BaseInterstitial mInterstitial;
    private Context context;

    protected InterstitialAds(Context context) {

        this.context = context;
        init();
    }

    /**
     * Logs and returns null until the context form has created the wrapper; AdsManager treats that
     * null as "not set up".
     */
    public static InterstitialAds getInstance() {
        if (instance == null) {

            Log.i("InterstitialAds",
                    "The instance is null,You should call 'InterstitialAds.getInstance(context)' to initialize frist!");
        }

        return instance;
    }

    /**
     * Creates the wrapper on the first call; later calls ignore their context.
     */
    public static InterstitialAds getInstance(Context context) {
        if (instance == null) {
            instance = new InterstitialAds(context);
        }
        return instance;
    }

    protected void init() {
        mInterstitial = MkInterstitialAdmob.getInstance(context);
    }

    public boolean isAutoShow() {
        if (mInterstitial != null) {
            return mInterstitial.isAutoShow();
        }

        return false;
    }

    /**
     * Reports the provider's loaded state; false when no provider is held.
     */
    public boolean isPreloaded() {
        if (mInterstitial != null) {
            return mInterstitial.isLoad();
        }

        return false;
    }

    /**
     * Destroys the provider but leaves both instance and mInterstitial assigned, so getInstance()
     * keeps returning this same wrapper.
     */
    public void onDestroy() {
        if (mInterstitial != null) {
            mInterstitial.onDestroy();
        }
    }

    public void preload() {
        if (mInterstitial != null) {
            mInterstitial.preload();
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {

        if (mInterstitial != null) {
            mInterstitial.setAdsAnalyticsListener(listener);
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mInterstitial != null) {
            mInterstitial.setAdsListener(listener);
        }
    }

    public void setAutoShow(boolean isAutoShow) {
        if (mInterstitial != null) {
            mInterstitial.setAutoShow(isAutoShow);
        }
    }

    public void setDebugMode(boolean isDebug) {
        if (mInterstitial != null) {
            mInterstitial.setDebug(isDebug);
        }
    }

    /**
     * Returns the provider's show() result, or false when no provider is held.
     */
    public boolean show() {
        if (mInterstitial != null) {
            return mInterstitial.show();
        }

        return false;
    }
}
