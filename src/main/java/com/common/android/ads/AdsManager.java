/*
 * Routes integer ad-format requests from a game layer to per-format singleton wrappers, and sends
 * their events back to the game as JSON messages. setup() reads a bit mask of AD_* formats. It
 * creates each chosen wrapper with a debug flag, or configures the Jni classes instead when the
 * platform is neither plain Android nor Unity3D. Later calls such as showAd, preloadAd, removeAd
 * and getAdid turn the int into an AdType with getAdType. They act on a wrapper only when its
 * no-arg getInstance() is non-null, so formats left out of setup are silently ignored. On Unity3D
 * the manager registers itself as the listener of each wrapper it creates, and passes each
 * callback through the UnityMessageListener to the object named by gameObjName.
 */
package com.common.android.ads;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;

import com.common.android.ads.jni.BannerAdsJni;
import com.common.android.ads.jni.CrosspromoAdsJni;
import com.common.android.ads.jni.InterstitialAdsJni;
import com.common.android.ads.jni.NativeBannerAdsJni;
import com.common.android.ads.jni.RectAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton that serves both as the control surface and as the
 * AdsListenerWithRewarded that the wrappers report to.
 */
public class AdsManager implements AdsListenerWithRewarded {

    /**
     * Format codes taken by every int-taking method and used as bit positions in setup's mask:
     * format n is selected by bit 1 << n, so AD_NATIVEBANNER (5) is 32.
     */
    public final static int AD_BANNER = 0;
    public final static int AD_RECT = 1;
    public final static int AD_INTERSTITIAL = 2;
    public final static int AD_CORSSPROMO = 3;
    public final static int AD_REWAREDE = 4;
    public final static int AD_NATIVEBANNER = 5;
    private static final String TAG = "AdsManager";
    private static AdsManager instance;
    /**
     * Receiver name passed as the first argument of every sendMessage; null until setGameObjName
     * runs.
     */
    private String gameObjName;
    /**
     * When null, every callback only logs and nothing reaches the game.
     */
    private UnityMessageListener unityMessageListener;
    /**
     * Context handed to each wrapper's getInstance(Context) in setup; BannerAds casts it to
     * Activity, so it must be one when the banner is set up.
     */
    private Context context;

    private AdsManager(Context context) {
        this.context = context;
    }

    /**
     * Maps an AD_* code to AdType. Any other value, such as -1 or 7, falls back to
     * AdTypeBannerAds, so showAd(7) shows the banner and removeAd(7) removes it.
     */
    private AdType getAdType(int adtype) {
        if (adtype == AD_BANNER)
            return AdType.AdTypeBannerAds;
        else if (adtype == AD_RECT)
            return AdType.AdTypeRectAds;
        else if (adtype == AD_INTERSTITIAL)
            return AdType.AdTypeInterstitialAds;
        else if (adtype == AD_CORSSPROMO)
            return AdType.AdTypeCrosspromoAds;
        else if (adtype == AD_REWAREDE)
            return AdType.AdTypeRewardedAds;
        else if (adtype == AD_NATIVEBANNER)
            return AdType.AdTypeNativeAds;
        else
            return AdType.AdTypeBannerAds;
    }

    /**
     * Creates the manager on the first call only; later calls return the same object and ignore
     * their context argument.
     */
    public static AdsManager getInstance(Context context) {
        if (instance == null) {
            instance = new AdsManager(context);
        }

        return instance;
    }

    /**
     * Tears down every format whose singleton already exists. The banner, rect and native banner
     * wrappers are cleared, so their getInstance() returns null afterwards until setup runs again;
     * the other singletons stay assigned.
     */
    public void destory() {
        if (BannerAds.getInstance() != null) {
            BannerAds.getInstance().onDestroy();
        }
        if (RectAds.getInstance() != null) {
            RectAds.getInstance().onDestroy();
        }
        if (InterstitialAds.getInstance() != null) {
            InterstitialAds.getInstance().onDestroy();
        }
        if (CrosspromoAds.getInstance() != null) {
            CrosspromoAds.getInstance().onDestroy();
        }
        if (RewardedAds.getInstance() != null) {
            RewardedAds.getInstance().onDestroy();
        }
        if (NativeBannerAds.getInstance() != null) {
            NativeBannerAds.getInstance().onDestroy();
        }
    }

