// Stand-in for com.facebook.ads.AdChoicesView (Facebook Audience Network SDK, not to be had here):
// shows a native ad's AdChoices icon.
package com.facebook.ads;

import android.content.Context;
import android.widget.ImageView;

public class AdChoicesView extends ImageView {
    public AdChoicesView(Context context, NativeAd nativeAd, boolean expandable) {
        super(context);
        NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), this);
    }
}
