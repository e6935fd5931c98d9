/*
 * Wraps a Google AdMob full-screen interstitial behind the BaseInterstitial contract as one shared
 * instance. preload clears isLoaded and, on the UI thread, creates the InterstitialAd on first use
 * and asks it to load; the inner listener sets isLoaded on success and reports loads, failures,
 * opens and closes to adsListener. show plays the ad only when isPreloaded reports true; otherwise
 * it returns false and starts a new preload. Closing an ad clears isLoaded, reports the collapse
 * 300 ms later and preloads the next ad at once, so the object cycles through load, show, close
 * and load again.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Google Admob 结构类
 * 
 */
public class MkInterstitialAdmob extends BaseInterstitial {
	private static String TAG = "MkInterstitialAdmob";
	private static MkInterstitialAdmob instance = null;

	private InterstitialAd admobInterstitial;
	private AdmobAdListener admobAdListener = new AdmobAdListener();

	private MkInterstitialAdmob(Context context) {
		super(context);
	}

	public static MkInterstitialAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkInterstitialAdmob(context);
		}
		return instance;
	}

	@Override
	public void initInterstitial() {
		// Each call builds a new InterstitialAd; the unit id is only set on it when the looked-up
		// id is non-empty.
		admobInterstitial = new InterstitialAd(context);
		admobInterstitial.setAdListener(admobAdListener);
		String adid = "";
		if (AdsTools.isTablet(context)) {
			adid = AdsTools.getMetaData(context, "Pad Interstitial");
		} else {
			adid = AdsTools.getMetaData(context, "Phone Interstitial");
		}
		setAdId(adid);
		if (!TextUtils.isEmpty(adid)) {
			admobInterstitial.setAdUnitId(adid);
		}
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public boolean isPreloaded() {
		return this.isLoad();
	}

	@Override
	public void onDestroy() {
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog preload Interstitial ads.");
		}

		// Cleared before every request; onAdLoaded sets it again.
		isLoaded = false;
		// Without a context no load starts and no request is counted.
		if (context != null) {

			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					if (admobInterstitial == null) {
						initInterstitial();
					}
					AdRequest loadAdRequest = new AdRequest.Builder().build();
					try {
						admobInterstitial.loadAd(loadAdRequest);
					} catch (Exception e) {
						if (adsListener != null) {
							adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
						}
					}
				}
			});

			// Counted right after posting, before the load has begun on the UI thread.
			adsActionAnalystics("ads", "request", "interstitial");
		}
	}

	@Override
	public void setAutoShow(boolean autoShow) {
		isAutoShow = autoShow;
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "JavaLog show Interstitial ads.");
		}
		boolean result = true;
		if (isAdsShowing) {
			return true;
		}

		if (admobInterstitial != null && context != null && isPreloaded()) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// The SDK's own loaded flag is checked again on the UI thread; if it is false
					// nothing shows, yet show() has already returned true.
					if (admobInterstitial.isLoaded()) {
						admobInterstitial.show();
					}
				}
			});
		} else {
			result = false;
			preload();
		}

		return result;
	}

	private class AdmobAdListener extends AdListener {
		public AdmobAdListener() {
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			isLoaded = false;
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialDismissed.");
			}
			// new Handler() binds to the looper of the thread running this callback, so the
			// collapse is delivered on that thread.
			Handler mainHandler = new Handler();
			mainHandler.postDelayed(new Runnable() {
				public void run() {
					isAdsShowing = false;
					if (adsListener != null) {
						adsListener.onAdsCollapsed(AdType.AdTypeInterstitialAds);
					}
				}
			}, 300);
			adsActionAnalystics("ads", "collapse", "interstitial");
			// The next preload starts immediately, before the delayed collapse fires.
			preload();
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialFailed errorCode = " + errorCode);
			}
			// No retry is scheduled here; a new request only starts with the next preload or show.
			if (adsListener != null) {
				adsListener.onAdsFailed(AdType.AdTypeInterstitialAds, AdsErrorCode.NETWORK_NO_FILL);
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialLoaded.");
			}
			isLoaded = true;
			if (adsListener != null) {
				adsListener.onAdsLoaded(AdType.AdTypeInterstitialAds);
			}

			adsActionAnalystics("ads", "load", "interstitial");
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			if (isDebug) {
				Log.i(TAG, "JavaLog onInterstitialShown.");
			}
			// While set, show() returns true without acting, until 300 ms after the ad closes.
			isAdsShowing = true;
			if (adsListener != null) {
				adsListener.onAdsExpanded(AdType.AdTypeInterstitialAds);
			}

			adsActionAnalystics("ads", "impression", "interstitial");
		}

	}

}
