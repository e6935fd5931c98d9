// Stand-in for com.facebook.ads.InterstitialAd (Facebook Audience Network SDK, not to be had here).
// A load with a placement id is filled, one without fails with AdError.NO_FILL; show() of a filled
// ad displays it and then dismisses it as a user would. Callbacks come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

public class InterstitialAd implements Ad {
    private final String mPlacementId;
    private InterstitialAdListener mAdListener;
    private boolean mLoaded;

    public InterstitialAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(InterstitialAdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mAdListener.onError(InterstitialAd.this, AdError.NO_FILL);
                } else {
                    mLoaded = true;
                    mAdListener.onAdLoaded(InterstitialAd.this);
                }
            }
        });
    }

    public void show() {
        if (!mLoaded) {
            return;
        }
        mLoaded = false;
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onInterstitialDisplayed(InterstitialAd.this);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                mAdListener.onInterstitialDismissed(InterstitialAd.this);
            }
        });
    }

    public void destroy() {
        mLoaded = false;
    }
}
