package com.common.android.ads.listener;

/**
 * Kept by the providers and handed back; no callback goes through it.
 */
public interface BannerAdsListener {
}