    /**
     * Returns the provider's ad id for one format, or an empty string when that wrapper was not
     * set up or the provider gives null. It reads each wrapper's provider field directly, which
     * compiles because the fields are protected and all the classes share this package.
     */
    public String getAdid(int adType) {
        AdType adtype = getAdType(adType);

        String adid = "";

        // Switches on the enum rather than the raw int, so an unknown code follows getAdType's
        // banner fallback.
        switch (adtype) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    adid = BannerAds.getInstance().mBanner.getAdId();
                }
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null) {
                    adid = RectAds.getInstance().mRect.getAdId();
                }
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null) {
                    adid = InterstitialAds.getInstance().mInterstitial.getAdId();
                }
                break;
            case AdTypeCrosspromoAds:
                if (CrosspromoAds.getInstance() != null) {
                    adid = CrosspromoAds.getInstance().mCrosspromo.getAdId();
                }
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null) {
                    adid = RewardedAds.getInstance().mRewarded.getAdId();
                }
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null) {
                    adid = NativeBannerAds.getInstance().mNative.getAdId();
                }
                break;
            default:
                break;
        }

        // Turns a null id into "" so callers never receive null.
        if (adid == null) {
            return "";
        } else
            return adid;
    }

    public String getGameObjName() {
        return gameObjName;
    }

    public UnityMessageListener getUnityMsgLister() {
        return unityMessageListener;
    }

    /**
     * Each event callback below builds {"ad_type": "<ordinal>"}, with the AdType ordinal written
     * as a string, and sends it under a method name that matches the callback. For example, a
     * click on an ad whose AdType has ordinal 2 sends OnAdsClicked with {"ad_type":"2"}.
     */
    @Override
    public void onAdsClicked(AdType adType) {

        Log.d(TAG, "call back onAdsClicked----");

        if (unityMessageListener != null) {

            JSONObject jsonObject = new JSONObject();

            try {
                // If put throws, the exception is only printed, and the message still goes out
                // with whatever keys were already added.
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String msg = jsonObject.toString();

            // The receiver name may still be null here if setGameObjName was never called.
            unityMessageListener.sendMessage(getGameObjName(), "OnAdsClicked", msg);
        }
    }

    @Override
    public void onAdsCollapsed(AdType adType) {

        Log.d(TAG, "call back onAdsCollapsed----");

        if (unityMessageListener != null) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String msg = jsonObject.toString();

            unityMessageListener.sendMessage(getGameObjName(), "OnAdsCollapsed", msg);
        }
    }

    @Override
    public void onAdsExpanded(AdType adType) {

        Log.d(TAG, "call back onAdsExpanded----");

        if (unityMessageListener != null) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String msg = jsonObject.toString();

            unityMessageListener.sendMessage(getGameObjName(), "OnAdsExpanded", msg);
        }
    }

    @Override
    public void onAdsFailed(AdType adType, AdsErrorCode adsErrorCode) {

        Log.d(TAG, "call back onAdsFailed----");

        if (unityMessageListener != null) {

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
                jsonObject.put("error_msg", adsErrorCode.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String msg = jsonObject.toString();

            unityMessageListener.sendMessage(getGameObjName(), "OnAdsFailed", msg);
        }
    }

    @Override
    public void onAdsLoaded(AdType adType) {

        Log.d(TAG, "call back onAdsLoaded----");

        if (unityMessageListener != null) {// 广告加载成功

            JSONObject jsonObject = new JSONObject();

            try {
                jsonObject.put("ad_type", String.valueOf(adType.ordinal()));
            } catch (JSONException e) {
                e.printStackTrace();
            }

            String msg = jsonObject.toString();

            unityMessageListener.sendMessage(getGameObjName(), "OnAdsLoaded", msg);
        }
    }

    /**
     * Sends the item name, amount and skip flag, each as a string. For example, 5 coins not
     * skipped carries item_name "coins", amount "5" and isskipped "0". Unlike the other callbacks,
     * sendMessage sits inside the try here, so a JSONException skips the send entirely.
     */
    @Override
    public void onRewarded(String itemName, int amount, boolean isskipped) {

        Log.d(TAG, "call back onRewarded----");

        if (unityMessageListener != null) {// 激励广告

            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("item_name", itemName);
                jsonObject.put("amount", String.valueOf(amount));
                jsonObject.put("isskipped", String.valueOf(isskipped ? 1 : 0));
                String msg = jsonObject.toString();

                unityMessageListener.sendMessage(getGameObjName(), "OnRewarded", msg);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Asks one format to fetch an ad before it is shown; does nothing if that wrapper was not set
     * up.
     */
    public void preloadAd(int adType) {
        switch (getAdType(adType)) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().preload();
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null)
                    RectAds.getInstance().preload();
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null)
                    InterstitialAds.getInstance().preload();
                break;
            case AdTypeCrosspromoAds:
                if (CrosspromoAds.getInstance() != null)
                    CrosspromoAds.getInstance().preload();
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null)
                    RewardedAds.getInstance().preload();
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null)
                    NativeBannerAds.getInstance().preload();
                break;
            default:
                break;
        }
    }

    /**
     * Preloads every format whose wrapper exists and skips the rest, so it fits any mask passed to
     * setup.
     */
    public void preloadAll() {
        if (BannerAds.getInstance() != null) {
            BannerAds.getInstance().preload();
        }
        if (RectAds.getInstance() != null) {
            RectAds.getInstance().preload();
        }
        if (InterstitialAds.getInstance() != null) {
            InterstitialAds.getInstance().preload();
        }
        if (CrosspromoAds.getInstance() != null) {
            CrosspromoAds.getInstance().preload();
        }
        if (RewardedAds.getInstance() != null) {
            RewardedAds.getInstance().preload();
        }
        if (NativeBannerAds.getInstance() != null) {
            NativeBannerAds.getInstance().preload();
        }
    }

    /**
     * Only the banner, rect and native banner wrappers have a remove step here; the interstitial,
     * cross-promo and rewarded codes fall to default and are ignored.
     */
    public void removeAd(int type) {
        AdType adtype = getAdType(type);

        switch (adtype) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().remove();
                }
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null) {
                    RectAds.getInstance().remove();
                }
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null) {
                    NativeBannerAds.getInstance().remove();
                }
                break;
            default:
                break;
        }
    }

    /**
     * position is passed unchanged to the wrapper's setLayout; for the banner it is a
     * BannerAds.LAYOUT_TYPE code, e.g. 167 for bottom centre. Only the banner and native banner
     * respond.
     */
    public void setBannerPosition(int adType, int position) {

        AdType type = getAdType(adType);

        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setLayout(position);
                }
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null) {
                    NativeBannerAds.getInstance().setLayout(position);
                }
                break;
            default:
                break;
        }
    }

    public void setGameObjName(String gameObjName) {
        this.gameObjName = gameObjName;
    }

    /**
     * Inverts ishidden into a visibility flag: setHidden(AD_RECT, true) calls setVisible(false).
     * Only the three view-based formats respond.
     */
    public void setHidden(int adtype, boolean ishidden) {

        AdType type = getAdType(adtype);

        switch (type) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null) {
                    BannerAds.getInstance().setVisible(!ishidden);
                }
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null) {
                    RectAds.getInstance().setVisible(!ishidden);
                }
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null) {
                    NativeBannerAds.getInstance().setVisible(!ishidden);
                }
                break;
            default:
                break;
        }
    }

    public void setUnityMsgLister(UnityMessageListener unityMsgLister) {
        this.unityMessageListener = unityMsgLister;
    }

    /**
     * Must run before any other call. The other methods use the no-arg getInstance(), which
     * returns null until these singletons are created here. adtypes holds one bit per format,
     * 1 << AD_*, so 1 << AD_BANNER | 1 << AD_REWAREDE sets up the banner and the rewarded video.
     */
    public void setup(@NonNull int adtypes, @NonNull boolean isDebug, @Nullable String... activities) {

        // When neither plain Android nor Unity3D is reported, only the Jni classes get the debug
        // flag. No activities or listener are registered in that branch, and the wrappers that the
        // other methods look up are not created here.
        if (!(AppPlateform.isAndroid() || AppPlateform.isUnity3D())) {
            // Each test checks one bit of the mask. For example, adtypes 20 (binary 10100) has
            // bits 2 and 4 set, so only the interstitial and rewarded formats are configured.
            if ((adtypes & (1 << AD_BANNER)) != 0) {
                BannerAdsJni.getInstance(context).setDebugMode(isDebug);
            }
            if ((adtypes & (1 << AD_RECT)) != 0) {
                RectAdsJni.getInstance(context).setDebugMode(isDebug);
            }
            if ((adtypes & (1 << AD_INTERSTITIAL)) != 0) {
                InterstitialAdsJni.getInstance(context).setDebugMode(isDebug);
            }
            if ((adtypes & (1 << AD_CORSSPROMO)) != 0) {
                CrosspromoAdsJni.getInstance(context).setDebugMode(isDebug);
            }
            if ((adtypes & (1 << AD_REWAREDE)) != 0) {
                RewardedAdsJni.getInstance(context).setDebugMode(isDebug);
            }
            if ((adtypes & (1 << AD_NATIVEBANNER)) != 0) {
                NativeBannerAdsJni.getInstance(context).setDebugMode(isDebug);
            }

        } else {
            // activities may be null when none are passed; the names go to AdsTools only on plain
            // Android, never under Unity3D.
            if (activities != null) {
                if (AppPlateform.isAndroid()) {
                    for (String activity : activities) {
                        AdsTools.addActivitiesPkgs(activity);
                    }
                }
            }

            // getInstance(context) creates the wrapper on first use, which is what makes the
            // no-arg lookups in the other methods non-null.
            if ((adtypes & (1 << AD_BANNER)) != 0) {
                BannerAds.getInstance(context).setDebugMode(isDebug);

                // The manager registers as listener only under Unity3D, where its callbacks
                // forward events to the game; on plain Android no listener is set here.
                if (AppPlateform.isUnity3D()) {
                    BannerAds.getInstance(context).setAdsListener(this);
                }
            }
            if ((adtypes & (1 << AD_RECT)) != 0) {
                RectAds.getInstance(context).setDebugMode(isDebug);

                if (AppPlateform.isUnity3D()) {
                    RectAds.getInstance(context).setAdsListener(this);
                }
            }
            if ((adtypes & (1 << AD_INTERSTITIAL)) != 0) {
                InterstitialAds.getInstance(context).setDebugMode(isDebug);

                if (AppPlateform.isUnity3D()) {
                    InterstitialAds.getInstance(context).setAdsListener(this);
                }
            }
            if ((adtypes & (1 << AD_CORSSPROMO)) != 0) {
                CrosspromoAds.getInstance(context).setDebugMode(isDebug);

                if (AppPlateform.isUnity3D()) {
                    CrosspromoAds.getInstance(context).setAdsListener(this);
                }
            }
            if ((adtypes & (1 << AD_REWAREDE)) != 0) {
                RewardedAds.getInstance(context).setDebugMode(isDebug);

                if (AppPlateform.isUnity3D()) {
                    RewardedAds.getInstance(context).setAdsListener(this);
                }
            }
            if ((adtypes & (1 << AD_NATIVEBANNER)) != 0) {
                NativeBannerAds.getInstance(context).setDebugMode(isDebug);

                if (AppPlateform.isUnity3D()) {
                    NativeBannerAds.getInstance(context).setAdsListener(this);
                }
            }
        }
    }

    /**
     * Shows one format through its wrapper; the boolean that InterstitialAds and CrosspromoAds
     * return from show() is discarded.
     */
    public void showAd(int type) {
        AdType adType = getAdType(type);
        switch (adType) {
            case AdTypeBannerAds:
                if (BannerAds.getInstance() != null)
                    BannerAds.getInstance().show();
                break;
            case AdTypeRectAds:
                if (RectAds.getInstance() != null)
                    RectAds.getInstance().show();
                break;
            case AdTypeInterstitialAds:
                if (InterstitialAds.getInstance() != null)
                    InterstitialAds.getInstance().show();
                break;
            case AdTypeCrosspromoAds:
                if (CrosspromoAds.getInstance() != null)
                    CrosspromoAds.getInstance().show();
                break;
            case AdTypeRewardedAds:
                if (RewardedAds.getInstance() != null)
                    RewardedAds.getInstance().show();
                break;
            case AdTypeNativeAds:
                if (NativeBannerAds.getInstance() != null)
                    NativeBannerAds.getInstance().show();
                break;
            default:
                break;
        }
    }
}
