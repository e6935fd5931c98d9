/*
 * Drives the provider classes MkBannerFAN, MkInterstitialFAN and MkRewardedAdmob through load,
 * show and failure paths. Banner and interstitial ids come from manifest meta-data, while the
 * rewarded id is injected into GtmHelper's static gtmBean by reflection. clearGtm resets that
 * static after each test so it cannot carry over into later ones. All providers report to the same
 * rec listener, so each test's final assertion fixes the order of events across all three.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.ads.platform.admob.MkRewardedAdmob;
import com.common.android.ads.platform.fan.MkBannerFAN;
import com.common.android.ads.platform.fan.MkInterstitialFAN;
import com.common.android.analytics.AnalyticsTest;
import com.common.android.gtm.GtmBean;
import com.common.android.gtm.GtmHelper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The providers a game calls directly. */
@RunWith(RobolectricTestRunner.class)
public class ProvidersTest extends AdsTestBase {

    /** The game's Tag Manager container, serving the rewarded ad id. */
    private static void gtmRewardedId(String id) throws Exception {
        // A null id leaves the bean null, which is how clearGtm removes the container.
        GtmBean bean = null;
        if (id != null) {
            JSONObject j = new JSONObject();
            // Every other key is set to an empty value, so only rewarded_adid carries an id.
            String[] keys = {"banner_phone", "banner_tablet", "rect_phone", "rect_tablet", "interstitial_phone",
                    "interstitial_tablet", "crosspromo_appid", "crosspromo_appsignature", "native_phone", "native_tablet"};
            for (String k : keys) {
                j.put(k, "");
            }
            bean = new GtmBean("admob", j.put("rewarded_adid", id).put("adcolony_cfg", "").toString());
        }
        // gtmBean is written by reflection through AnalyticsTest.setStatic.
        AnalyticsTest.setStatic(GtmHelper.class, "gtmBean", bean);
    }

    @After
    public void clearGtm() throws Exception {
        gtmRewardedId(null);
    }

    @Test
    public void fanBannerFanInterstitialAndAdmobRewardedLoadShowAndCallBack() throws Exception {
        meta("Phone Banner", "fan-banner");
        meta("Phone Interstitial", "fan-inter");
        gtmRewardedId("admob-rewarded");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        MkBannerFAN banner = MkBannerFAN.getInstance(game);
        banner.setAdsListener(rec);
        banner.preload();
        idle();
        assertTrue(shownIn(game, banner.getAdView()));
        banner.remove();
        idle();
        // The banner is detached only after idle runs the posted removal.
        assertNull(banner.getAdView().getParent());

        MkInterstitialFAN inter = MkInterstitialFAN.getInstance(game);
        inter.setAdsListener(rec);
        inter.preload();
        idle();
        assertTrue(inter.show());
        idleFor(1000);
        // After the show closes, the next interstitial has already loaded.
        assertTrue(inter.isPreloaded());

        MkRewardedAdmob rewarded = MkRewardedAdmob.getInstance(game);
        rewarded.setAdsListener(rec);
        rewarded.preload();
        idle();
        // The second preload adds no event: the expected list holds only one rewarded "loaded".
        rewarded.preload(); // the loaded ad stays ready
        idle();
        assertTrue(rewarded.show());
        idleFor(1000);

        assertEquals("[expanded AdTypeBannerAds, loaded AdTypeBannerAds, collapsed AdTypeBannerAds, "
                + "loaded AdTypeInterstitialAds, expanded AdTypeInterstitialAds, loaded AdTypeInterstitialAds, "
                + "collapsed AdTypeInterstitialAds, loaded AdTypeRewardedAds, expanded AdTypeRewardedAds, "
                + "rewarded reward 1 false, collapsed AdTypeRewardedAds]", rec.events.toString());
    }

    @Test
    public void withoutAnIdEachFailsAndShowsNothingTheRewardedOnlyAfterFourRetries() throws Exception {
        // A bean is present here, but its rewarded id is empty.
        gtmRewardedId("");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();

        MkBannerFAN banner = MkBannerFAN.getInstance(game);
        banner.setAdsListener(rec);
        banner.preload();
        idle();
        banner.show(); // attaches the container, which stays hidden until a load
        idle();
        assertFalse(shownIn(game, banner.getAdView()));

        MkInterstitialFAN inter = MkInterstitialFAN.getInstance(game);
        inter.setAdsListener(rec);
        inter.preload();
        assertFalse(inter.show()); // and requests again

        MkRewardedAdmob rewarded = MkRewardedAdmob.getInstance(game);
        rewarded.setAdsListener(rec);
        rewarded.preload();
        idleFor(19000); // four retries, 5 s apart
        // Checking at 19 s pins the timing: the rewarded failure must not arrive before the fourth
        // retry has run its course, and it must arrive within the next second.
        assertFalse(rec.events.contains("failed AdTypeRewardedAds UNSPECIFIED"));
        idleFor(1000);

        // Banner and interstitial fail with NETWORK_NO_FILL without retrying, and the interstitial
        // fails twice: once for preload and once for the request made by show. Rewarded fails with
        // UNSPECIFIED only at the end.
        assertEquals("[failed AdTypeBannerAds NETWORK_NO_FILL, failed AdTypeInterstitialAds NETWORK_NO_FILL, "
                + "failed AdTypeInterstitialAds NETWORK_NO_FILL, failed AdTypeRewardedAds UNSPECIFIED]",
                rec.events.toString());
    }
}
