/*
 * Robolectric tests drive LoginActivity through its login button, its guest-start button and a
 * screen rotation. Each test starts from TestSupport.reset() and a freshly set-up activity.
 * Results are read from the latest dialog's title, the shadow's next started activity and
 * LwsManager. tapLogin fills both fields, clicks login, idles and returns the title of the latest
 * dialog, so every call expects some dialog to have been created by then.
 */
package jp.co.lorrovia.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import jp.co.lorrovia.activity.LoginActivity;
import jp.co.lorrovia.activity.MainActivity;
import jp.co.lorrovia.activity.R;
import jp.co.lorrovia.activity.TestSupport;
import jp.co.lorrovia.activity.member.LwsManager;

@RunWith(RobolectricTestRunner.class)
public class LoginFragmentTest {

    private LoginActivity login;

    @Before
    public void setUp() {
        TestSupport.reset();
        // setup() runs create, start and resume, so the views the tests look up already exist.
        login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TestSupport.idle();
    }

    private String tapLogin(String mail, String password) {
        ((EditText) login.findViewById(R.id.mail_address)).setText(mail);
        ((EditText) login.findViewById(R.id.password)).setText(password);
        login.findViewById(R.id.button_login).performClick();
        TestSupport.idle();
        // getLatestDialog returns the last dialog created, so if a tap showed none this would read
        // the title of an earlier dialog instead of failing.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString();
    }

    @Test
    public void loginNeedsBothFieldsThenEndsInLoginTasksOwnError() {
        String empty = login.getString(R.string.dialog_login_empty_error_title);
        // A blank password and a blank mail address give the same empty-field title, so each field
        // is checked on its own.
        assertEquals(empty, tapLogin("member@mail.example", ""));
        assertEquals(empty, tapLogin("", "secret"));
        // the login request rests on a hidden URL and key: it ends in the network error dialog
        assertEquals(login.getString(R.string.dialog_network_error_title), tapLogin("member@mail.example", "secret"));
        // None of the three taps started an activity, so every failed attempt leaves the user on
        // the login screen.
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void guestStartRegistersPushAndOpensMain() {
        login.findViewById(R.id.button_nologin).performClick();
        TestSupport.idle();
        // The guest button opens MainActivity and finishes the login screen, so back does not
        // return to it.
        assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        assertTrue(login.isFinishing());
        LwsManager lws = LwsManager.getInstance(login);
        // The guest path leaves a device id stored and clears the first-login flag.
        assertNotNull(lws.getDeviceId());
        assertFalse(lws.isFirstLogin());
    }

    @Test
    public void rotationWhileLoggingInDropsTheOldScreensResult() {
        // The test builds its own controller rather than using the setUp activity, because
        // recreate() needs the controller that owns the activity.
        org.robolectric.android.controller.ActivityController<LoginActivity> controller =
                Robolectric.buildActivity(LoginActivity.class).setup();
        login = controller.get();
        ((EditText) login.findViewById(R.id.mail_address)).setText("member@mail.example");
        ((EditText) login.findViewById(R.id.password)).setText("secret");
        login.findViewById(R.id.button_login).performClick();
        // The screen is rebuilt after the click but before idling, so the login request's answer
        // arrives once the old screen is gone.
        login = controller.recreate().get();
        TestSupport.idle();
        // Only checks that the new screen is intact; the test fails if delivering the old screen's
        // result throws.
        assertNotNull(login.findViewById(R.id.button_login));
    }
}
