/*
 * Shows a Facebook Audience Network AdView banner inside a wrapper FrameLayout that is added to
 * and removed from the base class's adViewContainer. One shared instance comes from getInstance
 * until destory clears it. preload creates the AdView on first use, with its ad unit id read from
 * manifest metadata for tablet or phone, and requests an ad. onAdLoaded marks it loaded and calls
 * show when isAutoShow is set. show, setVisible, remove and setLayout post their view changes to
 * the Activity's UI thread, and the wrapper is made visible only after a load.
 */
package com.common.android.ads.platform.fan;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.AdSize;
import com.facebook.ads.AdView;

public class MkBannerFAN extends BaseBanner implements AdListener {
	private static final String TAG = "MkBannerFAN";
	private static MkBannerFAN instance = null;
	
	private AdView adView;
	private FrameLayout AdTempContainer;
	private String mAdUnitId;
	/**
	 * Set only in onAdLoaded and never cleared, so after the first load show and setVisible can
	 * reveal the wrapper.
	 */
	private boolean bLoaded = false;
	
	private MkBannerFAN(Context c) {
		super(c);
		AdTempContainer = new FrameLayout(c);
		
		DisplayMetrics dm = c.getResources().getDisplayMetrics();
		// Integer math multiplies before dividing: a 1080 px wide screen gives 3240 / 4 = 810 px,
		// placed bottom-centred.
		adViewLayoutParams = new FrameLayout.LayoutParams(dm.widthPixels * 3/4, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM|Gravity.CENTER_HORIZONTAL);
		AdTempContainer.setLayoutParams(adViewLayoutParams);
	}

	public static MkBannerFAN getInstance(Context c) {
		// After the first call the Context argument is ignored until destory clears the instance.
		if (instance == null) {
			instance = new MkBannerFAN(c);
		}
		return instance;
	}
	
	private void readAdInfoFromManifest() {
		if (AdsTools.isTablet(context)) {
			mAdUnitId = AdsTools.getMetaData(context, "Pad Banner");
		} else {
			mAdUnitId = AdsTools.getMetaData(context, "Phone Banner");
		}
		setAdId(mAdUnitId);
		if (isDebug) Log.d(TAG, "ad id = " + mAdUnitId);
	}
	
	@Override
	public void destory() {
		// remove runs first, while context and the wrapper are still set; clearing instance makes
		// the next getInstance build a new banner.
		remove();
		context = null;
		adViewContainer = null;
		adViewLayoutParams = null;
		instance = null;
		if(adView != null ) {
			adView.destroy();
		}
		adView = null;
		AdTempContainer = null;
		
	}

	@Override
	public View getAdView() {
		return AdTempContainer;
	}

	@Override
	protected void initBanner() {
		readAdInfoFromManifest();
		if (AdsTools.isTablet(context)) {
			adView = new AdView(context, mAdUnitId, AdSize.BANNER_HEIGHT_90);
		} else {
			adView = new AdView(context, mAdUnitId, AdSize.BANNER_HEIGHT_50);
		}
		adView.setAdListener(this);
	}

	@Override
	public void onAdClicked(Ad ad) {
		
	}

	@Override
	public void onAdLoaded(Ad ad) {
		bLoaded = true;
		if(isDebug) Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " + isAutoShow);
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
		// Every error is reported to the listener as NETWORK_NO_FILL; the message is only logged.
		if(isDebug) Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode.getErrorMessage());
		if(adsListener != null) {
			adsListener.onAdsFailed(AdType.AdTypeBannerAds, AdsErrorCode.NETWORK_NO_FILL);
		}
		if(AdTempContainer != null ) {
			AdTempContainer.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void preload() {
		if(isDebug) Log.i(TAG, "JavaLog banner preload()");
		synchronized (this) {
			// Posting needs an Activity; with any other context preload does nothing.
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(adView == null) {
							initBanner();
						}
						// Each preload issues a new request on the same AdView, which is created
						// only once.
						adView.loadAd();
						adsActionAnalystics("ads", "request", "banner");
					}
				});
			}
		}
	}

	@Override
	public void remove() {
		// Collapsed is reported at once from the calling thread, before the posted removal runs.
		isActive = false ;
		if(isDebug) Log.i(TAG, "JavaLog remove Banner Ads.");
		synchronized (this) {
			if( AdTempContainer != null && AdTempContainer.getParent() != null && context != null) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						adViewContainer.removeView(AdTempContainer);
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
			// The width fixed in the constructor survives: the caller's params object is kept for
			// everything else, but its width is overwritten.
			int width = adViewLayoutParams.width;
			adViewLayoutParams = params;
			adViewLayoutParams.width = width;
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if(AdTempContainer != null) {
						AdTempContainer.setLayoutParams(adViewLayoutParams);
					}
				}
			});
		}
	}

	@Override
	public void setVisible(final boolean bVisible) {
		isActive = bVisible ;
		if(isDebug) Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + bVisible);
		synchronized (this) {
			// Showing waits for a loaded ad; hiding always applies.
			final int visibility = (bVisible == true) ?View.VISIBLE:View.INVISIBLE;
			if(  AdTempContainer != null && context != null ) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(bVisible) {
							if(bLoaded) {
								AdTempContainer.setVisibility(View.VISIBLE);
							}
						} else {
							AdTempContainer.setVisibility(visibility);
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
			if( AdTempContainer != null && AdTempContainer.getParent() == null && context != null) {
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {	
						
						// The AdView is moved into the wrapper only once, when it has no parent
						// yet.
						if (adView != null && adView.getParent() == null) {
							AdTempContainer.addView(adView);
						}
						
						adViewContainer.addView(AdTempContainer);
						// Expanded and impression are reported only when an ad has loaded by the
						// time this runs on the UI thread.
						if(bLoaded) {
							 AdTempContainer.setVisibility(View.VISIBLE);
							 if(adsListener != null) {
									adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
							 }
							 adsActionAnalystics("ads", "impression", "banner");		
						 }
					}
				});
				
			} else if( AdTempContainer != null && context != null ){
				((Activity)context).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Already attached: only the visibility change and the reports are
						// repeated.
						if(bLoaded) {
							 AdTempContainer.setVisibility(View.VISIBLE);
							 if(adsListener != null) {
									adsListener.onAdsExpanded(AdType.AdTypeBannerAds);
							 }
							 adsActionAnalystics("ads", "impression", "banner");		
						 }
					 }
				});
			}
		}
	}
}
