package com.common.android.analytics;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Receives the "com.common.analytics.receiver" broadcasts of Analytics. An event ("data") is
 * appended to the cache file; a send request ("sendData", or "isCache" with no event) sends the
 * cache to the CDS server; an event marked "isCache" false is sent at once instead of kept.
 * The file and network work runs in order on one background thread.
 */
public class AnalyticsReceiver extends BroadcastReceiver {
    private static final String TAG = "AnalyticsReceiver";
    private static final ExecutorService worker = Executors.newSingleThreadExecutor();

    @Override
    public void onReceive(Context context, Intent intent) {
        final Context appContext = context.getApplicationContext();
        final AnalyticsBean bean = (AnalyticsBean) intent.getSerializableExtra("data");
        final boolean isCache = intent.getBooleanExtra("isCache", true);
        final boolean sendData = intent.getBooleanExtra("sendData", false)
                || (bean == null && intent.getBooleanExtra("isCache", false));
        worker.execute(new Runnable() {
            @Override
            public void run() {
                if (bean != null && isCache) {
                    AnalyticsUtils.cacheAnalytics(appContext, bean + System.getProperty("line.separator"));
                } else if (bean != null) {
                    AnalyticsUtils.sendDataByGet(AnalyticsUtils.getAnalyticsUrl(appContext), bean.toString());
                }
                if (sendData) {
                    Log.d(TAG, "sending the analytics cache");
                    AnalyticsUtils.sendAndClearAnalytics(appContext, AnalyticsUtils.getAnalyticsUrl(appContext));
                }
            }
        });
    }
}
