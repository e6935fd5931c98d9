/*
 * Wraps the Google Mobile Ads rewarded-video object as a BaseInterstitial. preload builds the ad
 * object on the UI thread if needed, through initInterstitial, and starts a load with the ad unit
 * id taken from GtmHelper. The listener callbacks then update the inherited isLoaded and
 * isAdsShowing flags and forward each event to adsListener and to analytics.
 * mIsRewardedVideoLoading is set when a load starts and cleared by the loaded, failed and closed
 * callbacks. Failed loads are retried after 5 seconds until request_times reaches
 * MAX_REQUEST_TIMES. show() only shows an ad that is already loaded; otherwise it starts a preload
 * and returns false.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.gtm.GtmHelper;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

public class MkRewardedAdmob extends BaseInterstitial implements
        RewardedVideoAdListener {
	private static String TAG = "MkRewardedAdmob";
	/**
	 * One shared instance, built on the first getInstance call; the context of that first call is
	 * kept and later contexts are ignored.
	 */
	private static MkRewardedAdmob instance = null;
	private RewardedVideoAd mRewardedVideoAd;
	/**
	 * In this class it is only ever cleared, in onRewarded, just before being passed to the
	 * listener.
	 */
	protected boolean isSkipped;
	/**
	 * Counts scheduled retries and is never reset here. Failures seen at counts 0 to 3 each
	 * schedule a retry, so the fifth failure, at count 4, reports onAdsFailed, as does every
	 * failure after it.
	 */
	protected int request_times = 0;
	protected static final int MAX_REQUEST_TIMES = 4;
	
	/**
	 * True from the moment loadAd is issued until a loaded, failed or closed callback arrives;
	 * preload returns early while it is set.
	 */
	private boolean mIsRewardedVideoLoading;
	private final Object mLock = new Object();

	private MkRewardedAdmob(Context context) {
		super(context);
	}

	public static MkRewardedAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkRewardedAdmob(context);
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
			Log.i(TAG, "Javalog show Rewarded ads");
		// While an ad is on screen, report success without starting another show.
		if (isAdsShowing) {
			return true;
		} else if (isLoaded && context != null) {

			((Activity) context).runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// Rechecks the SDK's own loaded state at the moment of showing, so nothing is
					// shown if the ad is no longer loaded even though isLoaded was true.
					if (mRewardedVideoAd.isLoaded()) {
						mRewardedVideoAd.show();
					}

				}
			});
			// True means the show was posted to the UI thread, not that the ad has appeared;
			// context must be an Activity because of the cast above.
			return true;
		} else {
			this.preload();
			return false;
		}
	}
	
	@Override
	public void initInterstitial() {
		// Built once and reused on later calls.
		if (mRewardedVideoAd == null){
			mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
		}
		
		adId = GtmHelper.getInstance(context).getGtmAdsVaule(GtmHelper.REWARDED_ADID);
		setAdId(adId);
		// Registers this object so that the RewardedVideoAdListener callbacks below reach it.
		mRewardedVideoAd.setRewardedVideoAdListener(this);
	}

	@Override
	public void preload() {
		synchronized (mLock) {
			if (isDebug)
				Log.i(TAG, "JavaLog preload Rewarded ads.");
			// A load is already in flight, so skip issuing a second loadAd.
			if (mIsRewardedVideoLoading) {
				return;
			}

			if (context != null) {
				((Activity) context).runOnUiThread(new Runnable() {

					@Override
					public void run() {
						// Allows preload to run before initInterstitial has been called.
						if (mRewardedVideoAd == null) {
							initInterstitial();
						}

						// An ad that is already loaded is kept rather than requested again.
						if (!mRewardedVideoAd.isLoaded()) {
							mIsRewardedVideoLoading = true;
							Bundle extras = new Bundle();
							extras.putBoolean("_noRefresh", true);
							AdRequest request = new AdRequest.Builder()
									.addNetworkExtrasBundle(AdMobAdapter.class,
											extras).build();
							mRewardedVideoAd.loadAd(adId, request);
							adsActionAnalystics("ads", "request", "rewarded");
							// Stays false until onRewardedVideoAdLoaded sets it.
							isLoaded = false;
						}
					}
				});
			}
		}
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
		if (mRewardedVideoAd != null) {
			mRewardedVideoAd.destroy();
		}
	}

	@Override
	public void onRewarded(RewardItem reward) {
		if (isDebug) {
			Log.i(TAG, "JavaLog onRewarded.");
			Log.i(TAG, "JavaLog Reward name : " + reward.getType());
			Log.i(TAG, "JavaLog Reward amount : " + reward.getAmount());
		}
		isSkipped = false;
		// Only listeners that implement AdsListenerWithRewarded receive the reward type and
		// amount.
		if (adsListener != null && adsListener instanceof AdsListenerWithRewarded) {
			((AdsListenerWithRewarded) adsListener).onRewarded(reward.getType(), reward.getAmount(), isSkipped);
		}
		adsActionAnalystics("ads", "reward", "rewarded");
	}

	@Override
	public void onRewardedVideoAdClosed() {
		if (isDebug)
			Log.i(TAG, "JavaLog onRewardedVideoClosed.");
		// The collapse is delivered 300 ms later on the main looper. Until then isAdsShowing stays
		// true, so show() returns true without showing anything.
		new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
			@Override
			public void run() {
				isAdsShowing = false;
				if (adsListener != null)
					adsListener.onAdsCollapsed(AdType.AdTypeRewardedAds);
			}

		}, 300L);
		adsActionAnalystics("ads", "collapse", "rewarded");
		// Closing does not reload by itself; the next show() finds isLoaded false and starts a
		// preload.
		isLoaded =false;
		mIsRewardedVideoLoading = false;
	}

	@Override
	public void onRewardedVideoAdFailedToLoad(int errorCode) {
		isLoaded = false;
		mIsRewardedVideoLoading = false;
		if (request_times >= MAX_REQUEST_TIMES) {
			if (isDebug) {
				Log.i(TAG, "JavaLog: rewarded video is not available with an error");
			}
			if (adsListener != null) {
				adsListener.onAdsFailed(AdType.AdTypeRewardedAds, AdsErrorCode.UNSPECIFIED);
			}
		} else {
			if (isDebug) {
				Log.i(TAG, "JavaLog: rewarded video is not available ," +
						"will try to reload it after 5sec. ");
			}

			// Retries preload on the main looper 5 seconds after the failure.
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					preload();
				}

			}, 5000);
			request_times++;
		}

	}

	@Override
	public void onRewardedVideoAdLeftApplication() {

	}

	@Override
	public void onRewardedVideoAdLoaded() {
		if (isDebug)
			Log.i(TAG, "JavaLog onRewardedVideoLoadSuccess.");
		if (adsListener != null)
			adsListener.onAdsLoaded(AdType.AdTypeRewardedAds);
		adsActionAnalystics("ads", "load", "rewarded");
		// isLoaded is set only after onAdsLoaded returns, so a listener that calls isPreloaded
		// from inside that callback still sees false.
		isLoaded = true;
		mIsRewardedVideoLoading =false;
	}

	@Override
	public void onRewardedVideoAdOpened() {
		if (isDebug)
			Log.i(TAG, "JavaLog onRewardedVideoExpanded.");
		if (adsListener != null)
			adsListener.onAdsExpanded(AdType.AdTypeRewardedAds);
		adsActionAnalystics("ads", "impression", "rewarded");
		// The shown ad is used up, and marking it as showing keeps repeated show() calls from
		// starting it again before the close callback.
		isLoaded = false;
		isAdsShowing = true;

	}

	@Override
	public void onRewardedVideoStarted() {
	}
}
