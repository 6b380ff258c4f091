/*
 * Checks that StampPrivilegeActivity, opened with a campaign URL, passes tab taps back to the
 * screen that started it. A tab button finishes the page with RESULT_OK and puts its own view id
 * under VIEW_ID. The card button first opens MemberCardActivity for a result, and the VIEW_ID that
 * activity returns is handed on unchanged when the page finishes.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class StampPrivilegeActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Each call builds a new activity through the whole create-to-resume cycle, so the second half
     * of the test starts on a fresh page, not on the one already finishing.
     */
    private static StampPrivilegeActivity open() {
        Intent intent = new Intent().putExtra("URL", "https://www.store.example/campaign/1/");
        return Robolectric.buildActivity(StampPrivilegeActivity.class, intent).setup().get();
    }

    @Test
    public void tabAndCardButtonsReturnToTheTabScreen() {
        StampPrivilegeActivity page = open();
        page.findViewById(R.id.button_setting).performClick();
        // The finish is checked only after the main looper clock moves 1000 ms on, so a delayed
        // finish still counts.
        TestSupport.advance(1000);
        assertTrue(page.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals(R.id.button_setting, shadowOf(page).getResultIntent().getIntExtra("VIEW_ID", 0));

        page = open();
        page.findViewById(R.id.button_card).performClick();
        ShadowActivity.IntentForResult card = shadowOf(page).getNextStartedActivityForResult();
        assertEquals(MemberCardActivity.class.getName(), card.intent.getComponent().getClassName());
        Intent data = new Intent().putExtra("VIEW_ID", R.id.button_home);
        // receiveResult delivers the result MemberCardActivity would send, and idle then lets the
        // page react on the main looper.
        shadowOf(page).receiveResult(card.intent, Activity.RESULT_OK, data);
        TestSupport.idle();
        assertTrue(page.isFinishing());
        assertEquals(R.id.button_home, shadowOf(page).getResultIntent().getIntExtra("VIEW_ID", 0));
    }
}
