/*
 * Runs Chartboost interstitials at the "Leaderboard" location as cross-promotion ads. The
 * constructor starts the SDK through initInterstitial, which reads the app id and signature from
 * manifest metadata, and registers for activity lifecycle callbacks that forward start, resume,
 * pause, stop and destroy of the host activity (the stored context) to Chartboost. preload caches
 * an ad, and the delegate callbacks set isLoaded and isAdsShowing, notify adsListener and log
 * analytics. After a dismissal the delegate preloads again. When the host resumes after a
 * displayed ad and no dismissal has been recorded, onActivityResumed calls the delegate's dismiss
 * callback itself.
 */
package com.common.android.ads.platform.chartboost;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.chartboost.sdk.CBImpressionActivity;
import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.Libraries.CBLogging;
import com.chartboost.sdk.Model.CBError;
import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdActivity;

public class MkCrosspomoChartboost extends BaseInterstitial implements
		Application.ActivityLifecycleCallbacks {
	private static String TAG = "MkCrosspomoChartboost";
	private static MkCrosspomoChartboost instance = null;
	private boolean isInitLaunch;
	public static final String ACTION_FILTER = "com.ssc.broadcast.life_cricle";
	public static final String LIFE_START = "onStart";
	public static final String LIFE_PAUSE = "onPause";
	public static final String LIFE_RESUME = "onResume";
	public static final String LIFE_STOP = "onStop";
	public static final String LIFE_DESTROY = "onDestroy";
	/**
	 * Set when a dismissal has been delivered; cleared when the host pauses while an ad is cached,
	 * which happens as the impression activity opens over it.
	 */
	private boolean isDismissIntersiticalCallbacked = false;
	/**
	 * Set on display and cleared 300 ms after dismissal. Together with the flag above, it decides
	 * whether onActivityResumed must deliver the dismissal.
	 */
	private boolean isCrossporoAdsShowing = false;

	private MkCrosspomoChartboost(Context context) {
		super(context);
		// initInterstitial casts context to Activity, so the first getInstance call must pass an
		// Activity.
		initInterstitial();
		if (context != null && context instanceof Activity){
			((Activity)context).getApplication().registerActivityLifecycleCallbacks(this);
		}
	}

	public static MkCrosspomoChartboost getInstance(Context context) {
		if (instance == null) {
			instance = new MkCrosspomoChartboost(context);
		}
		return instance;
	}

	@Override
	public boolean isPreloaded() {
		return isLoaded;
	}

	@Override
	public boolean show() {
		if (isDebug)
			Log.i(TAG, "JavaLog show Crosspromo ads.isAdsShowing = " + isAdsShowing);
		if (isAdsShowing) {
			return true;
		} else if (isLoaded && context != null) {
			((Activity)context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Chartboost.showInterstitial("Leaderboard");
				}
			});
			return true;
		}
		// Unlike the rewarded wrapper, an unloaded ad is not preloaded here; the call only returns
		// false.
		return false;
	}

	@Override
	public void preload() {
		if (isDebug)
			Log.i(TAG, "JavaLog preload Crosspromo ads.");
		((Activity)context).runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Chartboost.cacheInterstitial("Leaderboard");
			}
		});
		// Each call posts a new cache request and logs a request event; there is no guard against
		// overlapping calls.
		adsActionAnalystics("ads", "request", "crosspromotion");
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public void setAutoShow(boolean isAutoShow) {
		this.isAutoShow = isAutoShow;
	}

	@Override
	public void onDestroy() {
		
	}

	@Override
	public void initInterstitial() {
		String appId = null;
		String appSignature = null;
		appId = AdsTools.getMetaData(context,
				"Crosspromotion AppID");
		appSignature = AdsTools.getMetaData(context,
				"Crosspromotion Signature");
		// Combines both metadata values into one descriptive string that is stored as the ad id.
		setAdId("Crosspromotion AppID:" + appId
				+ " Crosspromotion Signature:" + appSignature);
		Chartboost
				.startWithAppId((Activity) context,
						appId, appSignature);
		Chartboost.setLoggingLevel(CBLogging.Level.ALL);
		Chartboost.setDelegate(delegate);
		// Impressions run in their own activity, so showing an ad pauses the host and closing it
		// resumes the host; the lifecycle handlers below rely on this.
		Chartboost.setImpressionsUseActivities(true);
		Chartboost.setShouldRequestInterstitialsInFirstSession(true);
		// With auto-caching off, ads are cached only through preload.
		Chartboost.setAutoCacheAds(false);
		Chartboost.setShouldDisplayLoadingViewForMoreApps(false);
		// Chartboost's onCreate is called once here; the later lifecycle steps arrive through the
		// activity callbacks.
		Chartboost.onCreate((Activity) context);
	}

	private ChartboostDelegate delegate = new ChartboostDelegate() {

		@Override
		public boolean shouldDisplayInterstitial(String location) {
			return true;
		}

		@Override
		@SuppressWarnings("deprecation")
		public void didFailToLoadInterstitial(String location,
				CBError.CBImpressionError error) {

			if (isDebug) {
				Log.i(TAG,
						"JavaLog onCrosspromoAdsFailed errorCode: "
								+ error.toString());
			}
			// A failed cache is not retried; only the error is mapped and reported.
			isLoaded = false;
			if (adsListener != null) {
				// NO_AD_FOUND maps to NO_FILL, INTERNET_UNAVAILABLE to NETWORK_TIMEOUT and
				// INVALID_RESPONSE to SERVER_ERROR; any other error maps to UNSPECIFIED.
				if (error.compareTo(CBError.CBImpressionError.NO_AD_FOUND) == 0) {
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.NO_FILL);
				} else if (error
						.compareTo(CBError.CBImpressionError.INTERNET_UNAVAILABLE) == 0) {
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.NETWORK_TIMEOUT);
				} else if (error
						.compareTo(CBError.CBImpressionError.INVALID_RESPONSE) == 0) {
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.SERVER_ERROR);
				} else {
					adsListener.onAdsFailed(AdType.AdTypeCrosspromoAds,
							AdsErrorCode.UNSPECIFIED);
				}

			}
		}

		@Override
		public void didDismissInterstitial(String location) {
			if (isDebug)
				Log.i(TAG, "JavaLog onCrosspromoAdsDismissed.");
			isLoaded = false;
			// Recording the dismissal stops onActivityResumed from delivering it a second time.
			isDismissIntersiticalCallbacked = true;
			Log.i(TAG, "Cross dissmiss thread name = ." +Thread.currentThread().getName());
			// new Handler() binds to the calling thread's looper, so the delayed collapse runs on
			// whichever thread delivered the dismissal, and that thread must have a looper.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					isAdsShowing = false;
					isCrossporoAdsShowing = false;
					if (adsListener != null)
						adsListener.onAdsCollapsed(AdType.AdTypeCrosspromoAds);
				}
			}, 300L);
			// Caching of the next ad starts at once, before the delayed collapse has cleared the
			// showing flags.
			preload();		
			adsActionAnalystics("ads", "collapse", "crosspromotion");
		}

		@Override
		public void didCloseInterstitial(String location) {
			if (isDebug)
				Log.i(TAG, "JavaLog CrosspromoAdsClose.");
		}

		@Override
		public void didClickInterstitial(String location) {
			if (isDebug)
				Log.i(TAG, "JavaLog onCrosspromoAdsClicked.");
			if (adsListener != null)
				adsListener.onAdsClicked(AdType.AdTypeCrosspromoAds);
		}

		@Override
		public void didCacheInterstitial(String location) {
			if (isDebug)
				Log.i(TAG, "JavaLog onCrosspromoAdsLoaded.");
			isLoaded = true;
			if (adsListener != null)
				adsListener.onAdsLoaded(AdType.AdTypeCrosspromoAds);
			adsActionAnalystics("ads", "load", "crosspromotion");
		}

		@Override
		public void didDisplayInterstitial(String location) {
			if (isDebug)
				Log.i(TAG, "JavaLog onCrosspromoAdsShown.location = " + location);
			isAdsShowing = true;
			isCrossporoAdsShowing =true;
			if (adsListener != null)
				adsListener.onAdsExpanded(AdType.AdTypeCrosspromoAds);
			adsActionAnalystics("ads", "impression", "crosspromotion");
		}
	};

	public void setHostActivity(Activity context) {
		if (context != null) {
			// A null argument is ignored. The new activity becomes the one matched by the
			// lifecycle handlers and used by show and preload, while the SDK stays started with
			// the original activity.
			this.context = context;
		}
	}

	/**
	 * Whether the given activity is the host activity.
	 */
	private boolean isHostActivity(Activity activity) {
		// Matches by identity with the stored context, so only that exact activity counts as the
		// host.
		if (context != null && context instanceof Activity && context == activity) {
			return true;
		}
		return false;
	}

	/**
	 * True for Chartboost's impression activity or the Google Mobile Ads AdActivity.
	 */
	private boolean isCBorAdxAdActivity(Activity activity) {
		if (activity instanceof CBImpressionActivity || activity instanceof AdActivity) {
			return true;
		}
		return false;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onCreate." + activity);
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onDestroy." + activity);
			if (isHostActivity(activity)) {
				Chartboost.onDestroy(activity);	
			}
			// Runs for every destroyed activity, not only the host; in this class onDestroy does
			// nothing.
			onDestroy();
	}

	@Override
	public void onActivityPaused(Activity activity) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onPause." + activity);
		if(isHostActivity(activity)){
			Chartboost.onPause(activity);
			// For example, an ad is cached and shown, the impression activity pauses the host, and
			// the flag is cleared here. If the SDK then dismisses normally, the flag is set again
			// before the host resumes.
			if(isLoaded){
				isDismissIntersiticalCallbacked = false;
			}
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onResume." + activity);
		if(isHostActivity(activity)){
		Chartboost.onResume(activity);
			// Deliver the dismiss callback ourselves if the SDK did not
			if (isCrossporoAdsShowing && Chartboost.getDelegate() != null
					&& !isDismissIntersiticalCallbacked) {
				if (isDebug)
					Log.i(TAG, "JavaLog call back didDismissInterstitial() by manual.");
				Chartboost.getDelegate().didDismissInterstitial("Leaderboard");
			}
		}
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, final Bundle bundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onStart." + activity);
		if (isHostActivity(activity)){
			Chartboost.onStart(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		if (isDebug)
			Log.i(TAG, "JavaLog CB Activity onStop." + activity);
			if (isHostActivity(activity)) {
				Chartboost.onStop(activity);		
		}
	}
}
