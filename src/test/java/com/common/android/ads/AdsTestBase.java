/*
 * Base for the ad tests. Before each test, resetAds nulls the static singletons of the ad classes
 * and their network wrappers through AnalyticsTest.setStatic. It also resets BaseInterstitial's
 * showing flag and AdColony's static state, and sets the platform back to ANDROID, so every test
 * starts as a freshly launched game. Subclasses then give meta-data with meta, build a
 * GameActivity, and move the main looper on with idle or idleFor. shownIn checks what ended up on
 * screen, and onAnotherThread makes calls from a thread other than the test's.
 */
package com.common.android.ads;

import static com.common.android.analytics.AnalyticsTest.setStatic;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.common.android.ads.listener.AdsListenerWithRewarded;
import com.common.android.ads.platform.BaseInterstitial;
import com.common.android.ads.platform.adcolony.MkRewardedAdcolony;
import com.common.android.ads.platform.admob.MkBannerAdmob;
import com.common.android.ads.platform.admob.MkInterstitialAdmob;
import com.common.android.ads.platform.admob.MkRectAdmob;
import com.common.android.ads.platform.admob.MkRewardedAdmob;
import com.common.android.ads.platform.chartboost.MkCrosspomoChartboost;
import com.common.android.ads.platform.fan.MkBannerFAN;
import com.common.android.ads.platform.fan.MkBannerNativeFAN;
import com.common.android.ads.platform.fan.MkInterstitialFAN;
import com.common.android.ads.platform.fan.MkInterstitialNativeFAN;
import com.common.android.ads.tools.AdsTools;
import com.common.android.analytics.AnalyticsTest;
import com.common.android.analyticscenter.utils.AppPlateform;
import com.jirbo.adcolony.AdColony;

import org.junit.Before;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Clears the ad singletons a test relies on and gives the game's meta-data, activity and listener. */
public abstract class AdsTestBase {

    /** A game's activity: its class name holds the app package, so the ads count it as the app's own. */
    public static class GameActivity extends Activity {
    }

    /** Records every ad callback as "event AdType" (the reward as "rewarded name amount skipped"). */
    public static class Recorder implements AdsListenerWithRewarded {
        /**
         * Appended in callback order, so a test can compare the whole sequence at once.
         */
        public final List<String> events = new ArrayList<String>();

        public void onAdsLoaded(AdType t) { events.add("loaded " + t); }
        public void onAdsFailed(AdType t, AdsErrorCode e) { events.add("failed " + t + " " + e); }
        public void onAdsExpanded(AdType t) { events.add("expanded " + t); }
        public void onAdsClicked(AdType t) { events.add("clicked " + t); }
        public void onAdsCollapsed(AdType t) { events.add("collapsed " + t); }
        public void onRewarded(String name, int amount, boolean skipped) {
            events.add("rewarded " + name + " " + amount + " " + skipped);
        }
    }

    protected final Recorder rec = new Recorder();

    @Before
    public void resetAds() throws Exception {
        // Each row names a class and one of its static fields, and the loop sets every such field
        // to null.
        Object[][] statics = {
                {BannerAds.class, "instance"}, {RectAds.class, "bannerInstance"},
                {NativeBannerAds.class, "instance"}, {InterstitialAds.class, "instance"},
                {CrosspromoAds.class, "instance"}, {RewardedAds.class, "_instance"},
                {NativeAds.class, "instance"}, {AdsManager.class, "instance"},
                {MkBannerAdmob.class, "instance"}, {MkRectAdmob.class, "instance"},
                {MkBannerNativeFAN.class, "instance"}, {MkInterstitialAdmob.class, "instance"},
                {MkCrosspomoChartboost.class, "instance"}, {MkRewardedAdcolony.class, "instance"},
                {MkInterstitialNativeFAN.class, "instance"}, {AdsTools.class, "activitiesPkg"},
                {MkBannerFAN.class, "instance"}, {MkInterstitialFAN.class, "instance"},
                {MkRewardedAdmob.class, "instance"},
                {AdColony.class, "sAppId"}};
        for (Object[] s : statics) {
            setStatic((Class<?>) s[0], (String) s[1], null);
        }
        // Reset so that an interstitial left showing by an earlier test does not count as showing
        // in this one.
        setStatic(BaseInterstitial.class, "isAdsShowing", false);
        setStatic(AdColony.class, "sConfigured", false);
        // The zone list gets a new empty list, while the two listener lists are emptied in place.
        setStatic(AdColony.class, "sZoneIds", new ArrayList<String>());
        ((List<?>) get(AdColony.class, "sAvailabilityListeners")).clear();
        ((List<?>) get(AdColony.class, "sV4VCListeners")).clear();
        // Undoes a UNITY3D or COCOS2DX platform set by an earlier test.
        AppPlateform.setPlateform(AppPlateform.ANDROID);
    }

    /**
     * Reads a static field regardless of its access modifier; the null receiver works only because
     * the field is static.
     */
    private static Object get(Class<?> c, String name) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    /** Gives a meta-data value as a game's manifest would. */
    protected static void meta(String key, String value) {
        AnalyticsTest.metaData().putString(key, value);
    }

    protected static void idle() {
        // Runs every main-looper task due now without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    protected static void idleFor(long ms) {
        // Moves the paused clock forward by ms and runs every task that falls due by then, such as
        // the timed callbacks of a shown ad.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** Runs the calls on a thread of their own, as a game engine's thread makes them, and waits. */
    protected static void onAnotherThread(Runnable calls) throws InterruptedException {
        Thread thread = new Thread(calls);
        thread.start();
        // Waits for the thread to finish, so the test goes on only after the calls return; tasks
        // they post to the main looper still need idle.
        thread.join();
    }

    protected static boolean shownIn(Activity activity, View view) {
        ViewGroup content = (ViewGroup) activity.findViewById(android.R.id.content);
        // True only for a direct child of the content view that is VISIBLE, so a view nested
        // deeper or set INVISIBLE counts as not shown.
        return content.indexOfChild(view) >= 0 && view.getVisibility() == View.VISIBLE;
    }
}
