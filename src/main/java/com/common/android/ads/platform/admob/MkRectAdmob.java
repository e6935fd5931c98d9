/*
 * Reuses the AdMob banner code for medium rectangles, overriding only the phone and tablet id keys
 * and the ad size, and setting adType so events report AdTypeRectAds. It keeps its own singleton,
 * which destory() clears so the next getInstance builds a new one.
 */
package com.common.android.ads.platform.admob;

import android.content.Context;

import com.common.android.ads.AdType;
import com.google.android.gms.ads.AdSize;

/**
 * AdMob medium rectangle: the AdMob banner with the rect ad ids and size, reporting AdTypeRectAds.
 */
public class MkRectAdmob extends MkBannerAdmob {
	private static MkRectAdmob instance = null;

	protected MkRectAdmob(Context context) {
		super(context);
		adType = AdType.AdTypeRectAds;
	}

	public static MkRectAdmob getInstance(Context context) {
		if (instance == null) {
			instance = new MkRectAdmob(context);
		}
		return instance;
	}

	@Override
	public void destory() {
		super.destory();
		instance = null;
	}

	@Override
	protected String getTabletKey() {
		return TABLET_RECT_KEY;
	}

	@Override
	protected String getPhoneKey() {
		return PHONE_RECT_KEY;
	}

	@Override
	protected AdSize getAdSize() {
		return AdSize.MEDIUM_RECTANGLE;
	}
}
