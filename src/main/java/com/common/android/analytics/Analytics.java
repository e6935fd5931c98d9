/*
 * Collects analytics events as AnalyticsBean copies of a shared base profile of app and device
 * fields, and hands them to a receiver inside this app by broadcasting with the action
 * com.common.analytics.receiver. One process-wide instance comes from getInstance; building it
 * registers a connectivity receiver that updates the profile's wifi flag and a listener that waits
 * for an id from AndriodUUIDHelper. setup must run before the string-based doAnalytics overloads
 * record anything, since they drop the event while the profile is null. Until a non-null id
 * arrives, events wait in a locked queue, and the next event or sendData call afterwards flushes
 * them first. Debug mode suppresses every broadcast.
 */
package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.common.android.analyticscenter.utils.AndroidUUIDListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 统计事件收集，通过广播交给接收者处理
 */

public class Analytics {
    /**
     * Template profile copied into each event; null before setup runs or when setup's lookups
     * throw.
     */
    protected AnalyticsBean baseData;
    protected String gaid;
    protected Context context;
    protected String analyticsVersion;
    protected boolean isDebug;
    protected AndroidUUIDListener gaIdListener;
    protected int platformCode;
    /**
     * Counter raised by the four-argument doAnalytics; setup stamps its current value, 0 on a
     * fresh instance.
     */
    protected int eventId = 0;
    /**
     * Single shared instance; destory resets it to null.
     */
    protected static Analytics analytics;
    private ConnectionChangeReceiver connectionChangeReceiver;
    /**
     * Gate for broadcasting events; set only by a non-null id in resetUniqueIds and not cleared
     * anywhere in this class.
     */
    protected boolean bGotUUIDFinished = false;
    /**
     * Events held while the gate is closed; the list object also serves as the lock for every
     * queue access.
     */
    protected List<AnalyticsBean> tempAnalyticsBeans = new ArrayList<>();
    private String TAG="Analytics";

    /**
     * Creates the instance with the first caller's Context; contexts passed on later calls are
     * ignored.
     */
    public static Analytics getInstance(Context context){
        if(analytics == null){
            analytics = new Analytics(context);
        }
        return analytics;
    }

    /**
     * Starts with debug off and registers the connectivity receiver first, so wifi updates may
     * arrive while baseData is still null; the receiver checks for that.
     */
    private Analytics(Context context){
        this.context = context;
        this.isDebug = false;
        registerConnectionChangeReceiver();
        // The id AndriodUUIDHelper finds (advertising id, else a random one) opens the queue gate.
        gaIdListener = new AndroidUUIDListener() {
            @Override
            public void onUUIDCompleted(String uuid) {
                resetUniqueIds(uuid);
            }
        };
        // Until this listener delivers a non-null id, events are queued rather than broadcast.
        AndriodUUIDHelper.setListener(gaIdListener);
    }

    /**
     * Unregisters the connectivity receiver and drops the shared instance, so the next getInstance
     * builds a new one with a closed gate and an empty queue.
     */
    public void destory(){
        destoryConnectionChangeReceiver();
        analytics = null;
    }

    /**
     * Stores the platform code and version, rebuilds the base profile from scratch and then asks
     * the receiver to send its cache.
     */
    public void setup(int platformCode,String analyticsVersion){
        this.platformCode = platformCode;
        this.analyticsVersion = analyticsVersion;
        initBaseInfo();
    }

    /**
     * Any exception in the lookups, such as an unknown package name or a missing telephony service
     * that makes tm null, leaves baseData null, after which the string-based events log an error
     * instead of recording.
     */
    private void initBaseInfo(){
        baseData = new AnalyticsBean();
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);

