package com.common.android.analyticscenter;

import android.content.Context;
import android.util.Log;

import com.common.android.ads.tools.AdsTools;
import com.common.android.analytics.Analytics;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;
import com.common.android.analyticscenter.utils.DebugUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's analytics entry: start once with the game's Context, then sendEvent. Events go to the
 * studio's CDS server through Analytics; in debug mode nothing is sent and DebugUtil logs each
 * event for the analytics platforms the game lists.
 */
public class AnalyticsCenter {
    private static final String TAG = "AnalyticsCenter";
    /**
     * Meta-data holding the sum of the analytics platform codes the game uses (1 Flurry, 2 native
     * analytics, 4 Google Analytics, 8 Quantcast), e.g. 3 for Flurry and native analytics.
     */
    public static final String KEY_ANALYTICS_PLATFORM = "Analytics Platform";
    public static final String ANALYTICS_VERSION = "1.0";

    private static AnalyticsCenter instance;
    private Context mContext;
    private Analytics mAnalytics;
    private boolean mIsDebug;
    private List<Integer> mPlatforms = new ArrayList<Integer>();

    private AnalyticsCenter() {
    }

    public static AnalyticsCenter getInstace() {
        if (instance == null) {
            instance = new AnalyticsCenter();
        }
        return instance;
    }

    /**
     * platformCode: 32 Google Play, 33 Amazon. Sets up Analytics and starts the device id lookup,
     * whose result releases the events queued until then.
     */
    public void start(Context context, int platformCode, boolean isDebug) {
        mContext = context;
        mIsDebug = isDebug;
        mPlatforms = new ArrayList<Integer>();
        String codes = AdsTools.getMetaData(context, KEY_ANALYTICS_PLATFORM);
        int sum = codes == null ? 0 : Integer.parseInt(codes);
        for (int code = 1; code <= 8; code *= 2) {
            if ((sum & code) != 0) {
                mPlatforms.add(code);
            }
        }

        mAnalytics = Analytics.getInstance(context.getApplicationContext());
        mAnalytics.setDebug(isDebug);
        mAnalytics.setup(platformCode, ANALYTICS_VERSION);
        String uuid = AndriodUUIDHelper.getUUID();
        if (uuid == null) {
            AndriodUUIDHelper.initGPAdverstingId(context.getApplicationContext());
        } else {
            mAnalytics.resetUniqueIds(uuid);
        }
        if (isDebug) {
            DebugUtil.checkSdkInitInfo(context, mPlatforms, true);
        }
    }

    public void sendEvent(String category, String action) {
        sendEvent(category, action, null, -1);
    }

    public void sendEvent(String category, String action, String label, long value) {
        if (mAnalytics == null) {
            Log.e(TAG, "call start(context, platformCode, isDebug) first");
            return;
        }
        mAnalytics.doAnalytics(category, action, label, value);
        if (mIsDebug) {
            DebugUtil.logEvent(mContext, mPlatforms, true, category, action, label, value);
        }
    }
}
