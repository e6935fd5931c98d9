/*
 * Keeps a single banner wrapper around the BaseBanner obtained from MkBannerAdmob, owns where that
 * banner is placed, and forwards control calls to it. Construction creates bottom-centred,
 * content-sized layout params, fetches the provider banner and registers for the application's
 * activity lifecycle, so every activity event reaches the provider. setLayout turns a LAYOUT_TYPE
 * code into a gravity and pushes the params to the provider. onDestroy undoes the lifecycle
 * registration and clears the singleton.
 */
package com.common.android.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout.LayoutParams;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.platform.admob.MkBannerAdmob;

@SuppressLint("InlinedApi")
public class BannerAds implements Application.ActivityLifecycleCallbacks {

    /**
     * Shared singleton, set by getInstance(Context) and cleared by onDestroy.
     */
    protected static BannerAds instance;
    protected Context context;
    /**
     * Provider banner that every forwarding method and lifecycle callback hands its work to.
     */
    protected BaseBanner mBanner;
    /**
     * Placement of the banner view; null after onDestroy until setLayout rebuilds it.
     */
    protected LayoutParams bannerAdViewLayoutParams;

    /**
     * context must be an Activity, because the cast below throws ClassCastException otherwise.
     * init runs before the registration so that mBanner is assigned before any lifecycle event is
     * forwarded.
     */
    protected BannerAds(Context context) {
        this.context = context;
        init();
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
    }

    /**
     * Logs a hint and returns null until getInstance(Context) has run; AdsManager relies on this
     * null to skip formats that were not set up.
     */
    public static BannerAds getInstance() {

        if (instance == null) {

            Log.i("BannerAds", "The instance is null,You should call 'BannerAds.getInstance(context)' to initialize frist!");
        }

        return instance;
    }

    /**
     * Creates the wrapper on the first call; later calls ignore their context.
     */
    public static BannerAds getInstance(Context context) {
        if (instance == null) {
            instance = new BannerAds(context);
        }
        return instance;
    }

    public View getAdView() {
        if (mBanner != null) {
            return mBanner.getAdView();
        }

        return null;
    }

    protected void init() {

        // Default placement: centred horizontally at the bottom, with the view sized to its
        // content.
        bannerAdViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM);

        mBanner = MkBannerAdmob.getInstance(context);
    }

    public boolean isAutoShow() {
        if (mBanner != null) {
            return mBanner.isAutoShow();
        }

        return false;
    }

    /**
     * Lifecycle callbacks arrive for every activity of the application, not only the one passed
     * in, and each is passed to the provider without filtering.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        mBanner.onActivityCreated(activity, savedInstanceState);
    }

    @Override
    public void onActivityDestroyed(Activity activity) {

        mBanner.onActivityDestroyed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {

        mBanner.onActivityPaused(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        mBanner.onActivityResumed(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        mBanner.onActivitySaveInstanceState(activity, outState);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        mBanner.onActivityStarted(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        mBanner.onActivityStopped(activity);
    }

    /**
     * Clears the layout params, stops following the app's activities and destroys the provider
     * banner. The next getInstance(Context) builds a new wrapper.
     */
    public void onDestroy() {
        bannerAdViewLayoutParams = null;
        ((Activity) context).getApplication().unregisterActivityLifecycleCallbacks(this);
        // Clears the singleton only while it still points at this wrapper, so destroying an older
        // wrapper never wipes out a newer one.
        if (instance == this) {
            instance = null;
        }

        if (mBanner != null) {
            mBanner.destory();
        }
    }

    public void preload() {

        if (mBanner != null) {
            mBanner.preload();
        }
    }

    public void remove() {

        if (mBanner != null) {
            mBanner.remove();
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {

        if (mBanner != null) {
            mBanner.setAdsAnalyticsListener(listener);
        }
    }

    public void setAdsListener(AdsListener listener) {

        if (mBanner != null) {
            mBanner.setAdsListener(listener);
        }
    }

    public void setAutoShow(boolean isAutoShow) {

        if (mBanner != null) {
            mBanner.setAutoShow(isAutoShow);
        }
    }

    public void setDebugMode(boolean isDebug) {

        if (mBanner != null) {
            mBanner.setDebug(isDebug);
        }
    }

    /**
     * 参数类型为BannerAds.LAYOUT_TYPE
     *
     * @param layoutType
     */
    public void setLayout(int layoutType) {

        // After onDestroy the params are gone, so they are rebuilt with bottom gravity before the
        // chosen gravity is applied.
        if (bannerAdViewLayoutParams == null) {
            bannerAdViewLayoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                    Gravity.BOTTOM);
        }

        // Maps the code to a gravity; e.g. 162 (kLayoutTopRight) gives RIGHT | TOP. An unknown
        // code keeps the current gravity, and the params are still pushed below.
        switch (layoutType) {
            case LAYOUT_TYPE.kLayoutTopLeft:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.TOP;
                break;
            case LAYOUT_TYPE.kLayoutTopCenter:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.TOP;
                break;
            case LAYOUT_TYPE.kLayoutTopRight:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.RIGHT | android.view.Gravity.TOP;
                break;
            case LAYOUT_TYPE.kLayoutCenterLeft:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.CENTER_VERTICAL;
                break;
            case LAYOUT_TYPE.kLayoutCenter:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.CENTER;
                break;
            case LAYOUT_TYPE.kLayoutCenterRight:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.RIGHT | android.view.Gravity.CENTER_VERTICAL;
                break;
            case LAYOUT_TYPE.kLayoutBottomLeft:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.LEFT | android.view.Gravity.BOTTOM;
                break;
            case LAYOUT_TYPE.kLayoutBottomCenter:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.CENTER_HORIZONTAL | android.view.Gravity.BOTTOM;
                break;
            case LAYOUT_TYPE.kLayoutBottomRight:
                bannerAdViewLayoutParams.gravity = android.view.Gravity.RIGHT | android.view.Gravity.BOTTOM;
                break;
            default:
                break;
        }

        // The same LayoutParams instance is handed to the provider on every call, including when
        // the code was unknown.
        if (mBanner != null) {
            mBanner.setLayout(bannerAdViewLayoutParams);
        }
    }

    public void setLayout(int adtype, int layoutType) {

    }

    public void setVisible(boolean isVisible) {

        if (mBanner != null) {
            mBanner.setVisible(isVisible);
        }
    }

    public void show() {

        if (mBanner != null) {
            mBanner.show();
        }
    }

    /**
     * Position codes accepted by setLayout and by AdsManager.setBannerPosition; values outside
     * 160–168 leave the gravity unchanged.
     */
    public final static class LAYOUT_TYPE {
        public static final int kLayoutTopLeft = 160;
        public static final int kLayoutTopCenter = 161;
        public static final int kLayoutTopRight = 162;
        public static final int kLayoutCenterLeft = 163;
        public static final int kLayoutCenter = 164;
        public static final int kLayoutCenterRight = 165;
        public static final int kLayoutBottomLeft = 166;
        public static final int kLayoutBottomCenter = 167;
        public static final int kLayoutBottomRight = 168;
    }
}
