/*
 * Wraps the AdColony SDK as one shared rewarded-video source behind the BaseInterstitial contract.
 * getInstance creates the single object and, when given an Activity, registers it for lifecycle
 * callbacks so the SDK is paused and resumed with each activity. preload and show do their work on
 * the activity's UI thread. The first run of initInterstitial configures the SDK once with ids
 * read through AdsTools.getMetaData and adds this object as availability and reward listener. SDK
 * callbacks then drive the app listener: availability reports a load, a start marks the ad as
 * showing, a reward or a skip calls onRewarded, and a finished attempt posts the collapse.
 */
package com.common.android.ads.platform.adcolony;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.tools.AdsTools;
import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;

/**
 * Adcolony 激励广告类
 * 
 */
public class MkRewardedAdcolony extends BaseInterstitial implements AdColonyAdAvailabilityListener,
		AdColonyV4VCListener, AdColonyAdListener, Application.ActivityLifecycleCallbacks {
	private final String TAG = "MkRewardedAdcolony";
	/**
	 * The one shared instance; later getInstance calls ignore their context argument.
	 */
	private static MkRewardedAdcolony instance = null;
	protected static final int MAX_REQUEST_TIMES = 4;

	private String appid = null;
	/**
	 * Read by isPreloaded; it is only assigned inside adcolonyConfigure, so it stays null until
	 * initInterstitial first configures the SDK.
	 */
	private String zoneid = null;
	protected int request_times = 0;
	/**
	 * Last outcome passed to onRewarded: true after a skip or cancel, false after a successful
	 * reward.
	 */
	protected boolean isSkipped = false;
	private AdColonyV4VCAd adColonyV4VCAd;

	private MkRewardedAdcolony(Context context) {
		super(context);
		// Only an Activity has an Application to register with; with any other context the SDK
		// gets no automatic pause and resume.
		if (context != null && context instanceof Activity) {
			((Activity) context).getApplication().registerActivityLifecycleCallbacks(this);
		}
	}

	private void adcolonyConfigure() {
		// Configuration and listener registration happen once per process; later calls skip the
		// whole block, so appid and zoneid keep their first values.
		if (!AdColony.isConfigured()) {
			appid = AdsTools.getMetaData(context, "Rewarded AppID");
			zoneid = AdsTools.getMetaData(context, "Rewarded Signature");
			String adId = "Rewarded AppID:" + appid + ";Rewarded Signature:" + zoneid;
			Log.d(TAG, "adcolony config:" + adId);
			setAdId(adId);
			// The cast requires the context to be an Activity; the two ids read above are passed
			// as the app id and the zone id.
			AdColony.configure((Activity) context, "version:1.1,store:google", appid, zoneid);
			AdColony.addAdAvailabilityListener(this);
			AdColony.addV4VCListener(this);
		}
	}

	public static MkRewardedAdcolony getInstance(Context context) {
		if (instance == null) {
			instance = new MkRewardedAdcolony(context);
		}
		return instance;
	}

	private void notifyRewardLoaded() {
		if (isDebug) {
			Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
		}
		if (adsListener != null) {
			adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
		}
		adsActionAnalystics("ads", "load", "rewarded");
	}

	private void notifyRewawrdCollpose() {
		// The collapse is posted to the main looper with a 300 ms delay, so isAdsShowing is
		// cleared and listeners are told only after that delay, on the main thread.
		Handler mainHandler = new Handler(Looper.getMainLooper());
		mainHandler.postDelayed(new Runnable() {
			public void run() {
				if (isDebug) {
					Log.i(TAG, "JavaLog: rewarded video collposed");
				}
				isAdsShowing = false;
				if (adsListener != null) {
					adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
				}
				adsActionAnalystics("ads", "collapse", "rewarded");
			}
		}, 300);
	}

	@Override
	public void initInterstitial() {
		adcolonyConfigure();
		// A new ad object is created on every call, including each show(), with this object as its
		// ad listener.
		adColonyV4VCAd = new AdColonyV4VCAd().withListener(this);
	}

	@Override
	public boolean isAutoShow() {
		return isAutoShow;
	}

	@Override
	public boolean isPreloaded() {
		// Status is read fresh from the SDK on each call and cached into isLoaded; the zone counts
		// as ready only while its status is active.
		isLoaded = AdColony.statusForZone(zoneid).equals("active");
		return isLoaded;
	}

	@Override
	public void onActivityCreated(Activity activity, Bundle bundle) {

	}

	@Override
	public void onActivityDestroyed(Activity activity) {

	}

	@Override
	public void onActivityPaused(Activity activity) {
		Log.d(TAG, "onActivityPaused->AdColony.pause()");
		// Any paused activity of the application pauses the SDK, not just the one that registered.
		AdColony.pause();
	}

	@Override
	public void onActivityResumed(Activity activity) {
		Log.d(TAG, "onActivityResumed->AdColony.resume()");
		AdColony.resume(activity);
	}

	@Override
	public void onActivitySaveInstanceState(Activity activity, Bundle saveInstanceStateBundle) {

	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void onAdColonyAdAttemptFinished(AdColonyAd ad) {
		// The three checks are independent: a shown ad that was also skipped gets one collapse
		// from here and an onRewarded with skipped set.
		if (ad.shown()) {
			notifyRewawrdCollpose();
		}

		if (ad.noFill() || ad.notShown()) {
			if (adsListener != null) {
				adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
			}
		}

		if (ad.skipped() || ad.canceled()) {
			isSkipped = true;

			// An empty reward name and an amount of -1 mark a skip rather than an earned reward.
			if (adsListener != null && adsListener instanceof AdsListenerWithRewarded) {
				((AdsListenerWithRewarded) adsListener).onRewarded("", -1, isSkipped);
			}

			// A shown ad has already posted its collapse above.
			if (!ad.shown()) {
				notifyRewawrdCollpose();
			}
		}
	}

	@Override
	public void onAdColonyAdAvailabilityChange(boolean available, String zone) {
		// Only a change to available is reported; losing availability is ignored, and the zone
		// argument is not checked.
		if (available) {
			notifyRewardLoaded();
		}
	}

	@Override
	public void onAdColonyAdStarted(AdColonyAd ad) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
		}
		if (adsListener != null) {
			adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
		}
		adsActionAnalystics("ads", "impression", "rewarded");
		// Once set, the show() guard returns true without acting until the posted collapse clears
		// it.
		isAdsShowing = true;
	}

	@Override
	public void onAdColonyV4VCReward(AdColonyV4VCReward reward) {
		// A failed reward triggers no callback at all.
		if (reward.success()) {
			if (isDebug) {
				Log.i(TAG, "JavaLog onRewarded.");
				Log.i(TAG, "JavaLog Reward name : " + reward.name());
				Log.i(TAG, "JavaLog Reward amount : " + reward.amount());
			}
			isSkipped = false;
			if (adsListener != null && adsListener instanceof AdsListenerWithRewarded) {
				((AdsListenerWithRewarded) adsListener).onRewarded(reward.name(), reward.amount(), isSkipped);
			}
			adsActionAnalystics("ads", "reward", "rewarded");
		}
	}

	@Override
	public void onDestroy() {

	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog Rewarded ads preload()");
		}
		// The lock only covers posting the runnable; the status check itself runs later on the UI
		// thread, outside it.
		synchronized (this) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// When already active, loaded is reported again and the ad shows at once
						// if auto show is on; otherwise the first call sets up the SDK and
						// listeners, and the load is reported later through
						// onAdColonyAdAvailabilityChange.
						if (isPreloaded()) {
							if (adsListener != null) {
								adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
							}
							if (isAutoShow()) {
								show();
							}
						} else {
							if (adColonyV4VCAd == null) {
								initInterstitial();
							}
							adsActionAnalystics("ads", "request", "rewarded");
						}
					}
				});
			}
		}
	}

	@Override
	public void setAutoShow(boolean autoShow) {
		isAutoShow = autoShow;
	}

	@Override
	public boolean show() {
		if (isDebug) {
			Log.i(TAG, "Javalog show Rewarded ads");
		}

		boolean result = true;
		// A show already in progress counts as success without doing anything.
		if (isAdsShowing) {
			return true;
		}

		// Requires an Activity context; when the zone is not active, false is returned and a
		// preload starts instead.
		if (isPreloaded() && context != null) {
			((Activity) context).runOnUiThread(new Runnable() {
				public void run() {
					// initInterstitial reruns here so each show uses a fresh ad object; SDK
					// configuration is skipped once done.
					initInterstitial();
					adColonyV4VCAd.show();
				}
			});
		} else {
			result = false;
			preload();
		}

		return result;
	}

}
