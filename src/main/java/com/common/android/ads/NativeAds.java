/*
 * Keeps a single native ad wrapper whose MkNativeFAN is built from a NativeViewBinder. Until
 * layoutInflatorFormViewBinder runs, every call does nothing and getAdView returns null. After it,
 * the caller sets listeners, calls loadAds, and then shows the ad or fetches its view. destory
 * releases the current MkNativeFAN but keeps the reference to it.
 */
package com.common.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.view.View;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.platform.fan.MkNativeFAN;

import java.util.HashMap;
import java.util.Map;

public class NativeAds {

    public static final String PHONE_NATIVE_KEY = "MoPub_phone_native";
    public static final String TABLET_NATIVE_KEY = "MoPub_tablet_native";
    protected static NativeAds instance = null;
    @NonNull
    protected Map<String, Integer> extras;
    protected Context context;
    protected int layoutId;
    protected int textId;
    protected int callToActionId;
    protected int titleId;
    protected int iconImageId;
    protected int mainImageId;
    protected String mUnitId;
    protected AdsListener mListener;
    protected MkNativeFAN mkNativeFAN;

    protected NativeAds(Context context) {
        this.context = context;
        extras = new HashMap<String, Integer>();
    }

    /**
     * Creates the wrapper on the first call; the context from that call is used for every
     * MkNativeFAN built later.
     */
    public static NativeAds getInstace(Context context) {

        if (instance == null) {
            instance = new NativeAds(context);
        }

        return instance;
    }

    public void destory() {
        if (mkNativeFAN != null) {
            mkNativeFAN.destory();
        }
    }

    /**
     * Null before any view binder has been set.
     */
    public View getAdView() {
        if (mkNativeFAN == null) {
            return null;
        } else {
            return mkNativeFAN.getAdView();
        }
    }

    /**
     * Each call builds a new MkNativeFAN and destroys the previous one. Listeners set before this
     * call are not carried over, so set them afterwards.
     */
    public void layoutInflatorFormViewBinder(@NonNull NativeViewBinder viewBinder) {
        // Releases the previous native ad before the reference is overwritten.
        if (mkNativeFAN != null) {
            mkNativeFAN.destory();
        }
        mkNativeFAN = new MkNativeFAN(context, viewBinder);
    }

    /**
     * Does nothing until a view binder has been set.
     */
    public void loadAds() {
        if (mkNativeFAN != null) {
            mkNativeFAN.loadAd();
        }
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener listener) {

        if (mkNativeFAN != null) {
            mkNativeFAN.setAdsAnalyticsListener(listener);
        }
    }

    public void setAdsListener(AdsListener listener) {

        if (mkNativeFAN != null) {
            mkNativeFAN.setAdsListener(listener);
        }
    }

    /**
     * Does nothing until a view binder has been set; call it after loadAds.
     */
    public void show() {

        if (mkNativeFAN != null) {
            mkNativeFAN.show();
        }
    }
}
