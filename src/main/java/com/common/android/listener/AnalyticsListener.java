package com.common.android.listener;

/**
 * The game's own analytics events.
 */
public interface AnalyticsListener {
    void onAnalytics(String category, String action);

    void onAnalytics(String category, String action, String label, long value);
}
