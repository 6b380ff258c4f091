/*
 * Checks the tutorial overlay that home opens while the tutorial flag is unset. The overlay must
 * be translucent with no action bar, and its header and pickup areas take the heights home passes
 * in its extras. One touch anywhere finishes it and sets the flag, and after that home starts
 * nothing.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TutorialActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void homeShowsTutorialOnceUntilTouched() {
        // setUp leaves the finished flag unset, so the first activity a fresh home starts must be
        // the tutorial.
        Intent intent = shadowOf(TestSupport.startMain()).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();
        assertNull(tutorial.getActionBar());
        assertTrue(tutorial.getTheme().obtainStyledAttributes(new int[] {android.R.attr.windowIsTranslucent}).getBoolean(0, false));
        // Home passes its measured heights as extras so the overlay lines up with it; a header of
        // 0 would mean nothing was passed.
        int header = intent.getIntExtra("HEADER_LAYOUT_HEIGHT", 0);
        assertTrue(header > 0);
        assertEquals(header, tutorial.findViewById(R.id.header_layout).getHeight());
        assertEquals(intent.getIntExtra("PICKUP_LAYOUT_HEIGHT", 0), tutorial.findViewById(R.id.pickup_layout).getHeight());
        assertEquals(R.drawable.tab_card_default_btn,
                shadowOf(((ImageView) tutorial.findViewById(R.id.button_card)).getDrawable()).getCreatedFromResId());
        assertFalse(TutorialActivity.isTutorialFinished(tutorial));

        // A single ACTION_DOWN at (10,10) on the root is enough; no ACTION_UP is sent.
        tutorial.findViewById(R.id.layout_root).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        assertTrue(tutorial.isFinishing());
        assertTrue(TutorialActivity.isTutorialFinished(tutorial));
        assertNull(shadowOf(TestSupport.startMain()).getNextStartedActivity());
    }
}
