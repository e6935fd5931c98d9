/*
 * Tests the analytics client against a local StudioServer. setUp starts the server, and
 * resetAnalytics points the manifest's ServerBaseUrl at it, drops the Analytics singleton and
 * clears the helper's device id. Events sent through AnalyticsCenter or Analytics wait in
 * tempAnalyticsBeans until an id is known; sendData then posts them, and the server's
 * getCdsQueries shows what arrived. Sending and id lookup happen off the test thread, so
 * awaitQueries and awaitDeviceId poll against a deadline. Failed sends are counted from logs and
 * leave events in a cache file; metaData and setStatic are public and used by the ads tests too.
 */
package com.common.android.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;
import android.util.Log;

import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.analyticscenter.utils.AndriodUUIDHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.TimeZone;

import studioserver.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {
    private Application app;
    private StudioServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StudioServer.start();
        // The server must be running before resetAnalytics, which writes its base URL into
        // meta-data.
        resetAnalytics(server);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The game's ServerBaseUrl, a fresh Analytics and no device id found yet. */
    public static void resetAnalytics(StudioServer server) throws Exception {
        metaData().putString(AnalyticsUtils.STR_DOMAIN, server.getBaseUrl());
        // Clearing bFoundIdFinished along with uuid makes the helper look the id up again.
        Analytics.analytics = null;
        setStatic(AndriodUUIDHelper.class, "uuid", null);
        setStatic(AndriodUUIDHelper.class, "bFoundIdFinished", false);
    }

    public static Bundle metaData() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric's package manager shadow returns the mutable ApplicationInfo, so changes to
        // its metaData are what code reading the manifest sees.
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // The bundle is created on first use; later calls return the same bundle, so values put
        // across calls add up.
        if (info.metaData == null) {
            info.metaData = new Bundle();
        }
        return info.metaData;
    }

    public static void setStatic(Class<?> cls, String name, Object value) throws Exception {
        // getDeclaredField finds only fields declared on cls itself. Passing null to set writes a
        // static field.
        Field field = cls.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Polls up to 10 s, idling the main looper, until the server holds count events. */
    public static List<String> awaitQueries(StudioServer server, int count) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Each pass idles the main looper so callbacks posted back from send threads can run, then
        // sleeps 20 ms.
        while (server.getCdsQueries().size() < count && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Fails if the 10 s deadline passed short of count, and also if more than count events
        // arrived.
        assertEquals(count, server.getCdsQueries().size());
        return server.getCdsQueries();
    }

    public static void awaitDeviceId() throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Only sleeps, with no looper idle, because the id lookup finishes on its own thread.
        while (!Analytics.analytics.bGotUUIDFinished && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertTrue("device id", Analytics.analytics.bGotUUIDFinished);
    }

    private int failedSends() {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalyticsUtils")) {
            count += item.msg.startsWith("dat was send failed") ? 1 : 0;
        }
        return count;
    }

    @Test
    public void eventSentAfterSetupAndIdArrivesAtServer() throws Exception {
        // Platform 32 is sent as "gp", as the assertion below expects.
        AnalyticsCenter.getInstace().start(app, 32, false);
        awaitDeviceId();
        AnalyticsCenter.getInstace().sendEvent("game", "start", "lvl 1", 5);
        Analytics.getInstance(app).sendData();

        String event = awaitQueries(server, 1).get(0);
        assertTrue(event, event.startsWith("&platform=gp&analytic_version=1.0&bundleid=" + app.getPackageName()));
        assertTrue(event, event.contains("&gaid=" + AndriodUUIDHelper.getUUID() + "&"));
        // event_id starts at 1, and the space in "lvl 1" is form-encoded as "+".
        assertTrue(event, event.contains("&event_id=1&event_category=game&event_action=start&event_label=lvl+1&event_value=5"));
        // After a successful send, no cache file is left.
        assertFalse(new File(app.getCacheDir(), "MkAnalyticsCache.txt").exists());
    }

    @Test
    public void eventsBeforeIdAreQueuedThenArriveInOrder() throws Exception {
        Analytics analytics = Analytics.getInstance(app);
        analytics.setup(33, "2");
        analytics.doAnalytics("level", "begin", null, -1);
        analytics.doAnalytics("level", "end", "boss", -1);
        analytics.sendData();
        // With no device id yet, sendData leaves both events queued.
        assertEquals(2, analytics.tempAnalyticsBeans.size());

        AndriodUUIDHelper.initGPAdverstingId(app);
        awaitDeviceId();
        analytics.sendData();

        List<String> events = awaitQueries(server, 2);
        String gaid = "&gaid=" + AndriodUUIDHelper.getUUID() + "&";
        assertTrue(events.get(0), events.get(0).contains(gaid));
        assertTrue(events.get(0), events.get(0).contains("&event_id=1&event_category=level&event_action=begin")
                && !events.get(0).contains("event_label"));
        assertTrue(events.get(1), events.get(1).contains(gaid));
        assertTrue(events.get(1), events.get(1).contains("&event_id=2&event_category=level&event_action=end&event_label=boss"));
        // The second event starts with platform=amz because setup was given 33.
        assertTrue(events.get(1), events.get(1).startsWith("&platform=amz"));

        // a second lookup keeps the id known
        String id = AndriodUUIDHelper.getUUID();
        AndriodUUIDHelper.initGPAdverstingId(app);
        long end = System.currentTimeMillis() + 10000;
        // Waits in case the id is briefly missing during the second lookup, then requires the same
        // id back.
        while (AndriodUUIDHelper.getUUID() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertEquals(id, AndriodUUIDHelper.getUUID());
    }

    @Test
    public void refusedSendKeepsCacheButNotSessionEndAndLaterSendEmptiesIt() throws Exception {
        Analytics analytics = Analytics.getInstance(app);
        analytics.setup(32, "2");
        AndriodUUIDHelper.initGPAdverstingId(app);
        awaitDeviceId();
        // With the server answering 500, both the shop event and the session end fail, which gives
        // two failure logs.
        server.setStatus(500);
        analytics.doAnalytics("shop", "open", null, -1);
        analytics.endSession();
        long end = System.currentTimeMillis() + 10000;
        while (failedSends() < 2 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals(2, failedSends());
        File cache = new File(app.getCacheDir(), "MkAnalyticsCache.txt");
        String kept = new String(Files.readAllBytes(cache.toPath()), "UTF-8");
        // After the failed sends, the cache keeps the shop event but not the session end.
        assertTrue(kept, kept.contains("&event_category=shop&event_action=open") && !kept.contains("event_category=session"));

        server.setStatus(200);
        analytics.sendData();
        // Once the server accepts, sendData posts the cached shop event.
        assertTrue(awaitQueries(server, 1).get(0).contains("&event_category=shop&event_action=open"));
        end = System.currentTimeMillis() + 10000;
        while (cache.exists() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(cache.exists());
        // Exactly one query arrives, and the cache file is deleted afterwards.
        assertEquals(1, server.getCdsQueries().size());
    }

    @Test
    public void debugModeOnlyLogsForItsPlatforms() throws Exception {
        metaData().putInt(AnalyticsCenter.KEY_ANALYTICS_PLATFORM, 2);
        AnalyticsCenter.getInstace().start(app, 32, true);
        AnalyticsCenter.getInstace().sendEvent("game", "start", "lvl1", 5);
        Analytics.getInstance(app).sendData();
        Analytics.getInstance(app).endSession();
        shadowOf(Looper.getMainLooper()).idle();

        // In debug mode no broadcast with this action is sent and the queue stays empty; the event
        // is written as a DEBUG log instead.
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            assertFalse("com.common.analytics.receiver".equals(intent.getAction()));
        }
        assertTrue(Analytics.getInstance(app).tempAnalyticsBeans.isEmpty());
        boolean logged = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("AnalysticsDebug")) {
            logged |= item.type == Log.DEBUG && item.msg.equals("NativeAnalytics:SendEvent(c:game,a:start,l:lvl1,v:5)");
        }
        assertTrue(logged);
    }

    @Test
    public void beanToStringLeavesOutEmptyValuesAndUrlEncodes() {
        AnalyticsBean bean = new AnalyticsBean();
        bean.setPlatform(33);
        bean.setBuddleId("a.b");
        bean.setEventCategory("");
        bean.setEventLabel("lvl 1/é&x");
        // The empty category is left out while install_time=0 stays. The label is UTF-8
        // form-encoded: the space becomes "+", "/" becomes %2F, "é" becomes %C3%A9 and "&" becomes
        // %26.
        assertEquals("&platform=amz&bundleid=a.b&install_time=0&event_label=lvl+1%2F%C3%A9%26x", bean.toString());
    }

    @Test
    public void timeZoneStrForHalfHourAndNegativeZones() {
        // The saved default zone is restored in finally so later tests keep it.
        TimeZone saved = TimeZone.getDefault();
        try {
            TimeZone.setDefault(TimeZone.getTimeZone("Asia/Kolkata"));
            // Hours carry no leading zero: "+5:30" rather than "+05:30", and a negative zone gives
            // "-3:30".
            assertEquals("+5:30", AnalyticsUtils.getTimeZoneStr());
            TimeZone.setDefault(TimeZone.getTimeZone("America/St_Johns"));
            assertEquals("-3:30", AnalyticsUtils.getTimeZoneStr());
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void replaceSpecialSign() {
        // The leading space, the tab and the trailing newline vanish, while ".", ",", '"' and "'"
        // each become "_". Null gives an empty string.
        assertEquals("ab_c_d__e", AnalyticsUtils.replaceSpecialSign(" a\tb.c,d\"'e\n"));
        assertEquals("", AnalyticsUtils.replaceSpecialSign(null));
    }
}
