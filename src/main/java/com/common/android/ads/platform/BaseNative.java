/*
 * Minimal base for native ad loaders. It stores the context, ad unit id, debug flag and analytics
 * listener, and leaves loading and the loaded check to subclasses. Analytics events are sent as a
 * Category/Action/Label map only when an analytics listener is set.
 */
package com.common.android.ads.platform;

import android.content.Context;

import com.common.android.ads.listener.AdsAnalyticsListener;

import java.util.HashMap;
import java.util.Map;

public abstract class BaseNative {
    protected AdsAnalyticsListener adsAnalyticsListener;
    protected Context context;
    /**
     * isLoaded is abstract, so the base class never reports this flag itself.
     */
    protected boolean bLoaded;
    protected boolean bDebug;
    protected String adUnitId;

    protected void adsActionAnalystics(String category , String action , String label){
        if(adsAnalyticsListener!=null){
            HashMap<String,Object> parameter = new HashMap<String, Object>();
            parameter.put("Category",category);
            parameter.put("Action",action);
            parameter.put("Label",label);
            adsAnalyticsListener.onAdsAnalytics(parameter);
        }
    }

    /**
     * The context is stored as given. Unlike the banner base, no Activity cast is made here.
     */
    protected BaseNative(Context context) {
        this.context = context;
    }

    public abstract void loadAd();
    public abstract boolean isLoaded();

    public String getAdUnitId() {
        return adUnitId;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public boolean isDebug() {
        return bDebug;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public void setDebug(boolean bDebug) {
        this.bDebug = bDebug;
    }
}
