/*
 * Runs GtmHelper under Robolectric from a cold start in each test: setUp clears the helper,
 * TagManager and AdColony statics by reflection, initGtm loads a container, and idle() runs the
 * main looper so the load's callbacks arrive. ShadowGtmHelper turns the native hook into a
 * counter. The shared listener records the mediation name at onSuccess time, which shows whether
 * the ids were readable when the callback fired. The GtmBean tests build beans straight from JSON
 * strings to show the parsing rules: '*' becomes '/', and fields after the first missing key stay
 * null.
 */
package com.common.android.gtm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;

import com.common.android.analytics.AnalyticsTest;
import com.google.android.gms.tagmanager.TagManager;
import com.jirbo.adcolony.AdColony;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = GtmHelperTest.ShadowGtmHelper.class)
public class GtmHelperTest {

    /** Stands for the game's C++ side, which GtmHelper notifies once a load ends. */
    @Implements(GtmHelper.class)
    public static class ShadowGtmHelper {
        /**
         * Counts calls to the native hook. It is static because Robolectric creates the shadow
         * object itself, so the tests read the count here and setUp zeroes it before each test.
         */
        static int notified;

        /**
         * Overrides the native method so the load path can run on the JVM without the game's
         * library. Each call adds one to the counter.
         */
        @Implementation
        protected void nativeUpdateContainerFinished() {
            notified++;
        }
    }

    /**
     * Mediation names seen by onSuccess, in call order. If it is empty, onSuccess never ran.
     */
    private final List<String> loaded = new ArrayList<String>();
    /**
     * Passes null as the context, so it relies on the instance the test has already made. The
     * recorded value shows whether the bean was set before onSuccess was called.
     */
    private final GtmHelper.ContainerLoadedListener listener = new GtmHelper.ContainerLoadedListener() {
        @Override
        public void onSuccess() {
            // the ids must already be readable here
            loaded.add(GtmHelper.getInstance(null).getGtmAdsMediation());
        }
    };

    @Before
    public void setUp() throws Exception {
        // Puts the container id in the app meta-data before any instance exists, so getInstance
        // can read it. One test removes it again to check the null case.
        AnalyticsTest.metaData().putString("GTM_CONTAINER_ID", "GTM-TEST");
        set(GtmHelper.class, null, "instance", null);
        set(GtmHelper.class, null, "gtmBean", null);
        set(TagManager.class, null, "instance", null);
        set(AdColony.class, null, "sConfigured", false);
        // The listener and the container holder are static too, so leaving either one set would
        // let a load in an earlier test leak into this one.
        GtmHelper.setLoadedListener(null);
        ContainerHolderSingleton.setContainerHolder(null);
        ShadowGtmHelper.notified = 0;
    }

    /**
     * Writes a field that may be private by reflection; a null target means a static field.
     * getDeclaredField does not search superclasses, so the field must be declared on exactly
     * class c.
     */
    private static void set(Class<?> c, Object target, String name, Object value) throws Exception {
        Field f = c.getDeclaredField(name);
        f.setAccessible(true);
        f.set(target, value);
    }

