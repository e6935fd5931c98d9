/*
 * Fills an inflated layout with a Facebook Audience Network NativeAd's title, body, call-to-action
 * text, icon, cover and AdChoices images, then registers the filled views for clicks. createAdView
 * inflates the binder's layout without attaching it. renderAdView then finds or builds the
 * NativeViewHolder for that view and hands it to update, which writes each field, swaps in a fresh
 * MediaView and registers the views. Each helper skips a null view, so a layout may leave out any
 * slot.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.NativeViewBinder;
import com.common.android.ads.NativeViewHolder;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAd;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

public class FANNativeAdRenderer {
    @NonNull
    private final NativeViewBinder mViewBinder;
    /**
     * Holders keyed by root view, so rendering the same view again skips the id lookups; weak keys
     * let a dropped view and its holder be collected without explicit removal.
     */
    @NonNull
    final WeakHashMap<View, NativeViewHolder> mViewHolderMap;

    /**
     * Kept for building a MediaView in update.
     */
    private Context context;
    public FANNativeAdRenderer(@NonNull final Context context,@NonNull final NativeViewBinder viewBinder) {
        this.context = context;
        mViewBinder = viewBinder;
        mViewHolderMap = new WeakHashMap<View, NativeViewHolder>();
    }

    @NonNull
    public View createAdView(@NonNull final Activity activity, @Nullable final ViewGroup parent) {
        // attachToRoot is false: parent only supplies layout params, and the caller attaches the
        // returned view.
        return LayoutInflater.from(activity)
                .inflate(mViewBinder.layoutId, parent, false);
    }

    public void renderAdView(@NonNull View view,@NonNull NativeAd nativeAd) {
        NativeViewHolder nativeViewHolder = mViewHolderMap.get(view);
        if(nativeViewHolder == null) {
            nativeViewHolder = NativeViewHolder.fromViewBinder(view, mViewBinder);
            mViewHolderMap.put(view, nativeViewHolder);
        }
        update(view, nativeViewHolder, nativeAd);
    }

    private void update(View view,@NonNull NativeViewHolder nativeViewHolder,@NonNull NativeAd nativeAd) {
        addTextView(nativeViewHolder.titleView, nativeAd.getAdTitle());
        addTextView(nativeViewHolder.textView, nativeAd.getAdBody());
        addCallActionBtn(nativeViewHolder.callToActionView, nativeAd.getAdCallToAction());
        loadImageView(nativeViewHolder.iconImageView, nativeAd.getAdIcon());
        loadImageView(nativeViewHolder.mainImageView, nativeAd.getAdCoverImage());
        loadImageView(nativeViewHolder.privacyInformationIconImageView, nativeAd.getAdChoicesIcon());

        MediaView mediaView = null;
        if(nativeViewHolder.mediaLayout != null) {
            // The MediaView of an earlier render goes, so a reused view holds only this ad's.
            for (int i = nativeViewHolder.mediaLayout.getChildCount() - 1; i >= 0; i--) {
                // Counting down keeps the indexes of children not yet checked valid after
                // removeViewAt.
                if (nativeViewHolder.mediaLayout.getChildAt(i) instanceof MediaView) {
                    nativeViewHolder.mediaLayout.removeViewAt(i);
                }
            }
            mediaView = new MediaView(context);
            mediaView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
            mediaView.setNativeAd(nativeAd);
            // Appending at the current child count puts the MediaView after every other child, so
            // it is drawn last.
            int index = nativeViewHolder.mediaLayout.getChildCount();
            nativeViewHolder.mediaLayout.addView(mediaView, index);
        }

        // Null slots are dropped by nativeViewList, including a mediaView left null when there is
        // no mediaLayout, so only present views are registered for clicks on this ad.
        if(view != null && nativeAd != null) {
            List<View> viewList = new ArrayList<View>();
            nativeViewList(nativeViewHolder.titleView, viewList);
            nativeViewList(nativeViewHolder.textView, viewList);
            nativeViewList(nativeViewHolder.callToActionView, viewList);
            nativeViewList(nativeViewHolder.mainImageView, viewList);
            nativeViewList(nativeViewHolder.iconImageView, viewList);
            nativeViewList(nativeViewHolder.privacyInformationIconImageView, viewList);
            nativeViewList(mediaView, viewList);

            nativeAd.registerViewForInteraction(view, viewList);

            // Measures with no size limit so the view's size reflects the new content.
            view.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);
        }

    }

    /**
     * Null checks run despite the annotations; a missing slot just leaves nothing set.
     */
    private void addTextView(@NonNull TextView textView,String text) {
        if(textView != null) {
            textView.setText(text);
        }
    }

    private void addCallActionBtn(@NonNull Button button,String text) {
        if(button != null) {
            button.setText(text);
        }
    }

    private void loadImageView(@NonNull ImageView imageView,@NonNull NativeAd.Image image) {
        if(imageView != null) {
            NativeAd.downloadAndDisplayImage(image, imageView);
        }
    }

    private void nativeViewList(@NonNull View view , List<View> viewlist) {
        if(view != null && viewlist != null) {
            viewlist.add(view);
        }
    }
}
