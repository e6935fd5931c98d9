/*
 * Bridges banner ad events to native code. A lazily created singleton registers itself as the
 * banner's ads listener and forwards each load, failure, expand, click and collapse callback to a
 * matching native method. It wires itself in through the superclass setter because its own public
 * setAdsListener ignores callers.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.BannerAds;
import com.common.android.ads.listener.AdsListener;

public class BannerAdsJni extends BannerAds implements AdsListener {

    protected BannerAdsJni(Context context) {
        super(context);

        // If the native library is not linked, construction still completes and this object is
        // still registered as the listener.
        try{
            nativeInit();
        }catch (UnsatisfiedLinkError e){
            // native library not available; continue without native callbacks
        }

        super.setAdsListener(this);
    }

    /**
     * Only the first call's context is used, since that call creates the instance. Later calls
     * return the stored instance whatever context they pass.
     */
    public static BannerAds getInstance(Context context){
        if( instance == null ){
            instance = new BannerAdsJni(context);
        }
        return instance;
    }

    @Override
    public void setAdsListener(AdsListener adsListener) {
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnBannerLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        nativeOnBannerFailed(adsErrorCode.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnBannerExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnBannerClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnBannerCollapsed();
    }

    public native void nativeInit();
    public native void nativeOnBannerLoaded();
    public native void nativeOnBannerFailed(String error);
    public native void nativeOnBannerExpanded();
    public native void nativeOnBannerClicked();
    public native void nativeOnBannerCollapsed();
}
