/*
 * Shows Facebook native ads inside the host activity's content view. The constructor reads the ad
 * unit id, builds a renderer from the view binder, and creates an ad view under
 * android.R.id.content that starts invisible. loadAd creates a fresh NativeAd on the UI thread for
 * each request. onAdLoaded accepts only the latest ad, makes the view visible, renders it and
 * notifies the listener, while onError hides the view. show reports expansion only once an ad has
 * loaded. destory drops the view and renderer references and reports a collapse.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseNative;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

/**
 * Native Ads from FAN.
 */
public class MkNativeFAN extends BaseNative implements AdListener {


    protected static final String TAG = "MkNativeFAN";

    /**
     * Manifest meta-data keys, chosen by readAdInfoFromManifest according to device class.
     */
    protected static final String PAD_NATIVE_KEY = "Pad Native";
    protected static final String PHONE_NATIVE_KEY = "Phone Native";

    private ViewGroup root;
    private View adView;
    private NativeViewBinder mViewBinder;
    private NativeAd nativeAd;
    private FANNativeAdRenderer adRenderer;

    /**
     * Set through setAdsListener; every callback checks it for null before using it.
     */
    private AdsListener adsListener;

    public MkNativeFAN(Context context, @NonNull NativeViewBinder viewBinder) {
        super(context);
        this.mViewBinder = viewBinder;
        initNativeAds();
    }

    /**
     * The context is cast to Activity, so this class needs an Activity context. The ad unit id is
     * read before the view is created.
     */
    private void initNativeAds() {
        readAdInfoFromManifest();

        adRenderer = new FANNativeAdRenderer(context, mViewBinder);

        root = (ViewGroup) ((Activity) context).findViewById(android.R.id.content);


        adView = adRenderer.createAdView((Activity) context, root);

        // Stays invisible until an ad loads or show is called.
        adView.setVisibility(View.INVISIBLE);
    }

    private void readAdInfoFromManifest() {
        String mAdUnitId;

        if(AdsTools.isTablet(context)) {
            mAdUnitId = AdsTools.getMetaData(context, PAD_NATIVE_KEY);
        } else {
            mAdUnitId = AdsTools.getMetaData(context, PHONE_NATIVE_KEY);
        }

        // Stored only in the base class; loadAd reads it back through getAdUnitId.
        setAdUnitId(mAdUnitId);

        if (isDebug()) {
            Log.d(TAG, "ad id = " + mAdUnitId);
        }
    }

    /**
     * Does not touch nativeAd. With adView and adRenderer now null, a later onAdLoaded skips the
     * visibility and render steps but still notifies the listener.
     */
    public void destory() {
        adView = null;
        root = null;
        adRenderer = null;

        if (adsListener != null) {
            adsListener.onAdsCollapsed(AdType.AdTypeNativeAds);
        }
    }

    public View getAdView() {
        return adView;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    @Override
    public boolean isLoaded() {
        // In this class the flag is set only in onAdLoaded and never cleared.
        return bLoaded;
    }

    @Override
    public void loadAd() {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A new NativeAd on every load; onAdLoaded ignores the older ones.
                nativeAd = new NativeAd(context, getAdUnitId());
                nativeAd.setAdListener(MkNativeFAN.this);
                nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                adsActionAnalystics("ads", "request", "native");
            }
        });
    }

    @Override
    public void onAdClicked(Ad ad) {
        if (adsListener != null) {
            adsListener.onAdsClicked(AdType.AdTypeNativeAds);
        }
    }

    @Override
    public void onAdLoaded(Ad ad) {
        if (nativeAd == null) {
            return;
        }

        if (nativeAd == ad) {
            bLoaded = true;

            // Only an INVISIBLE view becomes visible; a view set to GONE is left as it is.
            if (adView != null && adView.getVisibility() == View.INVISIBLE) {
                adView.setVisibility(View.VISIBLE);
            }

            // Clears any earlier view registration before renderAdView uses the new ad.
            nativeAd.unregisterView();

            if (adRenderer != null) {
                adRenderer.renderAdView(adView, nativeAd);
            }
            if (adsListener != null) {
                adsListener.onAdsLoaded(AdType.AdTypeNativeAds);
            }

            adsActionAnalystics("ads", "load", "native");
        }
    }

    @Override
    public void onError(Ad ad, AdError e) {
        if (isDebug()) {
            Log.i(TAG, "JavaLog MkNativeAds errorCode = " + e.getErrorMessage());
        }

        if (adsListener != null) {
            // Every SDK error is reported as NETWORK_NO_FILL.
            adsListener.onAdsFailed(AdType.AdTypeNativeAds, AdsErrorCode.NETWORK_NO_FILL);
        }

        if (adView != null) {
            // Hides the view even if an earlier ad was loaded; bLoaded stays true.
            adView.setVisibility(View.INVISIBLE);
        }
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void show() {
        // Before any ad has loaded, show does nothing and the listener gets no callback.
        if (isLoaded()) {
            if (adsListener != null) {
                adsListener.onAdsExpanded(AdType.AdTypeNativeAds);
            }

            if (adView != null) {
                adView.setVisibility(View.VISIBLE);
            }
            adsActionAnalystics("ads", "impression", "native");
        }
    }

}
