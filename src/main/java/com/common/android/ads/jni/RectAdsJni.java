/*
 * Forwards rectangle ad events to native code. A lazily created singleton, kept in the inherited
 * bannerInstance field, registers itself as the ads listener. Each generic AdsListener callback
 * delegates to the matching RectAdsListener method, which makes the native call. Events arriving
 * through either interface therefore reach the native side by the same path, once per callback.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RectAds;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.RectAdsListener;

public class RectAdsJni extends RectAds implements RectAdsListener, AdsListener {

    protected RectAdsJni(Context context) {
        super(context);
        nativeInit();
        super.setAdsListener(this);
    }

    public static RectAds getInstance(Context context){
        if( bannerInstance == null ){
            bannerInstance = new RectAdsJni(context);
        }
        return bannerInstance;
    }

    /**
     * Ignores its argument, so the bridge set in the constructor stays in place.
     */
    @Override
    public void setAdsListener(AdsListener adsListener) {
    }

    @Override
    public void onRectLoaded() {
        nativeOnRectLoaded();
    }

    @Override
    public void onRectFailed(AdsErrorCode adsErrorCode) {
        nativeOnRectFailed(adsErrorCode.toString());
    }

    @Override
    public void onRectExpanded() {
        nativeOnRectExpanded();
    }

    @Override
    public void onRectClicked() {
        nativeOnRectClicked();
    }

    @Override
    public void onRectCollapsed() {
        nativeOnRectCollapsed();
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        onRectLoaded();
    }

    /**
     * The AdType is dropped. A null error code throws NullPointerException one step later, in
     * onRectFailed, when toString is called on it.
     */
    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        onRectFailed(adsErrorCode);
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        onRectExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        onRectClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        onRectCollapsed();
    }

    public native void nativeInit();
    public native void nativeOnRectLoaded();
    public native void nativeOnRectFailed(String error);
    public native void nativeOnRectExpanded();
    public native void nativeOnRectClicked();
    public native void nativeOnRectCollapsed();
}
