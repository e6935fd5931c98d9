/*
 * Presents a Facebook NativeAd as an interstitial by launching MkFsNativeFANActivity. The
 * singleton reads the ad unit id once at construction. Each preload creates and loads a new
 * NativeAd on the UI thread, and onAdLoaded accepts only the current one. show starts the activity
 * with the host's requested orientation, and the activity fetches the ad through getInstance().
 * When the activity closes it calls onInterstitialDisplayDismiss, which clears the flags, reports
 * the collapse 300 ms later and preloads again.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 *
 * Interstitial Ads from FAN.
 */
public class MkInterstitialNativeFAN extends BaseInterstitial implements AdListener {

    /**
     * The no-argument getInstance returns null until getInstance(context) has run; the activity
     * checks for that null.
     */
    private static MkInterstitialNativeFAN instance;
    /**
     * Uses the same tag as MkInterstitialFAN, so log lines from the two classes look alike.
     */
    private static String TAG = "MkInterstitialFAN";
    /**
     * Replaced on every preload; the activity reads it through getNativeAd.
     */
    private NativeAd nativeAd;
    private String mAdUnitId;

    protected FrameLayout.LayoutParams adViewLayoutParams;

    private MkInterstitialNativeFAN(Context context) {
        super(context);
        // The id is read only here; preload uses it without reading the manifest again.
        initInterstitial();
    }

    public static MkInterstitialNativeFAN getInstance() {
        return instance;
    }
    public static MkInterstitialNativeFAN getInstance(Context context) {
        if (instance == null) {
            instance = new MkInterstitialNativeFAN(context);
        }
        return instance;
    }

    private void readAdInfoFromManifest() {
        if(AdsTools.isTablet(context)) {
            mAdUnitId = AdsTools.getMetaData(context, "Pad Interstitial");
        } else {
            mAdUnitId = AdsTools.getMetaData(context, "Phone Interstitial");
        }

        setAdId(mAdUnitId);
    }

    public NativeAd getNativeAd() {
        return nativeAd;
    }

    @Override
    public void initInterstitial() {
        readAdInfoFromManifest();
    }

    @Override
    public boolean isAutoShow() {
        return isAutoShow;
    }

    @Override
    public boolean isPreloaded() {
        return isLoaded;
    }

    @Override
    public void onAdClicked(Ad ad) {
        // do nothing.
    }

    @Override
    public void onAdLoaded(Ad ad) {
        // The field is null only before the first preload, so callbacks that arrive earlier are
        // dropped.
        if (nativeAd == null) {
            return;
        }

        // The identity check ignores callbacks from an older NativeAd that a later preload has
        // replaced.
        if (nativeAd == ad) {
            isLoaded = true;
            // Clears any earlier view registration; the activity registers views again in
            // inflateAd.
            nativeAd.unregisterView(); 
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
            }
            adsActionAnalystics("ads", "load", "interstitial");
        }
    }

    /**
     * Does nothing; the NativeAd and the flags are kept.
     */
    @Override
    public void onDestroy() {

    }

    @Override
    public void onError(Ad ad, AdError e) {
        if (isDebug) {
            Log.i(TAG, "JavaLog errorCode = " + e.getErrorMessage());
        }

        if (adsListener != null) {
            adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
        }
    }

    /**
     * Called by the activity when the close button or the back key ends the display.
     */
    public void onInterstitialDisplayDismiss() {
        isLoaded = false;

        if (isDebug) {
            Log.i(TAG, "JavaLog onInterstitialDismissed.");
        }

        // Uses the same 300 ms delay as MkInterstitialFAN before clearing isAdsShowing and
        // reporting the collapse.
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

        preload();
    }

    @Override
    public void preload() {
        if (isDebug) {
            Log.i(TAG, "JavaLog banner preload()");
        }

        // The lock covers only the posting of the runnable. The runnable itself runs later on the
        // UI thread, outside the lock.
        synchronized (this){
            // When the context is not an Activity, nothing is requested and no failure is
            // reported.
            if (context instanceof Activity) {
                ((Activity) context).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {

                        // Instantiate a NativeAd object.
                        nativeAd = new NativeAd(context, mAdUnitId);
                        nativeAd.setAdListener(MkInterstitialNativeFAN.this);

                        // Load the Native Ad.
                        nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);

                        adsActionAnalystics("ads", "request", "interstitial");
                    }
                });
            }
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

        if (isAdsShowing) {
            return true;
        } else if (isPreloaded() && context != null) {
            ((Activity)context).runOnUiThread(new Runnable() {
                @Override
                public void run() {

                    // Set before the activity starts, so repeated show calls return true without
                    // launching it again.
                    isAdsShowing = true;

                    // Passes the host's requested orientation. The activity treats only LANDSCAPE
                    // as landscape; for example, unspecified (-1) gives portrait.
                    int orientation = ((Activity)context).getRequestedOrientation();
            
                    Intent intent = new Intent(context, MkFsNativeFANActivity.class);
                    intent.putExtra("Orientation", orientation);

                    context.startActivity(intent);
                    
                }
            });
            return true;
        } else {
            // A show call before the ad has loaded starts a new request and returns false.
            preload();
            return false;
        }
    }


}
