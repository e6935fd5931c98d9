/*
 * Keeps one process-wide rewarded video wrapper: the constructor stores the Context and init picks
 * the provider. Every other method forwards to that provider and does nothing, or show returns
 * false, while it is null. getInstance(context) must run first, because the no-argument
 * getInstance only logs and returns null until then.
 */
package com.common.android.ads;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.adcolony.MkRewardedAdcolony;

/**
 * Singleton wrapper around the rewarded video provider. A listener that is an
 * AdsListenerWithRewarded also hears the reward.
 */
public class RewardedAds {
    /**
     * Created by the first getInstance(context); a Context passed on later calls is ignored.
     */
    protected static RewardedAds _instance;
    protected BaseInterstitial mRewarded;
    private Context context;

    protected RewardedAds(Context context) {
        this.context = context;
        // Runs after the Context is stored, because init hands that Context to the provider.
        init();
    }

    public static RewardedAds getInstance() {
        if (_instance == null) {
            Log.i("RewardedAds",
                    "The instance is null,You should call 'RewardedAds.getInstance(context)' to initialize frist!");
        }
        return _instance;
    }

    public static RewardedAds getInstance(Context context) {
        if (_instance == null) {
            _instance = new RewardedAds(context);
        }
        return _instance;
    }

    private void init() {
        mRewarded = MkRewardedAdcolony.getInstance(context);
    }

    public void onDestroy() {
        if (mRewarded != null) {
            mRewarded.onDestroy();
        }
    }

    public void preload() {
        if (mRewarded != null) {
            mRewarded.preload();
        }
    }

    public void setAdsListener(AdsListener listener) {
        if (mRewarded != null) {
            mRewarded.setAdsListener(listener);
        }
    }

    public void setDebugMode(boolean isDebug) {
        if (mRewarded != null) {
            mRewarded.setDebug(isDebug);
        }
    }

    /**
     * Returns the provider's answer, or false when there is no provider.
     */
    public boolean show() {
        if (mRewarded != null) {
            return mRewarded.show();
        }
        return false;
    }
}
