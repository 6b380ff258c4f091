/*
 * Follows the first-run path from the terms screen to login. The terms page loads in a WebView,
 * and the agree button starts login and finishes the terms screen. The login screen shows its
 * fragment with a description popup on top. Back first removes the popup; a second back finishes
 * login.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import jp.co.lorrovia.activity.fragment.LoginFragment;

@RunWith(RobolectricTestRunner.class)
public class RuleActivityTest {

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    @Test
    public void termsLeadToFirstLoginWhoseDescriptionCloseFirstOnBack() {
        RuleActivity rule = Robolectric.buildActivity(RuleActivity.class).setup().get();
        assertEquals("https://www.conveni-app.example/app/app-rule/",
                shadowOf((WebView) rule.findViewById(R.id.rule_webView)).getLastLoadedUrl());
        rule.findViewById(R.id.button_exec).performClick();
        // This intent is reused to build the login activity, so any extras it carries reach that
        // screen.
        Intent intent = shadowOf(rule).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(rule.isFinishing());

        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        // Lets the login fragment transaction commit before the container is read.
        TestSupport.idle();
        assertTrue(login.getSupportFragmentManager().findFragmentById(R.id.container) instanceof LoginFragment);
        assertNotNull(login.findViewById(R.id.popup_main_content));
        assertEquals("https://www.store.example/app/lid/explain/",
                shadowOf((WebView) login.findViewById(R.id.webView)).getLastLoadedUrl());

        login.onBackPressed();
        // The first back only dismisses the popup, removing its content view.
        assertNull(login.findViewById(R.id.popup_main_content));
        assertFalse(login.isFinishing());
        login.onBackPressed();
        assertTrue(login.isFinishing());
    }
}
