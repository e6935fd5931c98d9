/*
 * The five events of AdsListener for the rect ad alone, so none carries an AdType.
 */
package com.common.android.ads.listener;

import com.common.android.ads.AdsErrorCode;

/**
 * Callbacks of the rect ad.
 */
public interface RectAdsListener {
    void onRectLoaded();

    void onRectFailed(AdsErrorCode adsErrorCode);

    void onRectExpanded();

    void onRectClicked();

    void onRectCollapsed();
}