    /**
     * Runs every task queued on the main looper. Callbacks that initGtm posts there arrive only
     * after this call.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void initGtmLoadsShippedContainerAnswersIdsAndNotifies() {
        // Drives the full success path with a real Activity as the context and the listener set
        // before initGtm.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        GtmHelper.setLoadedListener(listener);
        GtmHelper gtm = GtmHelper.getInstance(activity);

        gtm.initGtm();
        assertTrue(loaded.isEmpty()); // delivered on the main looper
        idle();

        // A single onSuccess that saw "admob" means the shipped default container was parsed and
        // its bean was set before the listener ran.
        assertEquals(1, loaded.size());
        assertEquals("admob", loaded.get(0));
        assertTrue(gtm.isGtmInfoReady());
        // The native hook runs once per finished load, here alongside onSuccess.
        assertEquals(1, ShadowGtmHelper.notified);
        // setUp cleared AdColony's configured flag, so a true value here means the successful load
        // configured AdColony during this test.
        assertTrue(AdColony.isConfigured());
        assertTrue(ContainerHolderSingleton.getContainerHolder().getStatus().isSuccess());
        // Ids the container leaves blank come back as empty strings. A key the admob bean never
        // reads stays null.
        assertEquals("", gtm.getGtmAdsVaule(GtmHelper.BANNER));
        assertEquals("", gtm.getGtmAdsVaule(GtmHelper.INTERTITIAL));
        assertEquals("", gtm.getGtmAdsVaule(GtmHelper.REWARDED_ADID));
        assertNull(gtm.getGtmAdsVaule(GtmHelper.REWARDED_APPID)); // only mopub reads it
    }

    @Test
    public void initGtmWithoutLoadedListenerLoadsNothing() {
        // With no loaded listener set, initGtm starts no load at all: no holder is stored and
        // isGtmInfoReady stays false even after the looper runs.
        GtmHelper gtm = GtmHelper.getInstance(RuntimeEnvironment.getApplication());
        gtm.initGtm();
        idle();

        assertNull(ContainerHolderSingleton.getContainerHolder());
        assertFalse(gtm.isGtmInfoReady());
    }

    @Test
    public void withoutMetaDataOrALoadedContainerIdsAreNull() {
        Application app = RuntimeEnvironment.getApplication();
        // Clears the app meta-data that setUp filled. With no container id and nothing loaded,
        // both getters answer null instead of throwing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = null;
        GtmHelper gtm = GtmHelper.getInstance(app);

        assertNull(gtm.getGtmAdsMediation());
        assertNull(gtm.getGtmAdsVaule(GtmHelper.BANNER));
    }

    @Test
    public void failedLoadCallsNoOnSuccessAndLeavesNotReady() throws Exception {
        GtmHelper.setLoadedListener(listener);
        GtmHelper gtm = GtmHelper.getInstance(RuntimeEnvironment.getApplication());
        set(GtmHelper.class, gtm, "gtm_default_container", "no_such_container");

        gtm.initGtm();
        idle();

        assertTrue(loaded.isEmpty());
        assertFalse(gtm.isGtmInfoReady());
        assertFalse(ContainerHolderSingleton.getContainerHolder().getStatus().isSuccess());
        assertEquals(1, ShadowGtmHelper.notified);
    }

    /**
     * Ten common ad-id keys, each mapped to its own name plus "-id". The rewarded and adcolony
     * tests add their own keys on top of this base.
     */
    private static JSONObject ids() throws Exception {
        JSONObject j = new JSONObject();
        String[] keys = {"banner_phone", "banner_tablet", "rect_phone", "rect_tablet", "interstitial_phone",
                "interstitial_tablet", "crosspromo_appid", "crosspromo_appsignature", "native_phone", "native_tablet"};
        for (String k : keys) {
            j.put(k, k + "-id");
        }
        return j;
    }

    @Test
    public void beanFromJsonTurnsStarIntoSlashAndKeepsFieldsBeforeMissingKey() {
        // Example: ca-app-pub-1*2 reads back as ca-app-pub-1/2. rect_phone is missing, and
        // rect_tablet stays null even though the JSON has it, so parsing stops at the first
        // missing key and keeps only what came before.
        GtmBean bean = new GtmBean("admob",
                "{\"banner_phone\":\"ca-app-pub-1*2\",\"banner_tablet\":\"t\",\"rect_tablet\":\"r\"}");

        assertEquals("admob", bean.getMediation());
        assertEquals("ca-app-pub-1/2", bean.getBannerPhone());
        assertEquals("t", bean.getBannerTablet());
        assertNull(bean.getRectPhone());
        assertNull(bean.getRectTablet());
    }

    @Test
    public void mopubBeanReadsRewardedAppIdAndToken() throws Exception {
        // For mopub, rewarded_appid follows the same '*' to '/' rule (app*1 becomes app/1), and
        // the security token is read too. adcolony_cfg is given empty, yet native_tablet still
        // parses.
        JSONObject j = ids().put("rewarded_appid", "app*1").put("rewarded_securitytoken", "tok")
                .put("rewarded_adid", "ad").put("adcolony_cfg", "");
        GtmBean bean = new GtmBean("mopub", j.toString());

        assertEquals("app/1", bean.getRewardedAppid());
        assertEquals("tok", bean.getRewardedSecuritytoken());
        assertEquals("ad", bean.getRewardedAdid());
        assertEquals("native_tablet-id", bean.getNativeBannerTablet());
    }

    @Test
    public void adcolonyCfgNestedValuesReachGetAdcolonyCfg() throws Exception {
        JSONObject cfg = new JSONObject().put("client_options", "version:1.0").put("app_id", "app9")
                .put("zone_ids", "vz1");
        JSONObject j = ids().put("rewarded_adid", "ad").put("adcolony_cfg", cfg.toString());
        set(GtmHelper.class, null, "gtmBean", new GtmBean("admob", j.toString()));
        GtmHelper gtm = GtmHelper.getInstance(RuntimeEnvironment.getApplication());

        assertEquals("version:1.0", gtm.getAdcolonyCfg(GtmHelper.ADCOLONY_CFG_OPTION));
        assertEquals("app9", gtm.getAdcolonyCfg(GtmHelper.ADCOLONY_CFG_APPID));
        assertEquals("vz1", gtm.getAdcolonyCfg(GtmHelper.ADCOLONY_CFG_ZONEID));
    }
}
