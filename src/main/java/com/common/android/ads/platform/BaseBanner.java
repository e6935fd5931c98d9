/*
 * Shared base for banner-style ads that keeps the ad view attached to whichever app activity is
 * current. It holds listeners, layout, id and flags, while subclasses implement loading, showing
 * and view access. The constructor and reset both use the Activity's android.R.id.content as the
 * container. The created and resumed lifecycle hooks call reset only for activities that
 * isAppOwnerActivity accepts. reset moves the view from its old parent into the new activity's
 * content when the banner is active. Analytics events go out as a Category/Action/Label map.
 */
package com.common.android.ads.platform;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.listener.AdsAnalyticsListener;
import com.common.android.ads.listener.AdsListener;
import com.common.android.ads.listener.BannerAdsListener;
import com.common.android.ads.listener.NativeAdsListener;
import com.common.android.ads.listener.RectAdsListener;
import com.common.android.ads.tools.AdsTools;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class BaseBanner {
    private static final String TAG = "BaseBanner";

    public static final String PHONE_BANNER_KEY = "Phone Banner";
    public static final String PHONE_NATIVE_KEY = "";
    public static final String PHONE_RECT_KEY = "Phone Rect";
    public static final String TABLET_BANNER_KEY = "Pad Banner";
    public static final String TABLET_NATIVE_KEY = "";
    public static final String TABLET_RECT_KEY = "Pad Rect";

    protected AdsListener adsListener;
    protected BannerAdsListener bannerAdsListener;
    protected NativeAdsListener nativeAdsListener;
    protected RectAdsListener rectAdsListener;
    protected AdsAnalyticsListener adsAnalyticsListener;

    /**
     * Root content view of the current activity, replaced whenever reset switches activity.
     */
    protected ViewGroup adViewContainer;
    protected RelativeLayout adViewPanel;
    protected FrameLayout.LayoutParams adViewLayoutParams;
    protected String adId;
    /**
     * Checked in reset. An inactive banner is detached from the old activity but not added to the
     * new one.
     */
    protected boolean isActive;
    /**
     * Starts true here, whereas the interstitial base starts its auto-show flag false.
     */
    protected boolean isAutoShow = true;

    protected boolean isLoad;
    protected boolean isDebug;

    protected Context context;

    /**
     * Builds a fresh map per event with the keys Category, Action and Label. No map is built and
     * nothing is sent when no analytics listener is set.
     */
    protected void adsActionAnalystics(String category , String action , String label){
        if(adsAnalyticsListener!=null){
            HashMap<String,Object> parameter = new HashMap<String, Object>();
            parameter.put("Category",category);
            parameter.put("Action",action);
            parameter.put("Label",label);
            adsAnalyticsListener.onAdsAnalytics(parameter);
        }
    }

    public BaseBanner(Context context) {
        this.context = context;

        isDebug = false;
        // The context must be an Activity. Any other Context makes this cast throw
        // ClassCastException.
        Activity activity = (Activity)context;
        adViewContainer = (ViewGroup)activity.findViewById(android.R.id.content);

    }

    private static Map<Activity, ViewGroup> adViewContainerMap = new HashMap<Activity, ViewGroup>();

    // Moves the ad view into the content view of the newly active activity.
    private void reset(Activity activity){
        // Does nothing when no context is set or when the event comes from the current activity,
        // so only a change of activity moves the view. Example: with context A and a resume of B,
        // the view leaves A's content and context becomes B. The view then joins B's content if
        // isActive is true.
        if(this.context != null && this.context != activity){
            this.context = activity;

            View adview = getAdView();

            if(adview!=null){
                // A view can have only one parent, so it must be removed here before addView is
                // called on the new container.
                if(adview.getParent()!=null) {
                    Log.d(TAG, "adview.getParent() ->" + adview.getParent()  + " removeview <-> adview =" + adview);
                    (((ViewGroup) adview.getParent())).removeView(adview);
                }
            }

            adViewContainer = (ViewGroup)((Activity)context).findViewById(android.R.id.content);

            // indexOfChild stops the same view from being added twice to one container.
            if(adview!=null && adViewContainer!=null && adViewContainer.indexOfChild(adview)<0 && isActive){
                Log.d(TAG, "adViewContainer ->" + adViewContainer +   " addview <-> adview =" + adview);
                adViewContainer.addView(adview);
            }

        }
    }

    /**
     * Matching is by substring of the activity's class name. When AdsTools supplies a non-empty
     * list, any entry contained in the name is enough. Otherwise the app's package name must be
     * contained in it. Example: class a.b.MainActivity with package a.b is accepted, while an
     * activity outside a.b is not. A null activity or context gives false.
     */
    public boolean isAppOwnerActivity(Activity activity){
        boolean isOwner = false;
        if (activity != null && context != null) {
            String activityClassName = activity.getClass().getName();
            String appPackageName = context.getPackageName();
            List<String> activities = AdsTools.getActivitiesPkg();
            if (activities != null && !activities.isEmpty()) {
                for (String activityName : activities) {
                    if (activityClassName.contains(activityName)) {
                        return true;
                    }
                }
            } else {
                if (activityClassName != null && appPackageName != null && activityClassName.contains(appPackageName)) {
                    isOwner = true;
                }
            }
        }
        return isOwner;
    }

    /**
     * Subclasses supply loading, display and teardown. The base class itself relies only on
     * getAdView, which reset calls.
     */
    public abstract void preload();
    public abstract void  show();
    public abstract void remove();
    public abstract View getAdView();
    public abstract void setLayout(FrameLayout.LayoutParams layoutParams);
    public abstract void setVisible(boolean mIsVisible);
    public abstract void destory();

    protected abstract void initBanner();

    /**
     * This hook and onActivityResumed both re-home the view. The other lifecycle hooks here do
     * nothing.
     */
    public void onActivityCreated(Activity activity , Bundle savedInstanceState){
        if(isAppOwnerActivity(activity)){
            Log.d(TAG,this + " ==>onActivityCreated->" + activity);
            reset(activity);
        }
    }
    public void onActivityStarted (Activity activity){

    }
    public void onActivityResumed(Activity activity){
        if(isAppOwnerActivity(activity)) {
            Log.d(TAG, this + " ==>onActivityResumed->" + activity);

            reset(activity);
        }
    }
    public void onActivityPaused(Activity activity){

    }
    public void onActivityStopped(Activity activity){

    }
    public void onActivitySaveInstanceState(Activity activity , Bundle outState){

    }
    public void onActivityDestroyed(Activity activity){

    }



    public String getAdId() {
        return adId;
    }

    public AdsAnalyticsListener getAdsAnalyticsListener() {
        return adsAnalyticsListener;
    }

    public AdsListener getAdsListener() {
        return adsListener;
    }

    public BannerAdsListener getBannerAdsListener() {
        return bannerAdsListener;
    }

    public NativeAdsListener getNativeAdsListener() {
        return nativeAdsListener;
    }

    public RectAdsListener getRectAdsListener() {
        return rectAdsListener;
    }

    public FrameLayout.LayoutParams getAdViewLayoutParams() {
        return adViewLayoutParams;
    }


    public boolean isAutoShow() {
        return isAutoShow;
    }

    public boolean isDebug() {
        return isDebug;
    }

    public boolean isLoad() {
        return isLoad;
    }

    public void setAdId(String adId) {
        this.adId = adId;
    }

    public void setAdsAnalyticsListener(AdsAnalyticsListener adsAnalyticsListener) {
        this.adsAnalyticsListener = adsAnalyticsListener;
    }

    public void setAdsListener(AdsListener adsListener) {
        this.adsListener = adsListener;
    }

    public void setAutoShow(boolean autoShow) {
        isAutoShow = autoShow;
    }

    public void setBannerAdsListener(BannerAdsListener bannerAdsListener) {
        this.bannerAdsListener = bannerAdsListener;
    }

    public void setDebug(boolean debug) {
        isDebug = debug;
    }

    public void setNativeAdsListener(NativeAdsListener nativeAdsListener) {
        this.nativeAdsListener = nativeAdsListener;
    }

    public void setRectAdsListener(RectAdsListener rectAdsListener) {
        this.rectAdsListener = rectAdsListener;
    }


}
