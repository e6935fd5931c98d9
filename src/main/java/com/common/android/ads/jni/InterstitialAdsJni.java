/*
 * Relays interstitial ad events to native code. A lazily created singleton acts as the
 * interstitial's ads listener and passes each callback to the matching native method without the
 * AdType.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.InterstitialAds;
import com.common.android.ads.listener.AdsListener;

public class InterstitialAdsJni extends InterstitialAds implements AdsListener{

    protected InterstitialAdsJni(Context context) {
        super(context);
        nativeInit();
        // Registers through the superclass setter because this class's own setAdsListener discards
        // its argument.
        super.setAdsListener(this);
    }

    /**
     * The context matters only on the first call, which creates the instance. Afterwards the
     * stored instance is returned.
     */
    public static InterstitialAds getInstance(Context context) {
        if( instance == null ){
            instance = new InterstitialAdsJni(context);
        }
        return instance;
    }

    /**
     * Ignores the argument, so callers cannot replace this bridge as the listener after
     * construction.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnInterstitialLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        nativeOnInterstitialFailed(adsErrorCode.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnInterstitialExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnInterstitialClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnInterstitialCollapsed();
    }

    protected native void nativeInit();
    protected native void nativeOnInterstitialLoaded();
    protected native void nativeOnInterstitialFailed(String error);
    protected native void nativeOnInterstitialExpanded();
    protected native void nativeOnInterstitialClicked();
    protected native void nativeOnInterstitialCollapsed();
}
