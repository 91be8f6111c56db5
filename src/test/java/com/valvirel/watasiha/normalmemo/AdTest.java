/*
 * Drives MainActivity under Robolectric to check that clicking the banner hides every visible
 * AdView and stores an expiry about fifteen minutes ahead, after which a resume shows the banner
 * again. It also checks that the write-review control starts a view intent for the app's store
 * page from the editor, the list, the menu, the trash can and the cloud backup screen. Time moves
 * forward by idling the main looper rather than by real waiting, so the banner checks rely on the
 * activity scheduling its re-show on that looper.
 */
package com.valvirel.watasiha.normalmemo;

import static com.valvirel.watasiha.normalmemo.UserActions.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdView;
import com.valvirel.watasiha.normalmemo.Database.MemoDB;
import com.valvirel.watasiha.normalmemo.Database.myPreferences;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The banner's timing and the write-review link. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

    /**
     * Counts only visible AdViews in the ad container, so a banner that is hidden but still
     * attached counts as zero; 1 means exactly one banner is shown.
     */
    static long shownBanners(Activity a) {
        FrameLayout container = a.findViewById(R.id.ad_view_container);
        return find(container, AdView.class).stream().filter(v -> v.getVisibility() == View.VISIBLE).count();
    }

    @Test
    public void aClickedBannerHidesAdsForFifteenMinutes() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            assertEquals(1, shownBanners(a));
            // Taken before the click so the stored expiry can be bounded on both sides: it must
            // lie between before + 900000 ms and now + 900000 ms, since 15 × 60 × 1000 = 900000.
            long before = System.currentTimeMillis();
            click(find(a.findViewById(R.id.ad_view_container), AdView.class).get(0));
            assertEquals(0, shownBanners(a));
            long expiry = myPreferences.getInstance().readRemoveAdsExpire(a);
            assertTrue(expiry >= before + 15 * 60 * 1000 && expiry <= System.currentTimeMillis() + 15 * 60 * 1000);

            // The pause and resume make the activity look at the expiry again; idling 14 of the 15
            // minutes must leave the banner hidden, and 2 more minutes pass the expiry so it shows
            // again.
            c.pause().resume();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(14));
            assertEquals(0, shownBanners(a));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
            assertEquals(1, shownBanners(a));
            // Another resume after the expiry must still show exactly one banner, not add a second
            // one.
            c.pause().resume();
            idle();
            assertEquals(1, shownBanners(a));
        }
    }

    /**
     * Takes the next started activity rather than peeking at it, so each call checks a new intent;
     * with none pending, getNextStartedActivity returns null and the call fails.
     */
    static void assertStorePage(Activity a) {
        Intent view = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=com.valvirel.watasiha.normalmemo",
                view.getData().toString());
    }

    @Test
    public void writeReviewFromEveryScreen() {
        try (ActivityController<MainActivity> c = start()) {
            MainActivity a = c.get();
            click(a.findViewById(R.id.write_review));
            assertStorePage(a);
            // On the list screen the review button must still open the store page; after that, the
            // menu item with the same id is checked too.
            menu(a, R.id.memo_list);
            click(a.findViewById(R.id.write_review));
            assertStorePage(a);
            menu(a, R.id.write_review);
            assertStorePage(a);

            MemoDB.getInstance().putInTrashCan(0);
            try (ActivityController<TrashCanActivity> t = Robolectric.buildActivity(TrashCanActivity.class).setup()) {
                click(t.get().findViewById(R.id.write_review));
                assertStorePage(t.get());
            }
            try (ActivityController<CloudBackupActivity> cb = Robolectric.buildActivity(CloudBackupActivity.class).setup()) {
                click(cb.get().findViewById(R.id.write_review));
                assertStorePage(cb.get());
            }
        }
    }
}
