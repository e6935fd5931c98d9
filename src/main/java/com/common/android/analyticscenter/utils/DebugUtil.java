/*
 * Writes readable traces of analytics calls to logcat under one tag, and can also show a summary
 * as a toast. Every public method checks that the platform list is non-null and non-empty, and
 * does nothing otherwise. It then walks the list and, for each platform code (1, 2, 4 or 8), logs
 * a line shaped like that platform's call. Codes outside that set reach an empty default and add
 * nothing. All members are static and hold no state between calls, so each call stands alone.
 */
package com.common.android.analyticscenter.utils;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.Toast;

import com.common.android.ads.tools.AdsTools;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

@SuppressWarnings("unused")
public class DebugUtil {
    public static final String CATEGORY_USER = "UserEvent";
    /**
     * Prefixes that tag each part of a logged string: c for category, a for action, m for a
     * parameter map, l for label and v for value, as in "c:" + category.
     */
    public static final String C               = "c:";
    public static final String A               = "a:";
    public static final String M               = "m:";
    public static final String L               = "l:";
    public static final String V               = "v:";
    public static final String SDK_FLURRY      = "Flurry";
    public static final String SDK_NATIVE_NANLYTICS = "NativeAnalytics";
    public static final String SDK_GA          = "GoogleAnalytics";
    public static final String SDK_QUANTCAST   = "Quantcast";
    public static final String SDK_FIREBASE   = "Firebase";
    public static final String SDK_COMSCORE   = "ComScore";

    private static final String TAG = "AnalysticsDebug";

    public static final String SEND_EVENT = "SendEvent";
    public static final String SEND_SCREEN_EVENT  = "SendScreenEvent";

    /**
     * Builds one string with a line for each recognised code. Flurry, GA and Quantcast lines add a
     * manifest metadata value read through AdsTools.getMetaData, while code 2 lists only its name.
     * A null context skips everything. A repeated code in the list repeats its line.
     */
    public static void checkSdkInitInfo(Context mContext, List<Integer> analysticsPlatformList, boolean isDisplayToast) {
        if (analysticsPlatformList != null && !analysticsPlatformList.isEmpty() && mContext != null) {
            StringBuffer sb = new StringBuffer();
            for (Integer analysticsPlatform : analysticsPlatformList) {
                switch (analysticsPlatform) {
                    case 1: {
                        sb.append(SDK_FLURRY).append(":")
                                .append(AdsTools.getMetaData(mContext, "Analytics Platform1")).append("\n");
                    }
                    break;

                    case 2:
                        sb.append(SDK_NATIVE_NANLYTICS).append("\n");
                        break;

                    case 4: {
                        sb.append(SDK_GA).append(":")
                                .append(AdsTools.getMetaData(mContext, "Analytics Platform2")).append("\n");
                    }
                    break;
                    case 8: {
                        sb.append(SDK_QUANTCAST).append(":")
                                .append(AdsTools.getMetaData(mContext, "Analytics Platform4")).append("\n");
                    }
                    break;
                    default:
                }
            }


            // A list holding only unrecognised codes still logs, as an empty string.
            Log.d(TAG, sb.toString());
            if (isDisplayToast) {
                showToast(mContext, sb.toString());
            }
        }
    }

