/*
 * Sets up analytics, ads, purchases, the more-games icons and Tag Manager in onCreate, and gives
 * each module that talks to Unity the same game object name and one listener that prints instead
 * of forwarding. play() then reaches the same modules through their getInstance calls, so it is
 * meant to run after onCreate. All results come back through callbacks, which only print.
 */
package com.example.game;

import android.os.Bundle;
import android.util.Base64;

import com.common.android.ads.AdsManager;
import com.common.android.analytics.Analytics;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.common.android.gtm.GtmHelper;
import com.common.android.iap.IapResult;
import com.common.android.iap.Inventory;
import com.common.android.iap.OnPurchaseListener;
import com.common.android.iap.OnQueryListener;
import com.common.android.iap.OnSetupListener;
import com.common.android.iap.PurchaseBean;
import com.common.android.iap.SSCIAPHelper;
import com.common.android.moregame.MoreGameListener;
import com.common.android.moregame.MoreGames;
import com.common.android.utils.BaseActivity;

import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;

/**
 * The example game: a Unity-style game Activity that sets up every part of the library in onCreate
 * and prints each answer that comes back.
 */
public class GameActivity extends BaseActivity {
    private static final String GAME_OBJECT = "GameManager";

    /**
     * Shared by ads, purchases and more-games, so every module's message shows as one "Unity <-"
     * line.
     */
    private final UnityMessageListener unity = new UnityMessageListener() {
        @Override
        public void sendMessage(String gameObjectName, String methodName, String message) {
            System.out.println("Unity <- " + gameObjectName + "." + methodName + "(" + message + ")");
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The engine flag is static state; setting it first lets every module set up below see
        // Unity3D.
        AppPlateform.setPlateform(AppPlateform.UNITY3D);

        // 32 is the Google Play code; false keeps debug mode off, so events go to the CDS server
        // instead of only being logged.
        AnalyticsCenter.getInstace().start(this, 32, false);

        AdsManager ads = AdsManager.getInstance(this);
        ads.setGameObjName(GAME_OBJECT);
        ads.setUnityMsgLister(unity);
        // One bit per format, each shifted by its AD_* value, so all six formats are enabled.
        ads.setup(1 << AdsManager.AD_BANNER | 1 << AdsManager.AD_RECT | 1 << AdsManager.AD_INTERSTITIAL
                | 1 << AdsManager.AD_CORSSPROMO | 1 << AdsManager.AD_REWAREDE | 1 << AdsManager.AD_NATIVEBANNER, false);
        // Preloading after setup lets the formats just enabled begin loading.
        ads.preloadAll();
        System.out.println("banner ad id: " + ads.getAdid(AdsManager.AD_BANNER));
        System.out.println("interstitial ad id: " + ads.getAdid(AdsManager.AD_INTERSTITIAL));

        SSCIAPHelper.platformCode = 32;
        SSCIAPHelper iap = new SSCIAPHelper(this);
        iap.setGameObjName(GAME_OBJECT);
        iap.setUnityMessageListener(unity);
        iap.initIAP();
        // The key is set before billing setup starts.
        iap.setPublicKey(playPublicKey());
        // The listener is set before onStartSetupBilling so the setup result has a receiver.
        iap.setSetupBillingListener(new OnSetupListener() {
            @Override
            public void onIabSetupFinished(IapResult result) {
                System.out.println("purchases set up: " + result.isSuccess());
            }
        });
        iap.onStartSetupBilling();

        MoreGames moreGames = MoreGames.getInstance(this);
        moreGames.setGameObjName(GAME_OBJECT);
        moreGames.setUnityMessageListener(unity);
        moreGames.init();
        moreGames.setListener(new MoreGameListener() {
            @Override
            public void onMoreGameIconDowloaded() {
                // Looked up again rather than using the outer local, which this one shadows.
                MoreGames moreGames = MoreGames.getInstance(GameActivity.this);
                System.out.println("more games button: " + moreGames.getButtonImagePath());
                System.out.println("more games icons: " + moreGames.getIconsPath());
            }
        });
        moreGames.refreshIcons();

        // Set before initGtm so the container load has a listener.
        GtmHelper.setLoadedListener(new GtmHelper.ContainerLoadedListener() {
            @Override
            public void onSuccess() {
                System.out.println("GTM mediation: " + GtmHelper.getInstance(GameActivity.this).getGtmAdsMediation());
            }
        });
        GtmHelper.getInstance(this).initGtm();
    }

    /**
     * The game's level: ads are shown, events are sent, an item is bought, purchases are restored,
     * and the session ends.
     */
    public void play() {
        AdsManager.getInstance(this).showAd(AdsManager.AD_BANNER);
        AdsManager.getInstance(this).showAd(AdsManager.AD_INTERSTITIAL);
        AdsManager.getInstance(this).showAd(AdsManager.AD_REWAREDE);
        onAnalytics("level", "start");
        onAnalytics("level", "score", "level 1", 120L);

        SSCIAPHelper.getInstance().onPurchase("com.example.game.coins", SSCIAPHelper.SKU_TYPE_UNMANAGE,
                new OnPurchaseListener() {
                    @Override
                    public void onIabPurchaseFinished(IapResult result, PurchaseBean info) {
                        System.out.println("purchase: " + result.getResponse() + " " + result.getMessage());
                    }
                });
        SSCIAPHelper.getInstance().onQuery(false, new OnQueryListener() {
            @Override
            public void onQueryInventoryFinished(IapResult result, Inventory inventory) {
                // inventory is null when the query fails, so the count falls back to 0.
                System.out.println("restore: " + result.getMessage() + ", owned "
                        + (inventory == null ? 0 : inventory.getAllPurchases().size()));
            }
        });
        Analytics.getInstance(this).endSession();
    }

    /** Stands for the key that Google Play gives the game. */
    private static String playPublicKey() {
        try {
            // Makes a new 1024-bit RSA pair on every call and returns the public key's encoded
            // form as Base64 on one line.
            KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
            generator.initialize(1024);
            return Base64.encodeToString(generator.generateKeyPair().getPublic().getEncoded(), Base64.NO_WRAP);
        } catch (NoSuchAlgorithmException e) {
            // RSA key pair generation is required on every Java platform, so the checked exception
            // is rethrown unchecked.
            throw new IllegalStateException(e);
        }
    }
}