            baseData.setPlatform(platformCode);
            baseData.setAnalyticVersion(analyticsVersion);
            baseData.setBuddleId(context.getPackageName());
            baseData.setAppVersion(info.versionName);
            baseData.setUDID(AnalyticsUtils.getUDID(context));
            baseData.setAndroidId(AnalyticsUtils.getAndroidId(context));

            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceType(AnalyticsUtils.getDeviceType());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setDeviceOS(AnalyticsUtils.getDeviceOS());
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setWifi(AnalyticsUtils.getWifi(context));
            baseData.setCarrier(tm.getNetworkOperatorName());

            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
            baseData.setDpi(AnalyticsUtils.getDpi(context));
            baseData.setScreen(AnalyticsUtils.getScreen(context));
            baseData.setRootedDevice(AnalyticsUtils.getIsRootedDevice());
            baseData.setIsProtrait(AnalyticsUtils.getIsProprait(context));
            baseData.setSessionId(AnalyticsUtils.getSessionId(context,context.getPackageName()));
            // Uses the counter as it stands, so a second setup on the same instance keeps the
            // count instead of restarting at 0.
            baseData.setEventId(String.valueOf(eventId));
        }catch (Exception e){
            baseData = null;
            Log.e("Analytics","==>>init base data error!");
        }

        // Runs even when building the profile failed, so the cache request is still broadcast.
        sendCacheData();
    }

    /**
     * Called by the id listener; refreshes the id, session and user id on the profile when there
     * is one, and opens the gate only for a non-null id, so a null id leaves events queued.
     */
    public void resetUniqueIds(String gaid){
        if(baseData!=null) {
            baseData.setGaId(gaid);
            baseData.setSessionId(AnalyticsUtils.getSessionId(context,context.getPackageName()));
            baseData.setUDID(AnalyticsUtils.getUDID(context));
        }
        if(gaid!=null){
            bGotUUIDFinished = true;
        }
    }

    /**
     * Older variant that fills fewer fields, sets no analytic version or event id, and stamps
     * eventTime on the base profile itself at setup time.
     */
    @Deprecated
    public void setup(int platformCode){
        this.platformCode = platformCode;
        baseData = new AnalyticsBean();
        try{
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            PackageManager pm = context.getPackageManager();
            PackageInfo info = pm.getPackageInfo(context.getPackageName(), 0);
            baseData.setBuddleId(context.getPackageName());
            baseData.setPlatform(this.platformCode);
            baseData.setAppVersion(info.versionName);
            baseData.setUDID(AnalyticsUtils.getUDID(context));
            baseData.setSessionId(AnalyticsUtils.getSessionId(context,context.getPackageName()));
            baseData.setCountry(Locale.getDefault().getCountry());
            baseData.setDeviceModel(Build.MODEL);
            baseData.setCarrier(tm.getNetworkOperatorName());
            baseData.setFirmwareVersion(Build.VERSION.RELEASE);
            baseData.setInstall_time(AnalyticsUtils.getInstallationTime(context));
            baseData.setLanguage(Locale.getDefault().getLanguage());
            baseData.setEventTime(System.currentTimeMillis());
            baseData.setTimeZone(AnalyticsUtils.getTimeZoneStr());
        }catch (Exception e){
            baseData = null;
            Log.e("Analytics","==>>init base data error!");
        }
        sendCacheData();
    }

    public void setDebug(boolean debug){
        this.isDebug = debug;
    }

    public boolean getDebugMode(){
        return this.isDebug;
    }

    /**
     * Name-and-value form: both strings pass through AnalyticsUtils sanitizers and eventTime is
     * set, but the event counter is not advanced.
     */
    @Deprecated
    public void doAnalytics( String name,String value) {
        if (baseData != null) {
            AnalyticsBean bean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData,bean);
            bean.setEventName(AnalyticsUtils.replaceSpecialSign(name));
            bean.setEventValue(AnalyticsUtils.replaceSpecialSign2(value));
            bean.setEventTime(System.currentTimeMillis());
            doAnalytics(bean);
        } else {
            Log.e("Analytics", "baseBean is null!");
        }
    }

    /**
     * An eventValue of -1 means no value and is stored as null, which toString then omits; 5 is
     * stored as the text "5".
     */
    public void doAnalytics(String eventCategory, String eventAction, String eventLabel, long eventValue){

        if(baseData != null){
            // Raised before copying so the event and the profile share the new id; the first event
            // after a fresh setup carries "1".
            eventId++;
            if(baseData != null){
                baseData.setEventId(String.valueOf(eventId));
            }
            AnalyticsBean bean = new AnalyticsBean();
            AnalyticsUtils.copyAnalyticsBean(baseData,bean);
            bean.setEventCategory(eventCategory);
            bean.setEventAction(eventAction);
            bean.setEventLabel(eventLabel);
            bean.setEventValue(eventValue!=-1?String.valueOf(eventValue):null);
            // Epoch milliseconds as text, written out as timestamp by toString.
            bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));

            doAnalytics(bean);
        }else{
            Log.e("Analytics", "baseBean is null!");
        }
    }

    /**
     * Does not check baseData, so callers may pass beans they built themselves. With the gate
     * closed the bean is only queued; with it open, queued beans are broadcast first and this one
     * after them, keeping arrival order.
     */
    public void doAnalytics(AnalyticsBean bean){
        if(isDebug){
            return ;
        }

        dealwithTmpBeans(bean,bGotUUIDFinished);
        if(bGotUUIDFinished){
            Intent intent = new Intent("com.common.analytics.receiver");
            intent.setPackage(context.getPackageName());
            intent.putExtra("data", bean);
            context.sendBroadcast(intent);
        }
    }

    /**
     * With the gate open it restamps each queued bean with the profile's current id, session and
     * user id, because they were copied before the id was known, broadcasts them in order and
     * empties the queue; with it closed it only appends a non-null bean, so a null bean then
     * changes nothing.
     */
    private void dealwithTmpBeans(@Nullable AnalyticsBean bean,boolean bGoted){
        synchronized (tempAnalyticsBeans){
            if(bGoted) {
                if (tempAnalyticsBeans == null || tempAnalyticsBeans.isEmpty()) {
                    tempAnalyticsBeans.clear();
                    return;
                } else {
                    for (AnalyticsBean tmpBean:tempAnalyticsBeans) {
                        tmpBean.setGaId(baseData.getGaId());
                        tmpBean.setSessionId(baseData.getSessionId());
                        tmpBean.setUDID(baseData.getUDID());
                        Intent intent = new Intent("com.common.analytics.receiver");
                        intent.setPackage(context.getPackageName());
                        intent.putExtra("data", tmpBean);
                        context.sendBroadcast(intent);
                    }
                    tempAnalyticsBeans.clear();
                }
            }else{
                if(bean!=null){
                    tempAnalyticsBeans.add(bean);
                }
            }
        }
    }

    /**
     * Broadcasts a session-end event at once, bypassing the queue and the gate, with isCache false
     * and sendData true; its eventValue is the text "-1", unlike the four-argument path, where -1
     * becomes null.
     */
    public void endSession(){
        if(isDebug){
            return ;
        }
        AnalyticsBean bean = new AnalyticsBean();
        AnalyticsUtils.copyAnalyticsBean(baseData,bean);
        bean.setEventCategory("session");
        bean.setEventAction("end");
        bean.setEventLabel(null);
        bean.setEventValue("-1");
        bean.setTimesTamp(String.valueOf(System.currentTimeMillis()));

        Intent intent = new Intent("com.common.analytics.receiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isCache", false);
        intent.putExtra("sendData", true);
        intent.putExtra("data", bean);
        context.sendBroadcast(intent);
    }

    /**
     * Carries no event, only the isCache flag, and ignores the gate.
     */
    public void sendCacheData(){
        if(isDebug){
            return ;
        }
        Intent intent = new Intent("com.common.analytics.receiver");
        intent.setPackage(context.getPackageName());
        intent.putExtra("isCache", true);
        context.sendBroadcast(intent);
    }

    /**
     * With the gate open, flushes queued events and then broadcasts a bare sendData flag; with it
     * closed, nothing is broadcast and nothing is queued.
     */
    public void sendData(){
        if(isDebug){
            return ;
        }
        dealwithTmpBeans(null,bGotUUIDFinished);
        if(bGotUUIDFinished) {
            Intent intent = new Intent("com.common.analytics.receiver");
            intent.setPackage(context.getPackageName());
            intent.putExtra("sendData", true);
            context.sendBroadcast(intent);
        }
    }

    public void setGaid(String gaid){
        this.gaid = gaid;
    }

    /**注册网络状态变化receiver*/
    private void registerConnectionChangeReceiver(){
        // The null check limits each instance to one registration.
        if(connectionChangeReceiver == null){
            connectionChangeReceiver = new ConnectionChangeReceiver();
            IntentFilter intentFilter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
            if(context!=null)
                context.registerReceiver(connectionChangeReceiver,intentFilter);
        }
    }

    private void destoryConnectionChangeReceiver(){
        if(connectionChangeReceiver != null){
            context.unregisterReceiver(connectionChangeReceiver);
            connectionChangeReceiver = null;
        }
    }

    /**
     * Inner class so it can write the outer instance's baseData; only Wi-Fi and mobile connections
     * set the flag, to "1" or "0", and any other type or a lost connection leaves the previous
     * value.
     */
    public class ConnectionChangeReceiver extends BroadcastReceiver {
        private final String TAG = ConnectionChangeReceiver.class.getSimpleName();
        @Override
        public void onReceive(Context context, Intent intent) {
            Log.d(TAG, "网络状态改变");
            ConnectivityManager connectivityManager = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivityManager.getActiveNetworkInfo();
            // getActiveNetworkInfo returns null when there is no active network, hence the check
            // before reading its type.
            if (activeNetInfo != null && activeNetInfo.isConnectedOrConnecting()) {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_WIFI:
                        Log.d(TAG, "network type = wifi");
                        if(baseData!=null)
                            baseData.setWifi("1");

                        break;
                    case ConnectivityManager.TYPE_MOBILE:
                        Log.d(TAG, "network type = mobile");
                        if(baseData!=null)
                            baseData.setWifi("0");

                        break;
                    default:
                        break;
                }
            }
        }
    }

}
