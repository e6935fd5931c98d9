/*
 * Checks the AdsTools helpers and NativeListView's tap handling under Robolectric. The helpers
 * read manifest meta-data, detect tablets from screen-size qualifiers, report display density and
 * build the version string. Each test sets state through the AdsTestBase helpers meta, idle and
 * idleFor, then asserts on what the code returns or on what the list's listeners recorded.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;

import com.common.android.ads.tools.AdsTools;
import com.common.android.ads.view.NativeListView;
import com.common.android.analytics.AnalyticsTest;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdsToolsTest extends AdsTestBase {

    @Test
    @Config(qualifiers = "xlarge-xhdpi")
    public void toolsReadMetaDataTabletDensityAndVersion() {
        Application app = RuntimeEnvironment.getApplication();
        meta("Pad Banner", "pad-1");
        // a numeric manifest value comes in the bundle as a number
        AnalyticsTest.metaData().putInt("Rewarded AppID", 5);

        assertEquals("pad-1", AdsTools.getMetaData(app, "Pad Banner"));
        // The int 5 put into the bundle comes back as the text "5", so getMetaData is expected to
        // turn non-string values into strings.
        assertEquals("5", AdsTools.getMetaData(app, "Rewarded AppID"));
        // No "Phone Banner" key was put, so a missing key is expected to give null.
        assertNull(AdsTools.getMetaData(app, "Phone Banner"));
        assertTrue(AdsTools.isTablet(app));
        assertEquals(2.0f, AdsTools.getDensity(app), 0f);
        assertEquals("AdsSDK:" + AdsTools.SDK_VESION + "|Chartboost:stand-in|Adcolony:v2.3.5|Adx:8.4.0",
                AdsTools.getVersion());
    }

    @Test
    public void largeScreensCountAsTabletsNormalOnesDoNot() {
        Application app = RuntimeEnvironment.getApplication();
        // setQualifiers changes the configuration the same Application reports, so isTablet is
        // checked again against "large" and then "normal" without building a new app.
        RuntimeEnvironment.setQualifiers("large");
        assertTrue(AdsTools.isTablet(app));
        RuntimeEnvironment.setQualifiers("normal");
        assertFalse(AdsTools.isTablet(app));
    }

    /**
     * Sends one synthetic event at x 10 and the given y. DOWN, MOVE and UP share the same down
     * time so the list reads them as one gesture. recycle returns the event to the pool after
     * dispatch.
     */
    private static void touch(View list, int action, long down, int y) {
        MotionEvent e = MotionEvent.obtain(down, SystemClock.uptimeMillis(), action, 10, y, 0);
        list.dispatchTouchEvent(e);
        e.recycle();
    }

    @Test
    public void listDropsATapLiftedOverAnotherRowAndKeepsMovesFromTheList() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeListView list = new NativeListView(game);
        list.setAdapter(new ArrayAdapter<String>(game, android.R.layout.simple_list_item_1,
                new String[]{"a", "b", "c"}));
        final List<String> seen = new ArrayList<String>();
        list.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_MOVE) {
                    seen.add("move");
                }
                // Returning false leaves the event unconsumed, so the list's own click detection
                // still runs.
                return false;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                seen.add("click " + position);
            }
        });
        game.setContentView(list);
        idle();
        // The list needs the layout pass from idle before child 0 exists with a non-zero height.
        int row = list.getChildAt(0).getHeight();
        assertTrue(row > 0);

        long down = SystemClock.uptimeMillis();
        // First gesture: DOWN in the middle of row 0, then MOVE and UP one and two pixels lower,
        // still inside row 0, so it reads as a tap on position 0.
        touch(list, MotionEvent.ACTION_DOWN, down, row / 2);
        touch(list, MotionEvent.ACTION_MOVE, down, row / 2 + 1);
        touch(list, MotionEvent.ACTION_UP, down, row / 2 + 2);
        idleFor(1000);
        down = SystemClock.uptimeMillis();
        // Second gesture: DOWN in the middle of row 0 but UP in the middle of row 1. With a 100 px
        // row, that is down at 50 and up at 150.
        touch(list, MotionEvent.ACTION_DOWN, down, row / 2);
        touch(list, MotionEvent.ACTION_UP, down, row + row / 2);
        idleFor(1000);

        // Only the first gesture yields a click. There is no "move" entry, so the MOVE is expected
        // not to reach this touch listener, and the tap lifted over row 1 is dropped.
        assertEquals("[click 0]", seen.toString());
    }
}
