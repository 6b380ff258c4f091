/*
 * Sends the package-replaced broadcast to the app and checks how the review request state and the
 * next launch of the main activity respond. Setup marks the tutorial as finished and raises the up
 * count, so the update has a count to act on. launchMain starts MainActivity and returns the
 * intent it started next, which shows whether the review screen is requested.
 */
package jp.co.lorrovia.activity.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.RequestReviewActivity;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.ReviewRequestStore;

@RunWith(RobolectricTestRunner.class)
public class AppUpdateReceiverTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("tutorial_acticity_is_tutorial_finished", true).commit();
        // Raises the up count to 1 before each test, so the excluded-version test can show that it
        // stays at 1.
        ReviewRequestStore.getInstance(app).incrementUpCount();
    }

    private void update() {
        // setPackage sends the broadcast only to this app. idle runs the receiver before anything
        // is asserted.
        app.sendBroadcast(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(app.getPackageName()));
        TestSupport.idle();
    }

    /**
     * Returns null when MainActivity started no other activity.
     */
    private static Intent launchMain() {
        return shadowOf(TestSupport.startMain()).getNextStartedActivity();
    }

    @Test
    public void updateAsksForReviewOnceOnTheReviewScreen() {
        update();
        ReviewRequestStore store = ReviewRequestStore.getInstance(app);
        // The update consumed the up count and set it back to 0.
        assertEquals(0L, store.getUpCount());

        Intent next = launchMain();
        assertEquals(RequestReviewActivity.class.getName(), next.getComponent().getClassName());
        RequestReviewActivity review = Robolectric.buildActivity(RequestReviewActivity.class, next).setup().get();
        assertEquals("アップデートありがとうございます", ((TextView) review.findViewById(R.id.header_title)).getText().toString());
        review.findViewById(R.id.button_review_accept).performClick();
        // Accepting opens the store page for the app's id in a market: URI, and the review screen
        // then finishes.
        assertEquals("market://details?id=jp.co.lorrovia.activity", shadowOf(review).getNextStartedActivity().getDataString());
        assertTrue(review.isFinishing());

        next = launchMain();
        // On a second launch the review screen must not appear again: either nothing is started or
        // another activity is.
        assertTrue(next == null || !RequestReviewActivity.class.getName().equals(next.getComponent().getClassName()));
    }

    @Test
    public void updateToExcludedVersionLeavesReviewStateAlone() {
        // Sets the installed versionName before the broadcast. With this version the receiver
        // leaves isReviewShown false and the up count at 1, and launching starts nothing.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "5.2.0";
        update();
        ReviewRequestStore store = ReviewRequestStore.getInstance(app);
        assertFalse(store.isReviewShown());
        assertEquals(1L, store.getUpCount());
        assertNull(launchMain());
    }
}
