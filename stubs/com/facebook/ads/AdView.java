// Stand-in for com.facebook.ads.AdView (Facebook Audience Network banner, not to be had here). A
// load with a placement id is filled with a blank solid view of the banner height; one without
// fails with AdError.NO_FILL. Callbacks come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.View;
import android.widget.FrameLayout;

public class AdView extends FrameLayout implements Ad {
    private final String mPlacementId;
    private final AdSize mAdSize;
    private AdListener mAdListener;

    public AdView(Context context, String placementId, AdSize adSize) {
        super(context);
        mPlacementId = placementId;
        mAdSize = adSize;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mAdListener.onError(AdView.this, AdError.NO_FILL);
                    return;
                }
                removeAllViews();
                View ad = new View(getContext());
                ad.setBackgroundColor(Color.LTGRAY);
                int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                        mAdSize.getHeight(), getResources().getDisplayMetrics());
                addView(ad, new LayoutParams(LayoutParams.MATCH_PARENT, height));
                mAdListener.onAdLoaded(AdView.this);
            }
        });
    }

    public void destroy() {
        removeAllViews();
    }
}
