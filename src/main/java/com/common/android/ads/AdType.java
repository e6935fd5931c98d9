package com.common.android.ads;

/**
 * The ad formats. The order is the AdsManager.AD_* order, so ordinal() equals the AD_* value that
 * Unity receives.
 */
public enum AdType {
    AdTypeBannerAds,
    AdTypeRectAds,
    AdTypeInterstitialAds,
    AdTypeCrosspromoAds,
    AdTypeRewardedAds,
    AdTypeNativeAds
}
