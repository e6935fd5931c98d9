/*
 * Wraps the cross-promotion interstitial taken from MkCrosspomoChartboost as a lazily created
 * singleton, and forwards each call to it. When no provider object is held, calls do nothing and
 * boolean queries return false. getInstance(Context) must run once before the no-arg getInstance()
 * returns non-null.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.chartboost.MkCrosspomoChartboost;

public class CrosspromoAds {
    protected static CrosspromoAds instance;
    protected BaseInterstitial mCrosspromo;
    private Context context;

    protected CrosspromoAds(Context context) {
        this.context = context;
        init();
    }

    /**
     * Logs and returns null until the context form has created the wrapper.
     */
    public static CrosspromoAds getInstance() {
        if (instance == null) {

            Log.i("CrosspromoAds",
                    "The instance is null,You should call 'CrosspromoAds.getInstance(context)' to initialize frist!");
        }

        return instance;
    }

    public static CrosspromoAds getInstance(Context context) {
        if (instance == null) {
            instance = new CrosspromoAds(context);
        }
        return instance;
    }

    private void init() {
        mCrosspromo = MkCrosspomoChartboost.getInstance(context);
    }

    public boolean isAutoShow() {
        if (mCrosspromo != null) {
            return mCrosspromo.isAutoShow();
        }

        return false;
    }

    /**
     * Reports the provider's loaded state; false when no provider is held.
     */
    public boolean isPreloaded() {
        if (mCrosspromo != null) {
            return mCrosspromo.isLoad();
        }

        return false;
    }

    /**
     * Destroys the provider but leaves both instance and mCrosspromo assigned, so getInstance()
     * keeps returning this same wrapper afterwards.
     */
    public void onDestroy() {
        if (mCrosspromo != null) {
            mCrosspromo.onDestroy();
        }
    }

    public void preload() {
        if (mCrosspromo != null) {
            mCrosspromo.preload();
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {

        if (mCrosspromo != null) {
            mCrosspromo.setAdsAnalyticsListener(listener);
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mCrosspromo != null) {
            mCrosspromo.setAdsListener(listener);
        }
    }

    public void setAutoShow(boolean isAutoShow) {
        if (mCrosspromo != null) {
            mCrosspromo.setAutoShow(isAutoShow);
        }
    }

    public void setDebugMode(boolean isDebug) {
        if (mCrosspromo != null) {
            mCrosspromo.setDebug(isDebug);
        }
    }

    /**
     * Returns the provider's show() result, or false when no provider is held.
     */
    public boolean show() {
        if (mCrosspromo != null) {
            return mCrosspromo.show();
        }

        return false;
    }
}
