// Stand-in for com.jirbo.adcolony.AdColony (AdColony SDK, not to be had here). A zone given to
// configure() with an app id is "active" (filled) at once, and the availability listeners hear so
// on the main looper; any other zone is "invalid".
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdColony {
    private static boolean sConfigured;
    private static String sAppId;
    private static List<String> sZoneIds = new ArrayList<String>();
    private static final List<AdColonyAdAvailabilityListener> sAvailabilityListeners =
            new ArrayList<AdColonyAdAvailabilityListener>();
    private static final List<AdColonyV4VCListener> sV4VCListeners = new ArrayList<AdColonyV4VCListener>();

    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds) {
        sConfigured = true;
        sAppId = appId;
        sZoneIds = Arrays.asList(zoneIds);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (String zoneId : sZoneIds) {
                    if ("active".equals(statusForZone(zoneId))) {
                        for (AdColonyAdAvailabilityListener listener : sAvailabilityListeners) {
                            listener.onAdColonyAdAvailabilityChange(true, zoneId);
                        }
                    }
                }
            }
        });
    }

    public static boolean isConfigured() {
        return sConfigured;
    }

    public static String statusForZone(String zoneId) {
        boolean active = !TextUtils.isEmpty(sAppId) && !TextUtils.isEmpty(zoneId) && sZoneIds.contains(zoneId);
        return active ? "active" : "invalid";
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener) {
        sAvailabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener) {
        sV4VCListeners.add(listener);
    }

    // The app hands on its activity's pause and resume; the stand-in plays nothing to pause.
    public static void pause() {
    }

    public static void resume(Activity activity) {
    }

    static String firstZone() {
        return sZoneIds.isEmpty() ? null : sZoneIds.get(0);
    }

    static List<AdColonyV4VCListener> v4vcListeners() {
        return sV4VCListeners;
    }
}
