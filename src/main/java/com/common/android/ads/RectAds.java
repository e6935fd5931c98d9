package com.common.android.ads;

import android.content.Context;
import android.util.Log;
import android.view.Gravity;
import android.widget.FrameLayout.LayoutParams;

import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.admob.MkRectAdmob;

/**
 * Singleton wrapper around the medium rectangle provider. BannerAds' methods act on it through
 * mBanner, which is the same object as mRect.
 */
public class RectAds extends BannerAds {

    protected static RectAds bannerInstance;
    // No initializer: init() assigns it while the BannerAds constructor runs.
    protected BaseBanner mRect;

    protected RectAds(Context context) {
        super(context);
    }

    /**
     * Returns null, and only logs, until getInstance(Context) has run.
     */
    public static RectAds getInstance() {
        if (bannerInstance == null) {
            Log.i("RectAds", "The instance is null,You should call 'RectAds.getInstance(context)' to initialize frist!");
        }
        return bannerInstance;
    }

    public static RectAds getInstance(Context context) {
        if (bannerInstance == null) {
            bannerInstance = new RectAds(context);
        }
        return bannerInstance;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (bannerInstance == this) {
            bannerInstance = null;
        }
    }

    @Override
    protected void init() {
        bannerAdViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        mRect = MkRectAdmob.getInstance(context);
        mBanner = mRect;
    }
}
