/*
 * Shows a Google AdMob banner inside a half-transparent black panel that is added to
 * adViewContainer. The shared instance from getInstance builds the AdView and panel in initBanner,
 * using an ad id looked up by a tablet or a phone meta-data key. preload issues a load on the UI
 * thread; the inner listener sets isLoad on success and calls show() when auto show is on or a
 * show was requested, and retries preload ten seconds after each failure. show, remove and
 * setVisible attach, detach or unhide the panel on the UI thread, with isActive recording the last
 * request. Subclasses may change the reported AdType, the keys and the ad size.
 */
package com.common.android.ads.platform.admob;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.common.android.ads.AdType;
import com.common.android.ads.AdsErrorCode;
import com.common.android.ads.platform.BaseBanner;
import com.common.android.ads.tools.AdsTools;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class MkBannerAdmob extends BaseBanner {
	private static String TAG = "MkBannerAdmob";
	private static MkBannerAdmob instance = null;
	private AdView admobView;
	private AdmobAdListener admobAdListener = new AdmobAdListener();
	// The type the callbacks report; a subclass sets its own.
	protected AdType adType = AdType.AdTypeBannerAds;

	/**
	 * initBanner runs from this constructor, so subclass overrides of the key and size getters run
	 * before the subclass's own fields are initialised and must not depend on them.
	 */
	protected MkBannerAdmob(Context context) {
		super(context);
		initBanner();
	}

	/**
	 * Always builds a MkBannerAdmob, never a subclass; the context is used only for the first
	 * creation or the first one after destory.
	 */
	public static MkBannerAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkBannerAdmob(context);
		}

		return instance;
	}

	@Override
	public void destory() {
		// remove runs while context is still set, because it only posts the detach when a context
		// exists.
		remove();
		context = null;
		// Clearing the shared field lets the next getInstance build a fresh banner.
		if (instance == this) {
			instance = null;
		}

		if (admobView != null) {
			admobView.destroy();
		}
	}

	@Override
	public View getAdView() {
		return adViewPanel;
	}

	// The meta-data keys of the ad id and the ad size; a subclass gives its own.
	protected String getTabletKey() {
		return TABLET_BANNER_KEY;
	}

	protected String getPhoneKey() {
		return PHONE_BANNER_KEY;
	}

	protected AdSize getAdSize() {
		return AdSize.SMART_BANNER;
	}

	@Override
	protected void initBanner() {
		// Calling this again replaces the AdView but keeps an existing panel.
		admobView = new AdView(context);
		String adId = "";
		if (AdsTools.isTablet(context)) {
			adId = AdsTools.getMetaData(context, getTabletKey());
		} else {
			adId = AdsTools.getMetaData(context, getPhoneKey());
		}
		setAdId(adId);
		admobView.setAdUnitId(adId);
		admobView.setAdSize(getAdSize());
		admobView.setAdListener(admobAdListener);
		// Default placement is bottom centre; setLayout replaces it and forces full width.
		adViewLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
				FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);
		if (adViewPanel == null) {
			adViewPanel = new RelativeLayout(context);
		}

		adViewPanel.setBackgroundColor(Color.BLACK);
		// Alpha 128 out of 255 makes the black backdrop about half transparent.
		adViewPanel.getBackground().setAlpha(128);
		// The panel starts hidden; show() makes it visible only once isLoad is set, and setVisible
		// acts only after a load.
		adViewPanel.setVisibility(View.INVISIBLE);
	}

	@Override
	public void preload() {
		if (isDebug) {
			Log.i(TAG, "JavaLog banner admob preload()");
		}
		synchronized (this) {
			if (context instanceof Activity) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (admobView == null) {
							initBanner();
						}
						// A fresh request is built for every load; an exception from loadAd is
						// reported as an invalid network state rather than propagating.
						AdRequest loadAdRequest = new AdRequest.Builder().build();

						try {
							admobView.loadAd(loadAdRequest);
						} catch (Exception e) {
							if (adsListener != null) {
								adsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_INVALID_STATE);
							}
						}
						// The request is counted whether or not loadAd threw.
						adsActionAnalystics("ads", "request", "banner");
					}
				});
			}
		}
	}

	@Override
	public void remove() {
		isActive = false;
		if (isDebug) {
			Log.i(TAG, "JavaLog remove Banner Ads.");
		}

		synchronized (this) {

			// Nothing happens, and no collapse is reported, unless the AdView is attached and a
			// context remains.
			if (admobView != null && admobView.getParent() != null&&context!=null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (adViewPanel != null) {
							adViewPanel.removeView(admobView);
							if (adViewPanel.getParent() != null) {
								adViewContainer.removeView(adViewPanel);
							}
						}
					}
				});

				// The collapse is reported at once, before the posted detach has run.
				if (adsListener != null) {
					adsListener.onAdsCollapsed(adType);
				}
			}
		}
	}

	@Override
	public void setLayout(FrameLayout.LayoutParams adViewLayoutParams) {
		if (context instanceof Activity) {
			if (adViewLayoutParams != null) {
				this.adViewLayoutParams = adViewLayoutParams;
				// Width is always forced to MATCH_PARENT, so only the height, gravity and margins
				// come from the caller.
				this.adViewLayoutParams.width = FrameLayout.LayoutParams.MATCH_PARENT;
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (adViewPanel != null) {
							adViewPanel.setLayoutParams(MkBannerAdmob.this.adViewLayoutParams);
						}
					}
				});
			}
		}
	}

	@Override
	public void setVisible(boolean visibility) {
		this.isActive = visibility;
		if (isDebug) {
			Log.i(TAG, "JavaLog set Banner Ads visible. visibiliy = " + visibility);
		}
		// Before the first load only isActive changes; onAdLoaded then calls show() if it is true.
		if (isLoad()) {
			synchronized (this) {
				final int v = visibility ? View.VISIBLE : View.INVISIBLE;
				if (admobView != null&&context!=null) {
					((Activity) context).runOnUiThread(new Runnable() {
						public void run() {
							if (adViewPanel != null) {
								adViewPanel.setVisibility(v);
							}
						}
					});
				}
			}
		}
	}

	@Override
	public void show() {
		isActive = true;
		if (isDebug) {
			Log.i(TAG, "JavaLog show Banner Ads.");
		}

		synchronized (this) {
			// The first show attaches the panel and reports an expansion; a later show on an
			// attached view only unhides it once loaded, with no callback.
			if (admobView != null && admobView.getParent() == null&&context!=null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						// A second show posted before this one ran finds the view attached.
						if (adViewPanel != null && admobView.getParent() == null) {
							adViewPanel.addView(admobView);
							adViewContainer.addView(adViewPanel);
							adViewPanel.setLayoutParams(adViewLayoutParams);

							// When not yet loaded, the panel stays hidden. onAdLoaded then calls
							// show() again when auto show is on or a show was asked for, and that
							// call unhides it.
							if (isLoad()) {
								adViewPanel.setVisibility(View.VISIBLE);
							}
						}
					}
				});

				if (adsListener != null) {
					adsListener.onAdsExpanded(adType);
				}
				adsActionAnalystics("ads", "impression", "banner");
			} else if (admobView != null&&context!=null) {
				((Activity) context).runOnUiThread(new Runnable() {
					public void run() {
						if (adViewPanel != null && isLoad()) {
							adViewPanel.setVisibility(View.VISIBLE);
						}
					}
				});
			}

		}
	}

	private class AdmobAdListener extends AdListener {

		public AdmobAdListener() {
		}

		@Override
		public void onAdClosed() {
			super.onAdClosed();
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerCollapsed.");
			}
			if (adsListener != null) {
				adsListener.onAdsCollapsed(adType);
			}

		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			super.onAdFailedToLoad(errorCode);
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerFailed errorCode = " + errorCode);
			}
			if (adsListener != null) {
				Log.d(TAG, "Banner ad failed to load.");
				adsListener.onAdsFailed(adType, AdsErrorCode.NETWORK_NO_FILL);
			}
			// After destory clears context no retry is scheduled.
			if (context != null) {
				// preload is retried 10 * 1000 ms after each failure, for as long as loads keep
				// failing.
				Handler mainHandler = new Handler(Looper.getMainLooper());
				mainHandler.postDelayed(new Runnable() {
					public void run() {
						MkBannerAdmob.this.preload();
					}
				}, 10 * 1000);
			}
		}

		@Override
		public void onAdLeftApplication() {
			super.onAdLeftApplication();
		}

		@Override
		public void onAdLoaded() {
			super.onAdLoaded();

			// isLoad must be set before show() is called so that show's UI-thread post makes the
			// panel visible.
			isLoad = true;
			if (isDebug) {
				Log.i(TAG, "JavaLog  onBannerLoaded. auto show : " + isAutoShow);
			}

			if (isAutoShow || isActive) {
				show();
			}

			if (adsListener != null) {
				adsListener.onAdsLoaded(adType);
			}
			adsActionAnalystics("ads", "load", "banner");
		}

		@Override
		public void onAdOpened() {
			super.onAdOpened();
			if (isDebug) {
				Log.i(TAG, "JavaLog onBannerExpanded.");
			}
			if (adsListener != null) {
				adsListener.onAdsExpanded(adType);
			}
			adsActionAnalystics("ads", "impression", "banner");
		}

	}
}