    /**
     * Before formatting, a null or empty category becomes "UserEvent" and a null action or label
     * becomes "". For example, category null, action "tap", label null gives the summary
     * "SendEvent(c:UserEvent,a:tap,l:)". The value is left out of this summary; only the platform
     * lines may carry it.
     */
    public static void logEvent(Context mContext, List<Integer> analysticsPlatformList, boolean isDisplayToast, String category, String action, String label, long value) {
        if (analysticsPlatformList != null && !analysticsPlatformList.isEmpty()) {
            if (category == null || category.length() < 1) {
                category = CATEGORY_USER;
            }

            if (action == null || action.length() < 1) {
                action = "";
            }

            if (label == null) {
                label = "";
            }

            StringBuffer sb = new StringBuffer();
            sb.append(SEND_EVENT).append("(")
                    .append(C + category + ",")
                    .append(A + action + ",")
                    .append(L + label)
                    .append(")");
            String buildStr = sb.toString();
            Log.d(TAG, buildStr);
            if (isDisplayToast) {
                showToast(mContext, buildStr);
            }

            for (Integer analysticsPlatform : analysticsPlatformList) {
                switch (analysticsPlatform) {
                    // Flurry joins category and action with an underscore into one event name. For
                    // category "game", action "win", label "lvl3" and value 2, it logs
                    // Flurry:SendEvent(c:game_win, {...}), where the map holds label=lvl3 and
                    // value=2 in HashMap order.
                    case 1: {
                        StringBuffer appBuffer = new StringBuffer();
                        appBuffer.append(SDK_FLURRY).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(C + (category + "_" + action));
                        // With an empty label, the value is dropped as well, even when it is
                        // non-negative.
                        if (label != null && label.length() > 0) {
                            HashMap<String, String> params = new HashMap<>();
                            params.put("label", label);
                            // A negative value leaves the "value" entry out of the map.
                            if (value >= 0) {
                                params.put("value", value + "");
                            }
                            appBuffer.append( ", " + params.toString() + ")");
                        } else {
                            appBuffer.append(")");
                        }

                        Log.d(TAG, appBuffer.toString());
                    }
                    break;

                    case 2:
                        // Only the native-analytics line skips the app/retention pair; the other
                        // platforms still log it.
                        if ("app".equals(category) && "retention".equals(action)) {
                            break;
                        }

                        StringBuffer buffer = new StringBuffer();
                        buffer.append(SDK_NATIVE_NANLYTICS).append(":")
                                .append(SEND_EVENT).append("(")
                                .append(C + category + ",")
                                .append(A + action + ",")
                                .append(L + label + ",")
                                .append(V + value + ")");
                        Log.d(TAG, buffer.toString());
                        break;

                    case 4:
                        // GA logs only session pause, end and resume events; any other category or
                        // action gives no GA line.
                        if ("session".equals(category) && ("pause".equals(action) || "end".equals(action) || "resume".equals(action))){
                            StringBuffer googleBuffer = new StringBuffer();
                            googleBuffer.append(SDK_GA).append(":")
                                    .append(SEND_EVENT).append("(")
                                    .append(C + category + ",")
                                    .append(A + action + ",")
                                    .append(L + label);
                            // A value of 0 or more is appended as ",v:", so 3 gives
                            // "...,l:x,v:3)". A negative value closes the call after the label.
                            if (value >= 0) {
                                googleBuffer.append(",v:" + value + ")");
                            } else {
                                googleBuffer.append(")");
                            }

                            Log.d(TAG, googleBuffer.toString());
                        }
                        break;

                    case 8: {
                            // Quantcast needs both a non-empty action and a non-empty label. It
                            // logs category_action as the event name and never includes the value.
                            if (action != null && action.length() > 0 && label != null && label.length() > 0) {
                                StringBuffer quantcastBuffer = new StringBuffer();
                                String eventName = category + "_" + action;
                                quantcastBuffer.append(SDK_QUANTCAST).append(":")
                                        .append(SEND_EVENT).append("(")
                                        .append(C + eventName + ",")
                                        .append(L + label + ")");
                                Log.d(TAG, quantcastBuffer.toString());
                            }
                    }
                    break;

                    default:
                }
            }
        }
    }

