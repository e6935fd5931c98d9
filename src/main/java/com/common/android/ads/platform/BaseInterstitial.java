/*
 * Shared base for full-screen ad formats. It stores the listeners for interstitial, rewarded,
 * cross-promotion and native callbacks, plus the ad id and the debug, auto-show and load flags.
 * Subclasses implement init, preload, show, teardown and the auto-show accessors. Analytics events
 * reach the optional analytics listener as a map with Category, Action and Label keys.
 */
package com.common.android.ads.platform;

import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.CrosspromoAdsListener;
import com.common.android.ads.listener.InterstitialAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RewardedAdsListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseInterstitial {
    public static final String PHONE_FULL_SCREEN_KEY = "Phone Interstitial";
    public static final String TABLET_FULL_SCREEN_KEY = "Pad Interstitial";

    public static final String APP_ID_KEY = "Crosspromotion AppID";
    public static final String APP_SIGNATURE = "Crosspromotion Signature";

    public static final String REWARD_APP_ID = "Rewarded AppID";
    public static final String REWARD_SIGNATURE = "Rewarded Signature";

    /**
     * Generic listener. The format-specific listeners below are set and read independently of it.
     */
    protected AdsListener adsListener;
    protected InterstitialAdsListener interstitialAdsListener;
    protected NativeAdsListener nativeAdsListener;
    protected RewardedAdsListener rewardedAdsListener;
    protected CrosspromoAdsListener crosspromoAdsListener;
    protected AdsAnalyticsListener adsAnalyticsListener;

    protected Context context;
    protected boolean isAutoShow;
    protected String adId;
    protected boolean isDebug;
    protected boolean isLoaded;

    /**
     * Static, so one flag is shared by every instance of every subclass rather than tracked per
     * ad.
     */
    protected static boolean isAdsShowing = false;
    /**
     * Per instance, starts false, and the base class never changes it.
     */
    protected boolean bLoading = false;

    public abstract  void initInterstitial();
    public abstract void preload();
    public abstract boolean show();
    public abstract void onDestroy();

    /**
     * Auto-show, loaded and debug all start false, and no ad id or listener is set yet.
     */
    protected BaseInterstitial(Context context) {
        this.context = context;
        this.isAutoShow = false;
        this.isLoaded = false;
        this.isDebug = false;
    }

    /**
     * Separate from isLoad, which only reports the isLoaded flag that setLoad writes. Each
     * subclass decides how isPreloaded is computed.
     */
    public abstract boolean isPreloaded();

    /**
     * A new map is built per event. Without an analytics listener the call does nothing.
     */
    protected void adsActionAnalystics(String category , String action , String label){
        if(adsAnalyticsListener!=null){
            HashMap<String,Object> parameter = new HashMap<String, Object>();
            parameter.put("Category", category);
            parameter.put("Action", action);
            parameter.put("Label", label);
            adsAnalyticsListener.onAdsAnalytics(parameter);
        }
    }

    public String getAdId() {
        return adId;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public CrosspromoAdsListener getCrosspromoAdsListener() {
        return crosspromoAdsListener;
    }

    public InterstitialAdsListener getInterstitialAdsListener() {
        return interstitialAdsListener;
    }

    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    public RewardedAdsListener getRewardedAdsListener() {
        return rewardedAdsListener;
    }

    /**
     * Abstract even though the isAutoShow field lives here, so each subclass chooses how the flag
     * is read and written, together with setAutoShow.
     */
    public abstract boolean isAutoShow();

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isLoad() {
        return isLoaded;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public abstract void setAutoShow(boolean autoShow);

    public void setCrosspromoAdsListener(CrosspromoAdsListener crosspromoAdsListener) {
        this.crosspromoAdsListener = crosspromoAdsListener;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setInterstitialAdsListener(InterstitialAdsListener interstitialAdsListener) {
        this.interstitialAdsListener = interstitialAdsListener;
    }

    /**
     * Writes the same flag that isLoad returns. The base class itself never sets it to true.
     */
    public void setLoad(boolean load) {
        isLoaded = load;
    }

    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    public void setRewardedAdsListener(RewardedAdsListener rewardedAdsListener) {
        this.rewardedAdsListener = rewardedAdsListener;
    }
}
