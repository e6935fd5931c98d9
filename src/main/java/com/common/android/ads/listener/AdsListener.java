package com.common.android.ads.listener;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;

/**
 * Callbacks of every ad format, told apart by their AdType.
 */
public interface AdsListener {
    void onAdsLoaded(AdType adType);

    void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode);

    void onAdsExpanded(AdType adType);

    void onAdsClicked(AdType adType);

    void onAdsCollapsed(AdType adType);
}
