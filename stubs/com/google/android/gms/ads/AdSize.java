// Stand-in for com.google.android.gms.ads.AdSize (AdMob SDK, not to be had here): the banner
// sizes the library asks for, in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.TypedValue;

public final class AdSize {
    /** Full screen width, 50 dp high. */
    public static final AdSize SMART_BANNER = new AdSize(-1, 50);
    public static final AdSize MEDIUM_RECTANGLE = new AdSize(300, 250);

    private final int mWidth;
    private final int mHeight;

    private AdSize(int width, int height) {
        mWidth = width;
        mHeight = height;
    }

    public int getWidthInPixels(Context context) {
        return mWidth < 0 ? context.getResources().getDisplayMetrics().widthPixels : dp(context, mWidth);
    }

    public int getHeightInPixels(Context context) {
        return dp(context, mHeight);
    }

    private static int dp(Context context, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp,
                context.getResources().getDisplayMetrics());
    }
}
