/*
 * Exercises the view-based ad classes BannerAds, RectAds, NativeBannerAds and NativeAds, plus the
 * owner-activity check of MkBannerAdmob, under Robolectric. Each test writes ad ids into manifest
 * meta-data with meta, builds a GameActivity and takes the class's singleton for it. It then
 * drives preload, show, setVisible, remove or onDestroy, running the main looper with idle so that
 * posted loads and view attachments take effect. Results are read through shownIn on the
 * activity's views and through the event strings rec collects from the listener, so event order is
 * part of each check.
 */
package com.common.android.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.android.ads.platform.admob.MkBannerAdmob;
import com.common.android.ads.tools.AdsTools;
import com.facebook.ads.MediaView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BannerAdsTest extends AdsTestBase {

    @Test
    public void bannerShowsOnceLoadedHidesAndMovesToTheNextOwnedActivity() {
        meta("Phone Banner", "banner-1");
        Activity first = Robolectric.buildActivity(GameActivity.class).setup().get();
        BannerAds banner = BannerAds.getInstance(first);
        banner.setAdsListener(rec);
        View ad = banner.getAdView();

        banner.preload();
        // preload alone does not attach the view. It appears only once idle runs the posted load,
        // and autoshow is on unless turned off.
        assertFalse(shownIn(first, ad));
        idle();
        assertTrue(shownIn(first, ad));
        banner.setVisible(false);
        // Hiding is expected to use INVISIBLE rather than GONE.
        assertEquals(View.INVISIBLE, ad.getVisibility());
        banner.setVisible(true);

        // Building a second GameActivity is enough to move the banner there, with no call on the
        // banner itself.
        Activity second = Robolectric.buildActivity(GameActivity.class).setup().get();
        assertTrue(shownIn(second, ad));
        assertFalse(shownIn(first, ad));

        banner.remove();
        assertNull(ad.getParent());
        // Expanded comes before loaded, and remove adds collapsed.
        assertEquals("[expanded AdTypeBannerAds, loaded AdTypeBannerAds, collapsed AdTypeBannerAds]",
                rec.events.toString());
    }

    @Test
    public void showAskedBeforeLoadTwiceFromAnotherThreadAttachesOnceAndShowsOnLoad() throws Exception {
        meta("Phone Banner", "banner-1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        final BannerAds banner = BannerAds.getInstance(game);
        // With autoshow off, only the explicit show calls can attach the view.
        banner.setAutoShow(false);
        // Both show calls run off the main thread before any load. The view is expected to be
        // added once and made visible when the later load completes.
        onAnotherThread(new Runnable() {
            public void run() {
                banner.show();
                banner.show();
            }
        });
        idle();

        banner.preload();
        idle();
        assertTrue(shownIn(game, banner.getAdView()));
    }

    @Test
    public void destroyedBannerIsBuiltAnewForTheNextActivity() {
        meta("Phone Banner", "banner-1");
        BannerAds banner = BannerAds.getInstance(Robolectric.buildActivity(GameActivity.class).setup().get());
        banner.onDestroy();
        // After onDestroy the no-argument getInstance returns null, so the next
        // getInstance(activity) builds a new instance.
        assertNull(BannerAds.getInstance());

        Activity next = Robolectric.buildActivity(GameActivity.class).setup().get();
        BannerAds again = BannerAds.getInstance(next);
        again.preload();
        idle();
        assertTrue(shownIn(next, again.getAdView()));
    }

    @Test
    public void layoutTypesPlaceTheBannerOnTheirGridCell() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        BannerAds banner = BannerAds.getInstance(game);
        int[] columns = {Gravity.LEFT, Gravity.CENTER_HORIZONTAL, Gravity.RIGHT};
        int[] rows = {Gravity.TOP, Gravity.CENTER_VERTICAL, Gravity.BOTTOM};
        // The layout types from kLayoutTopLeft to kLayoutBottomRight form a 3x3 grid in row order:
        // cell % 3 picks the column gravity and cell / 3 the row gravity. For example, cell 5 is
        // column 2 (RIGHT) and row 1 (CENTER_VERTICAL).
        for (int type = BannerAds.LAYOUT_TYPE.kLayoutTopLeft; type <= BannerAds.LAYOUT_TYPE.kLayoutBottomRight; type++) {
            banner.setLayout(type);
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) banner.getAdView().getLayoutParams();
            int cell = type - BannerAds.LAYOUT_TYPE.kLayoutTopLeft;
            assertEquals(columns[cell % 3] | rows[cell / 3], params.gravity);
            // Width stays MATCH_PARENT in every cell; only the gravity changes.
            assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        }
    }

    @Test
    public void rectShowsAMediumRectangleFromItsOwnIds() {
        meta("Phone Rect", "rect-1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        RectAds rect = RectAds.getInstance(game);
        rect.setAdsListener(rec);

        rect.preload();
        idle();

        assertTrue(shownIn(game, rect.getAdView()));
        // Using RectAds creates no BannerAds instance.
        assertNull(BannerAds.getInstance());
        assertEquals("[expanded AdTypeRectAds, loaded AdTypeRectAds]", rec.events.toString());
        // The filled ad view is the first child of the ad view's first child.
        View filled = ((ViewGroup) ((ViewGroup) rect.getAdView()).getChildAt(0)).getChildAt(0);
        float density = game.getResources().getDisplayMetrics().density;
        // The medium rectangle is 250 dp high, so at density 2.0 it is 500 px, with the cast
        // truncating any fraction.
        assertEquals((int) (250 * density), filled.getLayoutParams().height);
        // The id read from "Phone Rect" is the one AdsManager reports for AD_RECT.
        assertEquals("rect-1", AdsManager.getInstance(game).getAdid(AdsManager.AD_RECT));
    }

    @Test
    public void nativeBannerShowsTheFilledNativeAd() {
        meta("Phone Banner", "native-1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeBannerAds ads = NativeBannerAds.getInstance(game);
        ads.setAdsListener(rec);

        ads.preload();
        idle();

        assertTrue(shownIn(game, ads.getAdView()));
        assertEquals("Ad", ((TextView) ads.getAdView().findViewById(R.id.native_ad_title)).getText().toString());
        // NativeBannerAds reports its events under the banner ad type.
        assertTrue(rec.events.contains("loaded AdTypeBannerAds"));
    }

    @Test
    public void nativeBannerShownBeforeLoadIsReportedOnceSeenAndAHiddenOneStaysHidden() throws Exception {
        meta("Phone Banner", "native-1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        final NativeBannerAds ads = NativeBannerAds.getInstance(game);
        ads.setAdsListener(rec);
        ads.setAutoShow(false);

        ads.show();
        // A show before any load emits no event; expanded comes only once the load makes the view
        // visible.
        assertEquals("[]", rec.events.toString());
        ads.preload();
        idle();
        assertTrue(shownIn(game, ads.getAdView()));
        assertEquals("[expanded AdTypeBannerAds, loaded AdTypeBannerAds]", rec.events.toString());

        ads.setVisible(false);
        ads.preload();
        idle();
        // A fresh load does not undo setVisible(false).
        assertEquals(View.INVISIBLE, ads.getAdView().getVisibility());

        // the game tears it down from its own thread
        View view = ads.getAdView();
        onAnotherThread(new Runnable() {
            public void run() {
                ads.onDestroy();
            }
        });
        idle();
        assertNull(view.getParent());
    }

    @Test
    public void nativeAdFillsTheGamesOwnLayoutThroughItsBinder() {
        meta("Phone Native", "native-1");
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        NativeViewBinder binder = new NativeViewBinder(R.layout.fan_native_ad_layout_diy_phone);
        binder.titleId = R.id.native_ad_title;
        binder.callToActionId = R.id.native_cta;
        binder.iconImageId = R.id.native_ad_icon_image;
        binder.mediaLayoutId = R.id.native_ad_layout;
        // text, main image and privacy icon left unset: the renderer skips them
        NativeAds ads = NativeAds.getInstace(game);
        ads.layoutInflatorFormViewBinder(binder);
        ads.setAdsListener(rec);
        View view = ads.getAdView();
        ((ViewGroup) game.findViewById(android.R.id.content)).addView(view);
        // Added to the content view before any load, the ad view starts INVISIBLE.
        assertEquals(View.INVISIBLE, view.getVisibility());

        ads.loadAds();
        idle();
        // show is called after idle has let loadAds finish.
        ads.show();

        assertTrue(shownIn(game, view));
        assertEquals("Ad", ((TextView) view.findViewById(R.id.native_ad_title)).getText().toString());
        // The binder sets no text id, so that view stays empty; with no main image id, that image
        // keeps no drawable.
        assertEquals("", ((TextView) view.findViewById(R.id.native_ad_text)).getText().toString());
        assertNotNull(((ImageView) view.findViewById(R.id.native_ad_icon_image)).getDrawable());
        assertNull(((ImageView) view.findViewById(R.id.native_ad_main_image)).getDrawable());
        ViewGroup media = (ViewGroup) view.findViewById(R.id.native_ad_layout);
        // The renderer appends the media view as the last child of the media layout.
        assertTrue(media.getChildAt(media.getChildCount() - 1) instanceof MediaView);
        ((Button) view.findViewById(R.id.native_cta)).performClick();
        idle();
        // Loaded precedes expanded here because loading and showing are separate calls; clicked
        // follows performClick.
        assertEquals("[loaded AdTypeNativeAds, expanded AdTypeNativeAds, clicked AdTypeNativeAds]",
                rec.events.toString());

        int children = media.getChildCount();
        ads.loadAds(); // the next ad renders into the same view
        idle();
        // An unchanged child count shows the second render reuses the media layout instead of
        // adding another media view.
        assertEquals(children, media.getChildCount());
    }

    @Test
    public void ownedActivitiesAreTheAppPackagesOrElseTheRegisteredOnes() {
        Activity game = Robolectric.buildActivity(GameActivity.class).setup().get();
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        MkBannerAdmob banner = MkBannerAdmob.getInstance(game);
        assertTrue(banner.isAppOwnerActivity(game));
        assertFalse(banner.isAppOwnerActivity(other));

        AdsTools.addActivitiesPkgs("android.app");
        // Once a package is registered with addActivitiesPkgs, ownership follows that list rather
        // than the app package: the plain Activity is now owned and the GameActivity is not.
        assertFalse(banner.isAppOwnerActivity(game));
        assertTrue(banner.isAppOwnerActivity(other));
    }
}
