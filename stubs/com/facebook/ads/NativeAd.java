// Stand-in for com.facebook.ads.NativeAd (Facebook Audience Network SDK, not to be had here). A load
// with a placement id is filled with placeholder texts and tiny solid images drawn in memory; one
// without fails with AdError.NO_FILL. A click on a registered view reports onAdClicked. Callbacks
// come on the main looper.
package com.facebook.ads;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Once a load succeeds, the getters give fixed placeholder texts and image sizes, where the real
 * SDK gives the served ad's own content.
 */
public class NativeAd implements Ad {
    public enum MediaCacheFlag {
        ALL
    }

    public static class Image {
        private final int mWidth;
        private final int mHeight;

        private Image(int width, int height) {
            mWidth = width;
            mHeight = height;
        }
    }

    private final String mPlacementId;
    private final List<View> mRegisteredViews = new ArrayList<View>();
    private AdListener mAdListener;
    private boolean mLoaded;

    public NativeAd(Context context, String placementId) {
        mPlacementId = placementId;
    }

    public void setAdListener(AdListener adListener) {
        mAdListener = adListener;
    }

    public void loadAd(MediaCacheFlag flag) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(mPlacementId)) {
                    mAdListener.onError(NativeAd.this, AdError.NO_FILL);
                } else {
                    mLoaded = true;
                    mAdListener.onAdLoaded(NativeAd.this);
                }
            }
        });
    }

    public String getAdTitle() {
        return mLoaded ? "Ad" : null;
    }

    public String getAdBody() {
        return mLoaded ? "Placeholder ad" : null;
    }

    public String getAdCallToAction() {
        return mLoaded ? "Open" : null;
    }

    public Image getAdIcon() {
        return mLoaded ? new Image(8, 8) : null;
    }

    public Image getAdCoverImage() {
        return mLoaded ? new Image(16, 9) : null;
    }

    public Image getAdChoicesIcon() {
        return mLoaded ? new Image(4, 4) : null;
    }

    /**
     * This draws a light grey bitmap of the image's size in memory, on the calling thread, where
     * the real SDK downloads the image from its URL.
     */
    public static void downloadAndDisplayImage(Image image, ImageView imageView) {
        if (image != null && imageView != null) {
            Bitmap bitmap = Bitmap.createBitmap(image.mWidth, image.mHeight, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.LTGRAY);
            imageView.setImageBitmap(bitmap);
        }
    }

    public void registerViewForInteraction(View view, List<View> clickableViews) {
        unregisterView();
        View.OnClickListener onClick = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        mAdListener.onAdClicked(NativeAd.this);
                    }
                });
            }
        };
        for (View clickable : clickableViews) {
            clickable.setOnClickListener(onClick);
            mRegisteredViews.add(clickable);
        }
    }

    public void unregisterView() {
        for (View clickable : mRegisteredViews) {
            clickable.setOnClickListener(null);
        }
        mRegisteredViews.clear();
    }

    public void destroy() {
        unregisterView();
        mLoaded = false;
    }
}
