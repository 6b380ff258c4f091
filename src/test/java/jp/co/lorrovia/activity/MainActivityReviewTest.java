/*
 * Checks when the main screen shows its review-request dialog and that the dialog's positive
 * button opens the store listing. Launches are counted through the shared review store. A second
 * test shows the dialog fragment directly under a Material theme. Each test begins from the state
 * TestSupport.reset() restores.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.support.v4.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.fragment.ReviewRequestDialogFragment;
import jp.co.lorrovia.activity.member.ReviewRequestStore;

@RunWith(RobolectricTestRunner.class)
public class MainActivityReviewTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /**
     * Looks the dialog up by the tag the main screen uses; null means no review dialog was added
     * on that launch.
     */
    private static DialogFragment review(MainActivity main) {
        return (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("request_review_dialog");
    }

    @Test
    public void reviewDialogAtFifteenthLaunchOnlyAndSupportOpensStore() {
        ReviewRequestStore store = ReviewRequestStore.getInstance(RuntimeEnvironment.getApplication());
        // With thirteen counts recorded beforehand, the first start below shows no dialog, the
        // second shows it, and the third shows none again. This is the
        // once-at-the-fifteenth-launch rule the test name states.
        for (int i = 0; i < 13; i++) {
            store.incrementUpCount();
        }
        assertNull(review(TestSupport.startMain()));

        MainActivity main = TestSupport.startMain();
        Dialog dialog = review(main).getDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // idle() runs the work posted by the click before the started intent is read.
        TestSupport.idle();
        assertEquals("market://details?id=jp.co.lorrovia.activity",
                shadowOf(main).getNextStartedActivity().getDataString());

        assertNull(review(TestSupport.startMain()));
    }

    @Test
    public void reviewDialogOpensUnderAMaterialThemeWithoutTitleDivider() {
        MainActivity main = TestSupport.startMain();
        // The theme is set after start but before the fragment is shown, so the dialog is built
        // under the Material light theme.
        main.setTheme(android.R.style.Theme_Material_Light);
        ReviewRequestDialogFragment.newInstance().show(main.getSupportFragmentManager(), "material_review");
        // Forces the show transaction to commit now, so findFragmentByTag finds the fragment
        // straight away.
        main.getSupportFragmentManager().executePendingTransactions();
        DialogFragment shown = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("material_review");
        assertTrue(shown.getDialog().isShowing());
    }
}
