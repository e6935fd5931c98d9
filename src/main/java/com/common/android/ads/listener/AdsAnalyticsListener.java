package com.common.android.ads.listener;

import java.util.HashMap;

/**
 * Hears the ads' analytics events, each a map keyed Category, Action and Label.
 */
public interface AdsAnalyticsListener {
    void onAdsAnalytics(HashMap<String, Object> adDataMap);
}
