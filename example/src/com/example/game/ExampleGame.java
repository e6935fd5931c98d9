/*
 * Starts a local studio server, writes the manifest meta-data the library reads into Robolectric's
 * package info, then builds GameActivity, calls play() and prints the CDS queries the server
 * received. Each step of the activity is followed by idle(), which gives background threads and
 * main-looper callbacks time to finish before the next step.
 */
package com.example.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import studioserver.StudioServer;

/**
 * Runs the example game under Robolectric (the Android host here) against the studio server
 * stand-in, and prints what came back. It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleGame {

    @Test
    public void run() throws Exception {
        // Started first because its base URL is one of the meta-data values.
        StudioServer server = StudioServer.start();
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo info = shadowOf(app.getPackageManager())
                .getInternalMutablePackageInfo(app.getPackageName()).applicationInfo;
        // What the game's manifest gives as meta-data.
        Bundle metaData = new Bundle();
        metaData.putString("ServerBaseUrl", server.getBaseUrl());
        metaData.putString("GTM_CONTAINER_ID", "GTM-EXAMPLE");
        metaData.putString("Phone Banner", "example-banner");
        metaData.putString("Phone Rect", "example-rect");
        metaData.putString("Phone Interstitial", "example-interstitial");
        metaData.putString("Phone Native", "example-native");
        metaData.putString("Crosspromotion AppID", "example-crosspromo-app");
        metaData.putString("Crosspromotion Signature", "example-crosspromo-signature");
        metaData.putString("Rewarded AppID", "example-rewarded-app");
        metaData.putString("Rewarded Signature", "example-rewarded-zone");
        // Set before buildActivity, since onCreate's setup reads meta-data then.
        info.metaData = metaData;

        // setup() takes the activity through create, start and resume, so onCreate runs here.
        GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        idle(2);
        game.play();
        idle(3);

        System.out.println("arrived at the studio server:");
        for (String query : server.getCdsQueries()) {
            System.out.println("  /cds/1x1.png?" + query);
        }
        server.stop();
    }

    /** Lets the background work and the callbacks on the main looper run for a while. */
    private static void idle(int seconds) throws InterruptedException {
        // Each round sleeps 100 ms of real time for background threads, then advances the main
        // looper by 100 ms; idle(2) is 20 rounds, about two seconds of each.
        for (int i = 0; i < seconds * 10; i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
        }
    }
}