    /**
     * Map form of logEvent. A null or empty map logs nothing. The summary line always uses
     * "UserEvent" as its category. The passed category is not normalised, so null prints as "null"
     * in the platform lines.
     */
    public static void logEvent(Context mContext, List<Integer> analysticsPlatformList, boolean isDisplayToast, String category, Map<String, String> params) {
        if (analysticsPlatformList != null && !analysticsPlatformList.isEmpty()) {

            if (params != null && !params.isEmpty()) {

                StringBuffer sb = new StringBuffer();
                sb.append(SEND_EVENT).append("(")
                        .append(C + CATEGORY_USER + ",")
                        .append(M + params.toString() + ")");
                String buildStr = sb.toString();
                Log.d(TAG, buildStr);
                if (isDisplayToast) {
                    showToast(mContext, buildStr);
                }

                // Flattens the map into "key:value|" pairs with a trailing pipe, in the map's
                // iteration order. For example, {a=1, b=2} gives "a:1|b:2|". Native and Quantcast
                // lines use this form, while Flurry uses the map's toString.
                Iterator<Map.Entry<String, String>> iterator = params.entrySet().iterator();
                StringBuilder builder = new StringBuilder();
                while (iterator.hasNext()) {
                    Map.Entry<String, String> entry = iterator.next();
                    String key = entry.getKey();
                    String val = entry.getValue();
                    builder.append(key).append(":").append(val).append("|");
                }

                for (Integer analysticsPlatform : analysticsPlatformList) {
                    // There is no case for code 4 here, so map events never produce a GA line.
                    switch (analysticsPlatform) {
                        case 1:

                            StringBuffer appBuffer = new StringBuffer();
                            appBuffer.append(SDK_FLURRY).append(":")
                                    .append(SEND_EVENT).append("(")
                                    .append(CATEGORY_USER + ",")
                                    .append(category + ",")
                                    .append(params.toString() + ")");

                            Log.d(TAG, appBuffer.toString());
                            break;

                        case 2:
                            StringBuffer buffer = new StringBuffer();
                            buffer.append(SDK_NATIVE_NANLYTICS).append(":")
                                    .append(SEND_EVENT).append("(")
                                    .append(CATEGORY_USER + ",")
                                    .append(category + ",")
                                    .append(builder.toString() + ")");

                            Log.d(TAG, buffer.toString());
                            break;

                        case 8: {
                            StringBuffer quantcastBuffer = new StringBuffer();
                            quantcastBuffer.append(SDK_QUANTCAST).append(":")
                                    .append(SEND_EVENT).append("(")
                                    .append(category + ",")
                                    .append(builder.toString() + ")");

                            Log.d(TAG, quantcastBuffer.toString());
                        }
                        break;

                        default:
                    }
                }
            }

        }

    }


    /**
     * The summary joins the name with a colon, as in "SendScreenEvent:home". Every platform line
     * instead wraps the name in parentheses, as in "GoogleAnalytics:SendScreenEvent(home)". All
     * four codes log a screen. A null name prints as "null".
     */
    public static void logScreenEvent(Context mContext, List<Integer> analysticsPlatformList, boolean isDisplayToast, String screenName) {
        if (analysticsPlatformList != null && !analysticsPlatformList.isEmpty()) {
            StringBuffer sb = new StringBuffer();
            sb.append(SEND_SCREEN_EVENT).append(":").append(screenName);
            Log.d(TAG, sb.toString());
            if (isDisplayToast) {
                showToast(mContext, sb.toString());
            }

            for (Integer analysticsPlatform : analysticsPlatformList) {
                switch (analysticsPlatform) {
                    case 1:
                        StringBuffer appBuffer = new StringBuffer();
                        appBuffer.append(SDK_FLURRY).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
                        Log.d(TAG, appBuffer.toString());
                        break;

                    case 2:
                        StringBuffer buffer = new StringBuffer();
                        buffer.append(SDK_NATIVE_NANLYTICS).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
                        Log.d(TAG, buffer.toString());
                        break;

                    case 4:
                        StringBuffer googleBuffer = new StringBuffer();
                        googleBuffer.append(SDK_GA).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
                        Log.d(TAG, googleBuffer.toString());
                        break;

                    case 8:
                        StringBuffer quantcastBuffer = new StringBuffer();
                        quantcastBuffer.append(SDK_QUANTCAST).append(":").append(SEND_SCREEN_EVENT).append("(").append(screenName + ")");
                        Log.d(TAG, quantcastBuffer.toString());
                        break;

                    default:
                }
            }
        }
    }


    /**
     * Shows a toast only for an Activity context; any other context shows nothing. The toast is
     * posted through runOnUiThread, so callers may be on any thread.
     */
    public static void showToast(final Context context, final String msg) {
        if (context != null && context instanceof Activity) {
            ((Activity) context).runOnUiThread(new Runnable() {
                                                    public void run() {
                                                        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
                                                    }
                                                }
            );
        }
    }

}
