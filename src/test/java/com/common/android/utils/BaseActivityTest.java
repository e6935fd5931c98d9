/*
 * Checks BaseActivity through an empty subclass, the way a game declares its Activity. One test
 * checks that ad events and game events reach the analytics server. The other checks that
 * permission results reach PermissionHelper's listener, both straight after a request and on
 * return from the settings screen. The analytics test starts a StudioServer, resets analytics
 * state through AnalyticsTest helpers, and waits for the queries the server receives.
 */
package com.common.android.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.common.android.ads.platform.admob.MkInterstitialAdmob;
import com.common.android.analytics.AnalyticsTest;
import com.common.android.analytics.Analytics;
import com.common.android.analyticscenter.AnalyticsCenter;
import com.common.android.permission.PermissionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import studioserver.StudioServer;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {

    /** A game's Activity. */
    public static class GameActivity extends BaseActivity {
    }

    @Test
    public void adAndGameAnalyticsReachTheServer() throws Exception {
        StudioServer server = StudioServer.start();
        try {
            AnalyticsTest.resetAnalytics(server);
            // Clears the interstitial singleton so the ad used below is built for this activity.
            AnalyticsTest.setStatic(MkInterstitialAdmob.class, "instance", null);
            GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
            AnalyticsCenter.getInstace().start(activity, 32, false);

            MkInterstitialAdmob ad = MkInterstitialAdmob.getInstance(activity);
            // The activity serves as the ad's analytics listener, so the request event from
            // preload passes through BaseActivity just like the game's own onAnalytics call.
            ad.setAdsAnalyticsListener(activity);
            ad.preload();
            activity.onAnalytics("level", "win");
            AnalyticsTest.awaitDeviceId();
            Analytics.getInstance(activity).sendData();

            // Event ids count up from 1 in the order the events were logged: the ad request first,
            // then level/win.
            List<String> events = AnalyticsTest.awaitQueries(server, 2);
            assertTrue(events.get(0), events.get(0).endsWith(
                    "&event_id=1&event_category=ads&event_action=request&event_label=interstitial"));
            assertTrue(events.get(1), events.get(1).endsWith("&event_id=2&event_category=level&event_action=win"));
        } finally {
            // Stopped in finally, so a failed assertion does not leave the server running for
            // later tests.
            server.stop();
        }
    }

    @Test
    public void permissionResultsReachTheGameCallback() {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        String[] permissions = {Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO};
        // Request code 7 is the one the later results and the settings round trip reuse.
        PermissionHelper.getInstance().requestPermissions(activity, 7, permissions,
                new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionResult(String permission, boolean granted) {
                        results.add(permission + "=" + granted);
                    }
                });
        assertArrayEquals(permissions, shadowOf(activity).getLastRequestedPermission().requestedPermissions);

        // Results are matched to permissions by position: CAMERA granted and RECORD_AUDIO denied,
        // each reported once to the listener.
        activity.onRequestPermissionsResult(7, permissions,
                new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED});
        assertEquals(Arrays.asList(permissions[0] + "=true", permissions[1] + "=false"), results);

        // The player grants the microphone in the settings screen and comes back.
        results.clear();
        // Grants both permissions at the system level, then hands the activity a RESULT_CANCELED
        // for the settings request under code 7. BaseActivity checks the permissions again and
        // reports both as granted.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
        Intent settings = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        activity.startActivityForResult(settings, 7);
        shadowOf(activity).receiveResult(settings, Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList(permissions[0] + "=true", permissions[1] + "=true"), results);
    }
}
