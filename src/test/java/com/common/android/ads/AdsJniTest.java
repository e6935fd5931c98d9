/*
 * Checks that the JNI ad wrappers of a Cocos2d-x game pass their ad events to native methods.
 * Robolectric shadows replace the native methods of RectAdsJni and RewardedAdsJni. Each shadow
 * records its call as a string in the shared natives list, while nativeInit does nothing. The
 * single test loads a rect with no ad id and a rewarded ad, shows the rewarded one, and compares
 * the whole recorded sequence.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.common.android.ads.jni.RectAdsJni;
import com.common.android.ads.jni.RewardedAdsJni;
import com.common.android.analyticscenter.utils.AppPlateform;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * Without these shadows the wrappers would call native methods that have no implementation in a
 * JVM test.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {AdsJniTest.ShadowRectAdsJni.class, AdsJniTest.ShadowRewardedAdsJni.class})
public class AdsJniTest extends AdsTestBase {

    /** The game's C++ side. */
    static final List<String> natives = new ArrayList<String>();

    @Implements(RectAdsJni.class)
    public static class ShadowRectAdsJni {
        @Implementation
        protected void nativeInit() {
        }

        @Implementation
        protected void nativeOnRectFailed(String error) {
            natives.add("rect failed " + error);
        }
    }

    @Implements(RewardedAdsJni.class)
    public static class ShadowRewardedAdsJni {
        @Implementation
        protected void nativeInit() {
        }

        @Implementation
        protected void nativeOnRewardedLoaded() {
            natives.add("rewarded loaded");
        }

        @Implementation
        protected void nativeOnRewardedExpanded() {
            natives.add("rewarded expanded");
        }

        @Implementation
        protected void nativeOnRewarded(String type, int amount, boolean isSkip) {
            natives.add("rewarded " + type + " " + amount + " " + isSkip);
        }

        @Implementation
        protected void nativeOnRewardedCollapsed() {
            natives.add("rewarded collapsed");
        }
    }

    @Before
    public void cocosGame() {
        // The platform is set before any wrapper is made, and old entries are cleared so they
        // cannot leak into this test's comparison.
        AppPlateform.setPlateform(AppPlateform.COCOS2DX);
        natives.clear();
    }

    @Test
    public void wrappersHandTheirEventsToTheirNatives() {
        meta("Rewarded AppID", "ac-app");
        meta("Rewarded Signature", "zone-1");
        // no "Phone Rect": the rect fails
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RectAdsJni.getInstance(game).preload();
        RewardedAds rewarded = RewardedAdsJni.getInstance(game);
        rewarded.preload();
        // Runs the queued main-looper tasks so both loads finish, and the rewarded ad is ready to
        // show, before show is called.
        idle();
        assertTrue(rewarded.show());
        // Moving the clock on by a second lets the rewarded ad's expand, reward and collapse
        // callbacks run.
        idleFor(1000);

        // The rect fails with NETWORK_NO_FILL because no "Phone Rect" meta-data was given; the
        // rewarded events then follow in show order.
        assertEquals("[rect failed NETWORK_NO_FILL, rewarded loaded, rewarded expanded, "
                + "rewarded reward 1 false, rewarded collapsed]", natives.toString());
    }
}
