/*
 * Drives AdsManager as a Unity game would and checks the messages it sends through the
 * UnityMessageListener. The first test gives meta-data for every format except the rect, then sets
 * up and preloads all formats. It checks which load or fail, which views are attached, the message
 * order when a rewarded ad and an interstitial are shown, the id strings from getAdid, and hiding
 * and destroying. The second test checks that setup's bit mask decides which format singletons get
 * made.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsManagerTest extends AdsTestBase {

    /**
     * Each Unity message is recorded as "object.method message", in arrival order.
     */
    private final List<String> unity = new ArrayList<String>();

    @Test
    public void unityGameSetsUpShowsAndHearsEveryFormat() {
        // Set before the activity and manager are built, so messages go to the Unity listener.
        AppPlateform.setPlateform(AppPlateform.UNITY3D);
        meta("Phone Banner", "banner-1");
        meta("Phone Interstitial", "inter-1");
        meta("Crosspromotion AppID", "cb-app");
        meta("Crosspromotion Signature", "cb-sig");
        meta("Rewarded AppID", "ac-app");
        meta("Rewarded Signature", "zone-1");
        // no "Phone Rect": the rect fails and shows nothing
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        AdsManager ads = AdsManager.getInstance(game);
        ads.setGameObjName("Ads");
        ads.setUnityMsgLister(new UnityMessageListener() {
            public void sendMessage(String obj, String method, String msg) {
                unity.add(obj + "." + method + " " + msg);
            }
        });

        // 63 is binary 111111, so bits 0 through 5 are all set.
        ads.setup(63, false); // every format: bits 1 << AD_BANNER to 1 << AD_NATIVEBANNER
        for (int type = AdsManager.AD_BANNER; type <= AdsManager.AD_NATIVEBANNER; type++) {
            ads.preloadAd(type);
        }
        idle();

        // Types 2 to 4 load, while type 1 fails with NETWORK_NO_FILL because it has no id.
        assertTrue(unity.contains("Ads.OnAdsLoaded {\"ad_type\":\"0\"}"));
        assertTrue(unity.contains("Ads.OnAdsFailed {\"ad_type\":\"1\",\"error_msg\":\"NETWORK_NO_FILL\"}"));
        for (int type = 2; type <= 4; type++) {
            assertTrue(unity.contains("Ads.OnAdsLoaded {\"ad_type\":\"" + type + "\"}"));
        }
        // Both banner formats are attached to the content view and visible once loaded.
        assertTrue(shownIn(game, BannerAds.getInstance().getAdView()));
        assertTrue(shownIn(game, NativeBannerAds.getInstance().getAdView()));
        // The rect view that failed to load is never attached to any parent.
        assertNull(RectAds.getInstance().getAdView().getParent());

        // Cleared so that only the messages of this show are compared, and in exact order:
        // expanded, the reward, then collapsed.
        unity.clear();
        ads.showAd(AdsManager.AD_REWAREDE);
        idleFor(1000);
        assertEquals("[Ads.OnAdsExpanded {\"ad_type\":\"4\"}, "
                + "Ads.OnRewarded {\"item_name\":\"reward\",\"amount\":\"1\",\"isskipped\":\"0\"}, "
                + "Ads.OnAdsCollapsed {\"ad_type\":\"4\"}]", unity.toString());

        unity.clear();
        ads.showAd(AdsManager.AD_INTERSTITIAL);
        idleFor(1000);
        assertTrue(unity.contains("Ads.OnAdsExpanded {\"ad_type\":\"2\"}"));
        assertTrue(unity.contains("Ads.OnAdsCollapsed {\"ad_type\":\"2\"}"));

        assertEquals("banner-1", ads.getAdid(AdsManager.AD_BANNER));
        // A format with no meta-data gives an empty string, not null.
        assertEquals("", ads.getAdid(AdsManager.AD_RECT));
        // Crosspromo ids are joined as "key:value" pairs split by a space, rewarded ids by a
        // semicolon.
        assertEquals("Crosspromotion AppID:cb-app Crosspromotion Signature:cb-sig", ads.getAdid(AdsManager.AD_CORSSPROMO));
        assertEquals("Rewarded AppID:ac-app;Rewarded Signature:zone-1", ads.getAdid(AdsManager.AD_REWAREDE));

        // getAdType sends an unknown type to the banner
        ads.setHidden(9, true);
        assertEquals(View.INVISIBLE, BannerAds.getInstance().getAdView().getVisibility());
        // Only the banner is hidden; the native banner stays shown until destory.
        View banner = BannerAds.getInstance().getAdView();
        View nativeBanner = NativeBannerAds.getInstance().getAdView();
        assertTrue(shownIn(game, nativeBanner));
        ads.destory();
        // The idle is needed because the views are only taken off the screen once the main looper
        // runs.
        idle();
        assertNull(banner.getParent());
        assertNull(nativeBanner.getParent());
    }

    @Test
    public void setupMakesOnlyTheFormatsWhoseBitsAreSet() {
        AdsManager ads = AdsManager.getInstance(Robolectric.buildActivity(GameActivity.class).setup().get());
        ads.setup(1 << AdsManager.AD_INTERSTITIAL, false);

        assertNotNull(InterstitialAds.getInstance());
        assertNull(BannerAds.getInstance());
        assertNull(CrosspromoAds.getInstance());
    }
}
