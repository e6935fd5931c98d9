/*
 * Shows a native ad full screen, using the ad held by the MkInterstitialNativeFAN singleton.
 * onCreate reads the "Orientation" extra into a static field and picks the landscape or portrait
 * layout from it. If there is no singleton or no loaded ad, it finishes at once. Otherwise it
 * inflates the layout, wires the close button, fills the views through inflateAd and adds the
 * result as content. The close button and the back key both go through closeAdView, which tells
 * the singleton the display ended and then finishes. inflateAd reads the static orientation, so
 * onCreate must set it first.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.R;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.NativeAd;

import java.util.Arrays;

/**
 * Full Screen activity that displays Rich media ads.
 * from Native Ads of FAN.
 */
public class MkFsNativeFANActivity extends Activity {
    /**
     * Static, so it is shared by every instance and can be read by the static inflateAd. It holds
     * the value from the most recent onCreate and starts as portrait.
     */
    private static int orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;

    /**
     * Notifies the singleton before finishing; that call clears its loaded flag and starts the
     * next preload. With no singleton the activity just finishes.
     */
    private void closeAdView() {
        if (MkInterstitialNativeFAN.getInstance() != null) {
            MkInterstitialNativeFAN.getInstance().onInterstitialDisplayDismiss();
        }
        finish();
    }

    /**
     * Fills views under root with the ad's text and images, sizes the icon (and the info panel in
     * landscape), then makes the call-to-action, icon and main image clickable. The icon, title,
     * body, privacy icon and call-to-action views are used without null checks, so root must
     * contain them.
     */
    public static void inflateAd(NativeAd nativeAd,
                          View root, Context context) {
        RelativeLayout nativeAdInfosLayout;
        ImageView nativeAdMainImage;
        ImageView nativeAdIcon;
        ImageView privacyInformationIcon;
        TextView nativeAdTitle;
        TextView nativeAdBody;
        Button nativeAdCallToAction;

        // These are in sp, the unit TextView.setTextSize(float) uses. On a tablet the phone sizes
        // are doubled, from 12 and 9 to 24 and 18.
        float defaultTitleTextSize = 12;
        float defaultSocialContextTextSize = 9;

        // Given in dp and converted to pixels below. It is used both as the icon's edge and as the
        // landscape info panel's height.
        int paddingAndIconHeight = 50;
        
        if(AdsTools.isTablet(context)) {
            defaultTitleTextSize = 24;
            defaultSocialContextTextSize = 18;
            paddingAndIconHeight = 90;
        }

        // Converts dp to pixels and truncates. For example, 50 dp at density 2.0 gives 100 px, and
        // 90 dp at density 1.5 gives 135 px.
        paddingAndIconHeight = (int) TypedValue.applyDimension(
                TypedValue.COMPLEX_UNIT_DIP, paddingAndIconHeight, context.getResources().getDisplayMetrics());

        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            nativeAdInfosLayout = (RelativeLayout) root.findViewById(R.id.native_ad_infos);
            // New LinearLayout params fully replace the panel's old ones, so any other layout
            // attributes from the XML are dropped.
            LinearLayout.LayoutParams bodyParams = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, paddingAndIconHeight);
            if (nativeAdInfosLayout != null) {
                nativeAdInfosLayout.setLayoutParams(bodyParams);
            }
        }

        nativeAdMainImage = (ImageView) root.findViewById(R.id.native_ad_main_image);
        nativeAdIcon = (ImageView) root.findViewById(R.id.native_ad_icon_image);
        nativeAdTitle = (TextView) root.findViewById(R.id.native_ad_title);
        nativeAdBody = (TextView) root.findViewById(R.id.native_ad_text);
        privacyInformationIcon = (ImageView) root.findViewById(R.id.native_privacy_information_icon_image);
        nativeAdCallToAction = (Button) root.findViewById(R.id.native_cta);
        
        // Builds params of the same type as the icon's current ones, so they suit its parent.
        // Rules such as alignment from the XML are replaced. An icon under any other kind of
        // parent keeps its size.
        if (nativeAdIcon.getLayoutParams() instanceof RelativeLayout.LayoutParams) {
            RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams(
                    paddingAndIconHeight, paddingAndIconHeight);
            nativeAdIcon.setLayoutParams(iconParams);
        } else if (nativeAdIcon.getLayoutParams() instanceof LinearLayout.LayoutParams) {
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(
                    paddingAndIconHeight, paddingAndIconHeight);
            nativeAdIcon.setLayoutParams(iconParams);
        }

        nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
        nativeAdCallToAction.setVisibility(View.VISIBLE);
        // The call-to-action uses the title size, not the body size.
        nativeAdCallToAction.setTextSize(defaultTitleTextSize);
        nativeAdTitle.setText(nativeAd.getAdTitle());
        nativeAdTitle.setTextSize(defaultTitleTextSize);
        nativeAdBody.setText(nativeAd.getAdBody());
        nativeAdBody.setTextSize(defaultSocialContextTextSize);

        // Downloading and setting the ad icon.
        NativeAd.Image adIcon = nativeAd.getAdIcon();
        NativeAd.downloadAndDisplayImage(adIcon, nativeAdIcon);

        NativeAd.Image adChoicesImage = nativeAd.getAdChoicesIcon();
        NativeAd.downloadAndDisplayImage(adChoicesImage, privacyInformationIcon);

        // Download and setting the cover image.
        NativeAd.Image adCoverImage = nativeAd.getAdCoverImage();
        NativeAd.downloadAndDisplayImage(adCoverImage, nativeAdMainImage);
        // Only these three views react to clicks; the title and body do not.
        nativeAd.registerViewForInteraction(root, Arrays.asList(new View[]{nativeAdCallToAction, nativeAdIcon, nativeAdMainImage}));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Defaults to portrait when the extra is missing. It also writes the static field that
        // inflateAd reads later.
        orientation = getIntent().getIntExtra("Orientation", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        int layout;

        // Only LANDSCAPE gives the landscape layout; any other value, including unspecified, gives
        // portrait.
        if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            layout = R.layout.fan_native_interstitial_ad_layout_landscape;
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            layout = R.layout.fan_native_interstitial_ad_layout_prorait;
        }

        // Recreated by the system after the app's process ended, there is no ad to show.
        if ( layout == -1 || MkInterstitialNativeFAN.getInstance() == null
                || MkInterstitialNativeFAN.getInstance().getNativeAd() == null) {
            // Finishes without calling closeAdView, so the singleton gets no dismiss notification
            // here.
            finish();
        } else {
                           
            LayoutInflater layoutInflater = LayoutInflater.from(this);
            // Inflated with no parent, so the XML root's layout params are not applied;
            // addContentView supplies MATCH_PARENT params instead.
            View layoutView = layoutInflater.inflate(layout,
                    null,
                    false);

            // Click on the [x] button to close the ad.
            ImageButton closeAdNative = (ImageButton) layoutView.findViewById(R.id.native_ad_close);
            closeAdNative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeAdView();
                }
            });

            // Passes this activity as the context, so the tablet check and the display density
            // come from it.
            inflateAd(MkInterstitialNativeFAN.getInstance().getNativeAd(), layoutView,this);
            
            addContentView(layoutView, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Consumes the back key and routes it through closeAdView, so the singleton is notified
        // the same way as for the close button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeAdView();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
