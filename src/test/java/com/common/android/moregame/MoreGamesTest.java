/*
 * Checks MoreGames against a local StudioServer. setUp points the app's domain meta-data at the
 * server and clears the singleton. newMoreGames and refresh repeat a game's steps: getInstance,
 * init, setListener, refreshIcons. refreshIcons finishes asynchronously, so refresh polls,
 * sleeping and running the main looper, until the listener fires. The tests then check the
 * downloaded files, the feed cached in shared preferences, the handling of a failed icon or a body
 * that is not an image, JSON parsing, and the URL that show() opens.
 */
package com.common.android.moregame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.common.android.analyticscenter.listener.UnityMessageListener;
import com.common.android.analyticscenter.utils.AppPlateform;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;

import studioserver.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class MoreGamesTest {
    private Application app;
    private StudioServer server;
    /**
     * Listener and Unity notifications in arrival order, recorded as "listener" or
     * "object.method".
     */
    private final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = StudioServer.start();
        Bundle metaData = new Bundle();
        // Stores the server's base URL as the meta-data under STR_DOMIN, so every feed and image
        // request goes to the local server.
        metaData.putString(MoreGames.STR_DOMIN, server.getBaseUrl());
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        // The singleton is static. Clearing it makes the next getInstance read this test's
        // meta-data.
        MoreGames.instance = null;
    }

    @After
    public void tearDown() {
        server.stop();
        // The platform is a static setting that outlives the test, and the first test switches it
        // to UNITY3D, so it is reset to ANDROID here.
        AppPlateform.setPlateform(AppPlateform.ANDROID);
    }

    /** A fresh instance as a game makes it, with a listener and init() done. */
    private MoreGames newMoreGames() {
        // Dropping the singleton first lets a second call within one test start fresh. The cache
        // test relies on this so that its second refresh must read from storage.
        MoreGames.instance = null;
        MoreGames moreGames = MoreGames.getInstance(app);
        moreGames.init();
        moreGames.setListener(new MoreGameListener() {
            @Override
            public void onMoreGameIconDowloaded() {
                events.add("listener");
            }
        });
        return moreGames;
    }

    /** Refreshes and waits until the listener was notified. */
    private MoreGames refresh(MoreGames moreGames) throws InterruptedException {
        // Clears old events so the wait loop cannot stop on a listener call left from an earlier
        // refresh.
        events.clear();
        moreGames.refreshIcons();
        // Waits at most 500 × 20 ms = 10 s and runs the main looper each round so posted callbacks
        // get delivered. The assert below fails the test if the listener never ran.
        for (int i = 0; i < 500 && !events.contains("listener"); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue("listener not notified", events.contains("listener"));
        return moreGames;
    }

    /**
     * A path counts only if it is non-empty and names an existing regular file.
     */
    private static void assertFile(String path) {
        assertFalse(path.isEmpty());
        assertTrue(path, new File(path).isFile());
    }

    @Test
    public void refreshIconsDownloadsTheFeedAndNotifiesListenerAndUnity() throws Exception {
        // Unity mode is set before the instance is made, so the download also sends
        // OnMoreGameDownloadImagesFinished to the named object, after the listener runs.
        AppPlateform.setPlateform(AppPlateform.UNITY3D);
        MoreGames moreGames = newMoreGames();
        moreGames.setGameObjName("MoreGamesObject");
        moreGames.setUnityMessageListener(new UnityMessageListener() {
            @Override
            public void sendMessage(String gameObjectName, String methodName, String message) {
                events.add(gameObjectName + "." + methodName);
            }
        });
        refresh(moreGames);
        assertEquals("[listener, MoreGamesObject.OnMoreGameDownloadImagesFinished]", events.toString());
        assertTrue(moreGames.getButtonImagePath().endsWith("/more_btn.png"));
        assertFile(moreGames.getButtonImagePath());
        assertFile(moreGames.getSmallButtonImagePath());
        assertFile(moreGames.getDefaultAppIconPath());
        assertFile(moreGames.getFirstAppIconPath());
        ArrayList<String> icons = moreGames.getIconsPath();
        // The two apps in the served feed give two icon paths in feed order. The Unity getter
        // joins them with a comma and no spaces.
        assertEquals(2, icons.size());
        assertTrue(icons.get(0).endsWith("/more_app1.png"));
        assertTrue(icons.get(1).endsWith("/more_app2.png"));
        assertFile(icons.get(1));
        assertEquals(icons.get(0) + "," + icons.get(1), moreGames.getIconsPathForUntiy3D());
    }

    @Test
    public void cachedFeedIsUsedWhenServerIsDown() throws Exception {
        refresh(newMoreGames());
        // The first refresh stores the raw feed JSON under "json" in MOREGAME_PICTURE_CONFIG, with
        // the icon URLs in absolute form.
        String json = app.getSharedPreferences("MOREGAME_PICTURE_CONFIG", 0).getString("json", "");
        assertTrue(json, json.contains(server.getBaseUrl() + "/more/img/more_app2.png"));

        // While the server answers 503, a fresh instance's refresh still notifies the listener and
        // finds the button and both icons, so it used the stored feed and files.
        server.setStatus(503);
        MoreGames moreGames = refresh(newMoreGames());
        assertFile(moreGames.getButtonImagePath());
        assertEquals(2, moreGames.getIconsPath().size());
    }

    @Test
    public void failedAppIconEmptiesIconsPath() throws Exception {
        // Failing only the second icon still leaves the button and the first icon on disk, but
        // getIconsPath comes back empty and the Unity string is "". The icon list holds either
        // every icon or none.
        server.failImage("more_app2.png");
        MoreGames moreGames = refresh(newMoreGames());
        assertFile(moreGames.getButtonImagePath());
        assertFile(moreGames.getFirstAppIconPath());
        assertTrue(moreGames.getIconsPath().isEmpty());
        assertEquals("", moreGames.getIconsPathForUntiy3D());
    }

    @Test
    public void bodyThatIsNoImageFailsAndLeavesNoFile() {
        ShadowBitmapFactory.setAllowInvalidImageData(false); // decodes as a device does: no bitmap
        MoreGames moreGames = newMoreGames();
        // Every image URL points at the JSON feed, which no decoder accepts. downLoadIcon runs
        // synchronously here and must leave no file named after that URL in the pictures
        // directory.
        String url = server.getBaseUrl() + "/more/img/moregames.json";
        moreGames.downLoadIcon(moreGames.parseJson("{\"btn_img\":\"" + url + "\",\"default_app_icon\":\"" + url
                + "\",\"secondary_btn_img\":\"" + url + "\"}"));
        assertFalse(new File(app.getExternalFilesDir(Environment.DIRECTORY_PICTURES), "moregames.json").exists());
    }

    @Test
    public void parseJsonKeepsAppsBeforeABadOne() {
        // The second app has only a name, so it is dropped while the first app is kept, with its
        // numeric id read as an int.
        MoreGameBean bean = MoreGames.getInstance(app).parseJson("{\"btn_img\":\"b\",\"default_app_icon\":\"d\","
                + "\"secondary_btn_img\":\"s\",\"apps\":[{\"name\":\"One\",\"url\":\"u\",\"url_scheme\":\"us\","
                + "\"bundle_id\":\"bi\",\"click_callback\":\"c\",\"icon\":\"i\",\"id\":7},{\"name\":\"Bad\"}]}");
        assertEquals("s", bean.secondary_btn_img);
        assertEquals(1, bean.apps.size());
        assertEquals("One", bean.apps.get(0).name);
        assertEquals(7, bean.apps.get(0).id);
    }

    @Test
    public void showOpensThePage() {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("landscape", "1");
        // Opening with platform 33 and landscape "1" fires ACTION_VIEW for the server's /more/ads/
        // page. The query carries platform=33, a bare "top" flag, then the map's pairs, and no
        // v=2. The platform is also stored in MoreGamesActivityForJNI.PLATFORM.
        MoreGames.getInstance(app).show(33, map);
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        String url = intent.getDataString();
        assertTrue(url, url.startsWith(server.getBaseUrl() + "/more/ads/"));
        assertTrue(url, url.contains("&platform=33&top&landscape=1"));
        assertFalse(url, url.contains("v=2"));
        assertEquals(33, MoreGamesActivityForJNI.PLATFORM);
    }
}
