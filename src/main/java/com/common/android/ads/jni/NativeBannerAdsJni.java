/*
 * Passes native-banner ad events to native code through a lazily created singleton registered as
 * the ads listener. Construction calls nativeInit, then super.setAdsListener(this). Each of the
 * five AdsListener callbacks calls one native method and discards the AdType.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeBannerAds;
import com.common.android.ads.listener.AdsListener;

public class NativeBannerAdsJni extends NativeBannerAds implements AdsListener {

    protected NativeBannerAdsJni(Context context) {
        super(context);

        // An UnsatisfiedLinkError from a missing native library is not caught here and aborts
        // construction.
        nativeInit();
        super.setAdsListener(this);
    }

    /**
     * Later calls ignore their context argument and return the instance built by the first call.
     */
    public static NativeBannerAds getInstance(Context context){
        if( instance == null ){
            instance = new NativeBannerAdsJni(context);
        }
        return instance;
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnNativeAdsLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        // Only the error code's toString text reaches native code, and a null code throws
        // NullPointerException.
        nativeOnNativeAdsFailed(adsErrorCode.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnNativeAdsExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnNativeAdsClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnNativeAdsCollapsed();
    }

    public native void nativeInit();
    public native void nativeOnNativeAdsLoaded();
    public native void nativeOnNativeAdsFailed(String error);
    public native void nativeOnNativeAdsExpanded();
    public native void nativeOnNativeAdsClicked();
    public native void nativeOnNativeAdsCollapsed();
}
