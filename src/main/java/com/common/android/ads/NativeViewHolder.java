/*
 * Looks up the views of one inflated native ad layout once, by the ids a NativeViewBinder gives,
 * so a renderer can fill them without repeated searches. Only fromViewBinder builds holders. Each
 * cast is checked only at runtime: an id naming a view of another type throws ClassCastException.
 */
package com.common.android.ads;

import android.support.annotation.NonNull;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * The views of one inflated native ad layout, looked up once through a NativeViewBinder. A view
 * the binder names no id for stays null.
 */
public class NativeViewHolder {
    public TextView titleView;
    public TextView textView;
    public Button callToActionView;
    public ImageView iconImageView;
    public ImageView mainImageView;
    public ImageView privacyInformationIconImageView;
    public ViewGroup mediaLayout;

    private NativeViewHolder() {
    }

    @NonNull
    public static NativeViewHolder fromViewBinder(@NonNull View view, @NonNull NativeViewBinder viewBinder) {
        NativeViewHolder holder = new NativeViewHolder();
        holder.titleView = (TextView) find(view, viewBinder.titleId);
        holder.textView = (TextView) find(view, viewBinder.textId);
        holder.callToActionView = (Button) find(view, viewBinder.callToActionId);
        holder.iconImageView = (ImageView) find(view, viewBinder.iconImageId);
        holder.mainImageView = (ImageView) find(view, viewBinder.mainImageId);
        holder.privacyInformationIconImageView = (ImageView) find(view, viewBinder.privacyInformationIconImageId);
        holder.mediaLayout = (ViewGroup) find(view, viewBinder.mediaLayoutId);
        return holder;
    }

    private static View find(View view, int id) {
        // Id 0 returns null without a search; an id absent from the layout also yields null from
        // findViewById.
        return id == 0 ? null : view.findViewById(id);
    }
}
