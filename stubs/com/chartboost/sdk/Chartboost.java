// Stand-in for com.chartboost.sdk.Chartboost (Chartboost SDK, not to be had here). Interstitials
// are cached per location: once started with an app id a cache request is filled
// (didCacheInterstitial), without one it fails with NO_AD_FOUND. showInterstitial displays a cached
// one (didDisplayInterstitial) and uses it up; the ad stays on screen until the host activity comes
// back, which is the app's part (no dismiss is sent from here). Callbacks come on the main looper.
package com.chartboost.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;

import java.util.HashSet;
import java.util.Set;

public class Chartboost {
    private static final Set<String> sCachedLocations = new HashSet<String>();
    private static String sAppId;
    private static ChartboostDelegate sDelegate;

    public static String getSDKVersion() {
        return "stand-in";
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature) {
        sAppId = appId;
        sCachedLocations.clear();
    }

    public static void setDelegate(ChartboostDelegate delegate) {
        sDelegate = delegate;
    }

    public static ChartboostDelegate getDelegate() {
        return sDelegate;
    }

    public static void cacheInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(sAppId)) {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else {
                    sCachedLocations.add(location);
                    sDelegate.didCacheInterstitial(location);
                }
            }
        });
    }

    public static void showInterstitial(final String location) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!sCachedLocations.contains(location)) {
                    sDelegate.didFailToLoadInterstitial(location, CBError.CBImpressionError.NO_AD_FOUND);
                } else if (sDelegate.shouldDisplayInterstitial(location)) {
                    sCachedLocations.remove(location);
                    sDelegate.didDisplayInterstitial(location);
                }
            }
        });
    }

    // Settings and lifecycle calls the app makes; the stand-in has nothing to do for them.
    public static void setLoggingLevel(CBLogging.Level level) {
    }

    public static void setImpressionsUseActivities(boolean useActivities) {
    }

    public static void setShouldRequestInterstitialsInFirstSession(boolean shouldRequest) {
    }

    public static void setAutoCacheAds(boolean autoCache) {
    }

    public static void setShouldDisplayLoadingViewForMoreApps(boolean shouldDisplay) {
    }

    public static void onCreate(Activity activity) {
    }

    public static void onStart(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    public static void onPause(Activity activity) {
    }

    public static void onStop(Activity activity) {
    }

    public static void onDestroy(Activity activity) {
    }
}
