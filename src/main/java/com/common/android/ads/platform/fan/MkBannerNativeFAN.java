/*
 * Builds a banner from a Facebook Audience Network NativeAd shown in an inflated phone or tablet
 * layout, attached to the base class's adViewContainer. One shared instance comes from
 * getInstance. Its constructor runs initBanner, which sizes the banner and inflates the layout
 * only if adViewContainer is already set; otherwise preload does this lazily. Each preload creates
 * a fresh NativeAd and requests it with all media cached, and onAdLoaded accepts only that ad,
 * fills the layout through inflateAd, replaces the AdChoicesView and reveals a shown banner. show,
 * setVisible, remove and setLayout post view changes to the Activity's UI thread, and the view
 * becomes visible only once bLoaded is set.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.R;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;

import java.util.Arrays;

public class MkBannerNativeFAN extends BaseBanner implements AdListener {
	private static final String TAG = "MkBannerNativeFAN";
	private static MkBannerNativeFAN instance = null;

 	/**
 	 * Replaced by each preload, so callbacks for an older request fail the identity check in
 	 * onAdLoaded.
 	 */
 	private NativeAd nativeAd;
	private RelativeLayout adView;
	/**
	 * Lives in adViewContainer itself, not inside adView.
	 */
	private AdChoicesView adChoicesView;
	private String mAdUnitId;
	/**
	 * Set in onAdLoaded and never cleared; it gates every switch to VISIBLE.
	 */
	private boolean bLoaded = false;
	
	private RelativeLayout adViewlayout;
	/**
	 * Pixel sizes set by initBanner from dp.
	 */
	private int nativeHeight = 0;
	private int nativeWidth = 0;
	
	private MkBannerNativeFAN(Context c) {
		super(c);
		// If adViewContainer is null at this point, only sizes and params are computed and adView
		// stays null until preload calls initBanner again.
		initBanner();
	}

	/**
	 * Later calls ignore their Context until destory clears the instance.
	 */
	public static MkBannerNativeFAN getInstance(Context c) {
		if (instance == null) {
			instance = new MkBannerNativeFAN(c);
		}
		return instance;
	}
	
	private void readAdInfoFromManifest() {
		if (AdsTools.isTablet(context)) {
			mAdUnitId = AdsTools.getMetaData(context, "Pad Banner");
		} else {
			mAdUnitId = AdsTools.getMetaData(context, "Phone Banner");
		}
		this.setAdId( mAdUnitId);
	}
	
	@Override
	public void destory() {
		// remove runs while adView and context are still set; clearing instance lets getInstance
		// build a new banner.
		remove();
		context = null;
		adView = null;
		adViewContainer = null;
		adViewLayoutParams = null;
		instance = null;
		if(nativeAd != null ) {
			nativeAd.destroy();
		}
	}

	@Override
	public View getAdView() {
		return adView;
	}

	@Override
	protected void initBanner() {
		readAdInfoFromManifest();
		int nativeLayout = R.layout.fan_native_ad_layout_diy_phone;
		if (AdsTools.isTablet(context)) {
			nativeLayout = R.layout.fan_native_ad_layout_diy_tablet;
			// dp to px via display density: at density 2.0, tablet 90 x 680 dp gives 180 x 1360
			// px, and phone 50 x 360 dp gives 100 x 720 px.
			nativeHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 90, context.getResources().getDisplayMetrics());
			nativeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 680, context.getResources().getDisplayMetrics());
		} else {
			nativeHeight = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, context.getResources().getDisplayMetrics());
			nativeWidth = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 360, context.getResources().getDisplayMetrics());
		}
		// The outer view spans the container's width at banner height; the inner native_ad_layout
		// below gets the fixed nativeWidth.
		adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, nativeHeight, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		if( adViewContainer != null) {
			// Inflated against the container for its layout params but not attached; show does the
			// attaching.
			adView =  (RelativeLayout) LayoutInflater.from(context).inflate(nativeLayout, adViewContainer,false);
			adView.setLayoutParams(adViewLayoutParams);
			adViewlayout = (RelativeLayout) adView.findViewById(R.id.native_ad_layout);
			if( adViewlayout != null ) {
				adViewlayout.getLayoutParams().width = nativeWidth;
				adViewlayout.getLayoutParams().height = nativeHeight;
				adViewlayout.setLayoutParams(adViewlayout.getLayoutParams());
			}
			// Starts hidden so an empty layout never shows; onAdLoaded looks for this INVISIBLE
			// state.
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void onAdClicked(Ad ad) {
	}

	@Override
	public void onAdLoaded(Ad ad) {
		// Ignores a callback for any ad but the latest one requested.
		if(nativeAd == null || nativeAd != ad) {
			return ;
		}
		bLoaded = true;
		// A banner the caller hid or removed stays so. One shown before it loaded is seen now.
		if(adView != null && isActive && adView.getVisibility() == View.INVISIBLE) {
			adView.setVisibility(View.VISIBLE);
			if(adView.getParent() != null) {
				if(adsListener != null) {
					adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
				}
				adsActionAnalystics("ads", "impression", "banner");
			}
		}
		// Clears the previous registration before inflateAd registers the views again.
		nativeAd.unregisterView();

		// Made for each loaded ad, in place of the previous ad's. Index 0 puts it beneath the
		// container's other children.
		if (adChoicesView != null) {
			adViewContainer.removeView(adChoicesView);
		}
		adChoicesView = new AdChoicesView(context, nativeAd, true);
		adViewContainer.addView(adChoicesView, 0);

		inflateAd(nativeAd, adView, context);
		if(isDebug) Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " + isAutoShow);
		// With isAutoShow, show attaches a detached banner and, since bLoaded is now true, reports
		// expanded and impression.
		if(isAutoShow) {
			show();
		}
		if(adsListener != null) {
			adsListener.onAdsLoaded(AdType.AdTypeBannerAds);
		}
		adsActionAnalystics("ads", "load", "banner");
	}

	@Override
	public void onError(Ad ad,AdError errorCode) {
		// Any error is reported as NETWORK_NO_FILL without checking which ad failed, and the view
		// is hidden.
		if(isDebug) Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode.getErrorMessage());
		if(adsListener != null) {
			adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
		}
		if(adView != null ) {
			adView.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void preload() {
		if(isDebug) Log.i(TAG, "JavaLog banner preload()");
		synchronized (this) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(adView == null) {
							initBanner();
						}
						// A new NativeAd per call, so a request still in flight from an earlier
						// preload no longer matches nativeAd.
						nativeAd = new NativeAd(context, mAdUnitId);
						// Set a listener to get notified on changes or when the
						// native ad is clicked.
						nativeAd.setAdListener(MkBannerNativeFAN.this);
						// Initiate a request to load an ad.
						nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
						adsActionAnalystics("ads", "request", "banner");
					}
				});
			}
		}
	}

	@Override
	public void remove() {
		isActive = false ;
		if(isDebug) Log.i(TAG, "JavaLog remove Banner Ads.");
		synchronized (this) {
			// Collapsed is reported only when the view was attached, and it is reported from the
			// calling thread.
			if( adView != null && adView.getParent() != null && context != null) {
				// Kept here, because destory clears the fields before a post from another thread runs.
				final View view = adView;
				final ViewGroup container = adViewContainer;
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						container.removeView(view);
					}
				});
				if(adsListener != null) {
					adsListener.onAdsCollapsed(AdType.AdTypeBannerAds);
				}
			}
		}
	}

	@Override
	public void setLayout(FrameLayout.LayoutParams params) {
		if(context instanceof Activity  && params != null) {
			// Only gravity is taken from params; width stays MATCH_PARENT and height stays
			// nativeHeight, so e.g. Gravity.TOP moves the banner to the top.
			if(adViewLayoutParams != null) {
				adViewLayoutParams.gravity = params.gravity;
			} else {
				adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, nativeHeight, params.gravity);
			}
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					adView.setLayoutParams(adViewLayoutParams);
				}
			});
		}
	}

	@Override
	public void setVisible(final boolean bVisible) {
		isActive = bVisible ;
		if(isDebug) Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + bVisible);
		synchronized (this) {
			// Hiding applies at once; showing waits for a loaded ad, and onAdLoaded later reveals
			// it while isActive holds.
			final int visibility = (bVisible == true) ?View.VISIBLE:View.INVISIBLE;
			if(  adView != null && context != null ) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bVisible) {
							if(bLoaded) {
								adView.setVisibility(View.VISIBLE);
							}
						} else {
							adView.setVisibility(visibility);
						}
					}
				});
			}
		}

	}

	@Override
	public void show() {
		isActive = true ;
		if(isDebug) Log.i(TAG, "JavaLog show Banner Ads.");
		synchronized (this) {
			// Expanded and impression are reported on attach from the calling thread once an ad has
			// loaded; before that, onAdLoaded reports them.
			if( adView != null && adView.getParent() == null && context != null) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Params from setLayout are applied before attaching, so gravity changes
						// made while detached take effect.
						if(adViewLayoutParams != null) {
							adView.setLayoutParams(adViewLayoutParams);
						}
						// A second show posted before this one ran finds the view attached.
						if(adView.getParent() == null) {
							adViewContainer.addView(adView);
						}
						if(bLoaded) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
				if(bLoaded) {
					if(adsListener != null) {
						adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
					}
					adsActionAnalystics("ads", "impression", "banner");
				}
			}else if( adView != null  && context != null ){
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Already attached: visibility only, with no expanded or impression report
						// from this branch.
						if(bLoaded) {
							adView.setVisibility(View.VISIBLE);
						}
					}
				});
			}
		}
	}

	/**
	 * Static; expects adView to contain the title, text, icon, AdChoices icon and call-to-action
	 * views under these ids. It writes the ad's text and images into them, then registers the
	 * listed views so clicks go to nativeAd.
	 */
	public static void inflateAd(NativeAd nativeAd, View adView, Context context) {
		// Create native UI using the ad metadata.
		ImageView  nativeAdMainImage = (ImageView) adView.findViewById(R.id.native_ad_main_image);
		ImageView  nativeAdIcon = (ImageView) adView.findViewById(R.id.native_ad_icon_image);
		TextView nativeAdTitle = (TextView) adView.findViewById(R.id.native_ad_title);
		TextView nativeAdBody = (TextView) adView.findViewById(R.id.native_ad_text);
		ImageView nativeAdChoicesIcon = (ImageView) adView.findViewById(R.id.native_privacy_information_icon_image);
		Button nativeAdCallToAction = (Button) adView.findViewById(R.id.native_cta);
		// The call-to-action button gets a green background and is forced visible, whatever the
		// layout sets.
		nativeAdCallToAction.setBackgroundColor(Color.GREEN);
		nativeAdCallToAction.setText(nativeAd.getAdCallToAction());
		nativeAdCallToAction.setVisibility(View.VISIBLE);
		nativeAdTitle.setText(nativeAd.getAdTitle());
		nativeAdBody.setText(nativeAd.getAdBody());

		// Downloading and setting the ad icon and the AdChoices icon.
		NativeAd.downloadAndDisplayImage(nativeAd.getAdIcon(), nativeAdIcon);
		NativeAd.downloadAndDisplayImage(nativeAd.getAdChoicesIcon(), nativeAdChoicesIcon);

		// Wire up the View with the native ad; the listed views are clickable.
		nativeAd.registerViewForInteraction(adView, Arrays.asList(new View[]{nativeAdCallToAction, nativeAdIcon, nativeAdBody, nativeAdTitle}));
	}
}
