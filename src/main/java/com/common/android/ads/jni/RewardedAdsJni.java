/*
 * Relays rewarded-video events to native code through a lazily created singleton, stored in the
 * inherited _instance field, that is its own AdsListenerWithRewarded. Each of the five common
 * callbacks calls one native method. onRewarded passes the reward type, amount and skip flag
 * through unchanged.
 */
package com.common.android.ads.jni;

import android.content.Context;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.RewardedAds;
import com.common.android.ads.listener.AdsListenerWithRewarded;

public class RewardedAdsJni extends RewardedAds implements AdsListenerWithRewarded{

    protected RewardedAdsJni(Context context) {
        super(context);
        nativeInit();
        super.setAdsListener(this);
    }

    public static RewardedAds getInstance(Context context) {
        if( _instance == null ){
            _instance = new RewardedAdsJni(context);
        }
        return _instance;
    }

    @Override
    public void onAdsLoaded(AdType adType) {
        nativeOnRewardedLoaded();
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {
        // The error code is sent as its toString text. A null code throws NullPointerException
        // before the native call.
        nativeOnRewardedFailed(adsErrorCode.toString());
    }

    @Override
    public void onAdsExpanded(AdType adType) {
        nativeOnRewardedExpanded();
    }

    @Override
    public void onAdsClicked(AdType adType) {
        nativeOnRewardedClicked();
    }

    @Override
    public void onAdsCollapsed(AdType adType) {
        nativeOnRewardedCollapsed();
    }

    /**
     * isSkip is forwarded as given. This class does not itself decide whether a skipped view earns
     * the reward.
     */
    @Override
    public void onRewarded(String type, int amount, boolean isSkip) {
        nativeOnRewarded(type, amount, isSkip);
    }

    public native void nativeInit();
    public native void nativeOnRewardedLoaded();
    public native void nativeOnRewardedFailed(String error);
    public native void nativeOnRewardedExpanded();
    public native void nativeOnRewardedClicked();
    public native void nativeOnRewardedCollapsed();
    public native void nativeOnRewarded(String type, int amount, boolean isSkip);
}
