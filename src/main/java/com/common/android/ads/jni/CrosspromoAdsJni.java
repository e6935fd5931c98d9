/*
 * Forwards cross-promotion ad events to native code through a lazily created singleton that is its
 * own ads listener. The constructor calls nativeInit before registering itself via
 * super.setAdsListener. Each AdsListener callback maps one-to-one onto a native method and drops
 * the AdType argument.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.CrosspromoAds;
import com.common.android.ads.listener.AdsListener;

public class CrosspromoAdsJni extends CrosspromoAds implements AdsListener {

    protected CrosspromoAdsJni(Context context) {
        super(context);
        // No catch here. An UnsatisfiedLinkError from this call propagates, so the constructor
        // fails and getInstance never stores an instance.
        nativeInit();
        super.setAdsListener(this);
    }

    public static CrosspromoAds getInstance(Context context) {
        if( instance == null ){
            instance = new CrosspromoAdsJni(context);
        }
        return instance;
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnCrosspromoLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        // The error code crosses to native code as its toString text. A null code throws
        // NullPointerException here, before any native call.
        nativeOnCrosspromoFailed(adsErrorCode.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnCrosspromoExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnCrosspromoClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnCrosspromoCollapsed();
    }

    protected native void nativeInit();
    protected native void nativeOnCrosspromoLoaded();
    protected native void nativeOnCrosspromoFailed(String error);
    protected native void nativeOnCrosspromoExpanded();
    protected native void nativeOnCrosspromoClicked();
    protected native void nativeOnCrosspromoCollapsed();
}
