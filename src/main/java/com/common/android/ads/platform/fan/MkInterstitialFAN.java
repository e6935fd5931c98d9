/*
 * Wraps a Facebook InterstitialAd in a lazily created singleton. preload builds the ad on the UI
 * thread through initInterstitial when none exists, then calls loadAd. The SDK calls back into
 * this listener, which updates isLoaded and isAdsShowing and forwards events to adsListener and
 * analytics. show displays a loaded ad; otherwise it starts a preload and returns false. On
 * dismissal the flags reset, the collapse is reported 300 ms later and the next ad is requested at
 * once. onDestroy releases the ad so the next preload rebuilds it.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.InterstitialAd;
import com.facebook.ads.InterstitialAdListener;

/**
 *
 * Interstitial Ads from FAN.
 */
public class MkInterstitialFAN extends BaseInterstitial implements InterstitialAdListener {

    private static String TAG = "MkInterstitialFAN";
    /**
     * Created by the first getInstance call; later calls ignore the context they pass.
     */
    private static MkInterstitialFAN instance;
    private String mAdUnitId;
    private InterstitialAd mInterstitial;

    private MkInterstitialFAN(Context context) {
        super(context);
    }

    public static MkInterstitialFAN getInstance(Context context) {
        if (instance == null) {
            instance = new MkInterstitialFAN(context);
        }
        return instance;
    }

    /**
     * Chooses the manifest meta-data key by device class and hands the ad unit id to the base
     * class through setAdId.
     */
    private void readAdInfoFromManifest() {
        if(AdsTools.isTablet(context)) {
            mAdUnitId = AdsTools.getMetaData(context, "Pad Interstitial");
        } else {
            mAdUnitId = AdsTools.getMetaData(context, "Phone Interstitial");
        }

        setAdId(mAdUnitId);

        if (isDebug) {
            Log.d(TAG, "ad id = " + mAdUnitId);
        }
    }

    @Override
    public void initInterstitial() {
        readAdInfoFromManifest();

        // With an empty id, mInterstitial stays null. preload's loadAd call then throws, and that
        // is caught and reported as no fill.
        if (!TextUtils.isEmpty(mAdUnitId)) {
            mInterstitial = new InterstitialAd(context, mAdUnitId);
            // Set the listener to this interstitial to get notification events
            mInterstitial.setAdListener(this);
        }
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public boolean isPreloaded() {
        return isLoad();
    }

    @Override
    public void onAdClicked(Ad ad) {
        // do nothing.
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onInterstitialLoaded.");
        }

        // show's UI-thread runnable checks this flag before it displays the ad.
        isLoaded = true;

        if (adsListener != null) {
            adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
        }
        adsActionAnalystics("ads", "load", "interstitial");
    }

    @Override
    public void onDestroy() {
        // The ad is released; a later preload builds a new one.
        if (mInterstitial != null) {
            // Cleared so a pending show runnable, which checks isLoaded, does not display the
            // released ad.
            isLoaded = false;
            mInterstitial.destroy();
            mInterstitial = null;
        }
    }

    @Override
    public void onError(Ad ad, AdError e) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onInterstitialFailed errorCode = " + e.getErrorMessage());
        }

        if (adsListener != null) {
            // Every SDK error is reported as NETWORK_NO_FILL, whatever the actual error.
            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }
    }

    @Override
    public void onInterstitialDismissed(Ad ad) {
        // isLoaded is cleared at once, but isAdsShowing stays true for 300 ms; show returns true
        // without displaying during that time.
        isLoaded = false;

        if (isDebug) {
            Log.i(TAG, "JavaLog onInterstitialDismissed.");
        }


        // The Handler is bound to the looper of the thread that runs this callback.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                isAdsShowing = false;
                if (adsListener != null) {
                    adsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
                }
            }
        }, 300);


        adsActionAnalystics("ads", "collapse", "interstitial");

        // The next request goes out right away, before the delayed collapse callback fires.
        preload();
    }

    @Override
    public void onInterstitialDisplayed(Ad ad) {
        if (isDebug) {
            Log.i(TAG, "JavaLog onInterstitialShown.");
        }

        // Set when the SDK reports the display, not in show. So show's early return only applies
        // once the ad is actually on screen.
        isAdsShowing = true;

        if (adsListener != null) {
            adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
        }

        adsActionAnalystics("ads", "impression", "interstitial");
    }

    @Override
    public void preload() {
        if (isDebug) {
            Log.i(TAG, "JavaLog preload Interstitial ads.");
        }

        // Cleared before the request, so show's runnable will not display until onAdLoaded sets it
        // again.
        isLoaded = false;

        if (context != null) {
            ((Activity) context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Lazy creation covers both the first use and the first use after onDestroy.
                    if (mInterstitial == null) {
                        initInterstitial();
                    }

                    try {
                        mInterstitial.loadAd();
                    } catch (Exception e) {
                        if (adsListener != null) {
                            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
                        }
                    }
                }
            });
            // Logged on the calling thread as soon as the runnable is posted, not when loadAd
            // actually runs.
            adsActionAnalystics("ads", "request", "interstitial");
        }
    }

    @Override
    public void setAutoShow(boolean isAutoShow) {
        this.isAutoShow = isAutoShow;
    }

    @Override
    public boolean show() {
        if (isDebug) {
            Log.i(TAG, "JavaLog show Interstitial ads.");
        }

        // While an ad is on screen, show returns true and does not display another.
        if (isAdsShowing) {
            return true;
        } else if (mInterstitial != null && context != null && isPreloaded()) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Checked again on the UI thread because the flag may change between posting
                    // and running.
                    if (isLoaded) {
                        mInterstitial.show();
                    }
                }
            });
            return true;
        } else {
            // When the ad is not ready, show requests one and returns false; the caller must call
            // show again after onAdsLoaded.
            preload();
            return false;
        }
    }


}
