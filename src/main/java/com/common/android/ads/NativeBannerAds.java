package com.common.android.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;

import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.fan.MkBannerNativeFAN;

/**
 * Singleton wrapper around the FAN native banner. BannerAds' methods act on it through mBanner,
 * which is the same object as mNative.
 */
public class NativeBannerAds extends BannerAds {

    protected static NativeBannerAds instance;
    // No initializer: init() assigns it while the BannerAds constructor runs.
    protected BaseBanner mNative;

    protected NativeBannerAds(Context context) {
        super(context);
    }

    /**
     * Returns null, and only logs, until getInstance(Context) has run.
     */
    public static NativeBannerAds getInstance() {
        if (instance == null) {
            Log.i("NativeBannerAds", "The instance is null,You should call 'NativeBannerAds.getInstance(context)' to initialize frist!");
        }
        return instance;
    }

    public static NativeBannerAds getInstance(Context context) {
        if (instance == null) {
            instance = new NativeBannerAds(context);
        }
        return instance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (instance == this) {
            instance = null;
        }
    }

    @Override
    protected void init() {
        bannerAdViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        mNative = MkBannerNativeFAN.getInstance(context);
        mBanner = mNative;
    }
}
