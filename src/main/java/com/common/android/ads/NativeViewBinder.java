package com.common.android.ads;

/**
 * The game's own native ad layout and the ids of its views. An id left at 0 means the layout has
 * no such view, and the renderer skips it.
 */
public class NativeViewBinder {
    public final int layoutId;
    public int titleId;
    public int textId;
    public int callToActionId;
    public int iconImageId;
    public int mainImageId;
    public int privacyInformationIconImageId;
    public int mediaLayoutId;

    public NativeViewBinder(int layoutId) {
        this.layoutId = layoutId;
    }
}
