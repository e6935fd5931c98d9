/*
 * Covers the full-screen ad types: interstitial, crosspromo, rewarded, and the native interstitial
 * that shows through its own activity. Each test sets ids with meta, preloads, idles until the ad
 * loads, calls show and then checks the listener's event order. In the first three tests a second
 * "loaded" arrives between expanded and collapsed, so the next ad is already requested while the
 * current one is on screen.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.common.android.ads.platform.fan.MkFsNativeFANActivity;
import com.common.android.ads.platform.fan.MkInterstitialNativeFAN;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class InterstitialAdsTest extends AdsTestBase {

    @Test
    public void interstitialShowsClosesAndLoadsTheNextOne() {
        meta("Phone Interstitial", "inter-1");
        InterstitialAds ads = InterstitialAds.getInstance(Robolectric.buildActivity(GameActivity.class).setup().get());
        ads.setAdsListener(rec);

        ads.preload();
        idle();
        // isPreloaded turns true only after idle lets the load finish.
        assertTrue(ads.isPreloaded());
        assertTrue(ads.show());
        // Advancing the looper clock by a second lets the close run.
        idleFor(1000);

        assertEquals("[loaded AdTypeInterstitialAds, expanded AdTypeInterstitialAds, "
                + "loaded AdTypeInterstitialAds, collapsed AdTypeInterstitialAds]", rec.events.toString());
        // The ad is still preloaded after closing because the next one loaded during the show.
        assertTrue(ads.isPreloaded());
    }

    @Test
    public void crosspromoDismissIsDeliveredWhenTheHostResumesWithoutOne() {
        meta("Crosspromotion AppID", "cb-app");
        meta("Crosspromotion Signature", "cb-sig");
        ActivityController<GameActivity> host = Robolectric.buildActivity(GameActivity.class).setup();
        CrosspromoAds ads = CrosspromoAds.getInstance(host.get());
        ads.setAdsListener(rec);

        ads.preload();
        idle();
        assertTrue(ads.show());
        idle();
        // the ad's own activity covers the host and the network sends no dismiss
        host.pause().resume();
        idleFor(1000);

        assertEquals("[loaded AdTypeCrosspromoAds, expanded AdTypeCrosspromoAds, "
                + "loaded AdTypeCrosspromoAds, collapsed AdTypeCrosspromoAds]", rec.events.toString());
    }

    @Test
    public void rewardedGrantsItsRewardThenCollapses() {
        meta("Rewarded AppID", "ac-app");
        meta("Rewarded Signature", "zone-1");
        RewardedAds ads = RewardedAds.getInstance(Robolectric.buildActivity(GameActivity.class).setup().get());
        ads.setAdsListener(rec);

        ads.preload();
        idle();
        assertTrue(ads.show());
        idleFor(1000);

        // The reward event carries the name "reward", the amount 1 and the flag false, and comes
        // before collapsed.
        assertEquals("[loaded AdTypeRewardedAds, expanded AdTypeRewardedAds, rewarded reward 1 false, "
                + "collapsed AdTypeRewardedAds]", rec.events.toString());
    }

    @Test
    public void nativeInterstitialOpensItsFullScreenActivityWhichClosesOnItsButton() {
        meta("Phone Interstitial", "inter-1");
        Activity host = Robolectric.buildActivity(GameActivity.class).setup().get();
        // recreated after the app's process ended, the full-screen activity has no ad and closes
        Intent recreated = new Intent(host, MkFsNativeFANActivity.class);
        assertTrue(Robolectric.buildActivity(MkFsNativeFANActivity.class, recreated).setup().get().isFinishing());
        MkInterstitialNativeFAN ads = MkInterstitialNativeFAN.getInstance(host);
        // The check is repeated after getInstance: an instance with no loaded ad still leaves the
        // activity with nothing to show, so it finishes.
        assertTrue(Robolectric.buildActivity(MkFsNativeFANActivity.class, recreated).setup().get().isFinishing());
        ads.setAdsListener(rec);

        ads.preload();
        idle();
        assertTrue(ads.show());
        // show starts the activity through the host, and the test builds the activity from the
        // recorded intent to complete the launch.
        Intent started = shadowOf(host).getNextStartedActivity();
        assertEquals(MkFsNativeFANActivity.class.getName(), started.getComponent().getClassName());
        Activity full = Robolectric.buildActivity(MkFsNativeFANActivity.class, started).setup().get();
        assertEquals("Ad", ((TextView) full.findViewById(R.id.native_ad_title)).getText().toString());

        full.findViewById(R.id.native_ad_close).performClick();
        idleFor(1000);

        assertTrue(full.isFinishing());
        // Unlike the other interstitials, no expanded event is reported; the close click gives a
        // follow-up load and then collapsed.
        assertEquals("[loaded AdTypeInterstitialAds, loaded AdTypeInterstitialAds, collapsed AdTypeInterstitialAds]",
                rec.events.toString());
    }
}
