/*
 * Static helpers for the ads library: a shared, de-duplicated list of package names added at
 * runtime, screen density and tablet checks read from the device configuration, string lookup of
 * the app's manifest meta-data, and a version line naming this library and its ad SDKs. The
 * package list is created lazily on the first non-null add, so readers get null until then, and no
 * lock guards it.
 */
package com.common.android.ads.tools;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.chartboost.sdk.Chartboost;

import java.util.ArrayList;
import java.util.List;

public class AdsTools {
    /**
     * Library tag reported first in getVersion.
     */
    public static final String SDK_VESION= "ads_sdk-android-kids-lib-v1.0.3";
    //壳activity的包名
    private static List<String> activitiesPkg = null;

    /**
     * Ignores null, creates the list on first use and skips duplicates, so adding the same name
     * twice leaves one entry.
     */
    public static void addActivitiesPkgs(String pkg){
        if( pkg == null)
            return;
        if(activitiesPkg ==null){
            activitiesPkg = new ArrayList<>();
        }
        if(!activitiesPkg.contains(pkg)){
            activitiesPkg.add(pkg);
        }
    }

    /**
     * Returns the stored list itself, not a copy, and null if nothing was ever added.
     */
    public static List<String> getActivitiesPkg(){
        return activitiesPkg;
    }

    public static float getDensity(Context context){
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        return metrics.density;
    }

    /**
     * Reads the app's own manifest meta-data; any value type, such as an int or boolean, is turned
     * into text with toString, and a missing bundle, missing key or unknown package all yield
     * null.
     */
    public static String getMetaData(Context context,String key){
        ApplicationInfo appInfo = null;
        try {
            appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(),PackageManager.GET_META_DATA);
            if(appInfo.metaData == null){
                return null;
            }
            Object value = appInfo.metaData.get(key);
            if(value != null){
                return value.toString();
            }
            return null;
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Pipe-separated line; only the Chartboost part is queried at runtime, the other two entries
     * are fixed text.
     */
    public static String getVersion(){
        StringBuilder sb = new StringBuilder();
        sb.append("AdsSDK:").append(SDK_VESION);
        sb.append("|Chartboost:").append(Chartboost.getSDKVersion());
        sb.append("|Adcolony:").append("v2.3.5");
        sb.append("|Adx:").append("8.4.0");
        return sb.toString();
    }

    @SuppressLint("NewApi")
    public static boolean isTablet(Context context) {
        // Large and xlarge both count as a tablet.
        boolean xlarge = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_XLARGE);
        // Only the size bits of screenLayout are compared, so other layout flags don't change the
        // result; small and normal sizes give false.
        boolean large = ((context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) == Configuration.SCREENLAYOUT_SIZE_LARGE);
        return (xlarge || large);
    }
}
