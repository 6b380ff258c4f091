/*
 * Tests the card choice screen shown after login. select() builds it with a StoreInfo under
 * LOGIN_TASK_DTO and a FIRST_LOGIN flag. The returned card IDs decide which buttons are enabled.
 * Choosing a card saves the login state to the settings singleton, starts the main screen and
 * finishes; assertFinishedIntoMain checks that whole ending.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.fragment.DCardUseSelectFragment;
import jp.co.lorrovia.activity.fragment.MobilePontaUseSelectFragment;
import jp.co.lorrovia.activity.fragment.PointCardSelectFragment;
import jp.co.lorrovia.activity.member.LwsManager;
import jp.co.lorrovia.activity.request.result.StoreInfo;

@RunWith(RobolectricTestRunner.class)
public class PointCardSelectActivityTest {

    private final Context app = RuntimeEnvironment.getApplication();
    private PointCardSelectActivity activity;

    @Before
    public void setUp() {
        TestSupport.reset();
    }

    /** Opens the card choice as a successful login opens it, with the IDs the login returned. */
    private void select(String pontaId, String docomoId, boolean firstLogin) {
        StoreInfo login = new StoreInfo();
        login.setPontaId(pontaId);
        login.setDocomoId(docomoId);
        // The login ID and encrypted value travel in the intent; the encrypted value is later
        // expected in settings unchanged.
        login.setLoginId("member@example.jp");
        login.setEncryptedLidSys("c0ffee");
        Intent intent = new Intent(app, PointCardSelectActivity.class)
                .putExtra("LOGIN_TASK_DTO", login).putExtra("FIRST_LOGIN", firstLogin);
        activity = Robolectric.buildActivity(PointCardSelectActivity.class, intent).setup().get();
    }

    private void tap(int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
    }

    private Fragment shown() {
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Checks every effect of a completed choice: logged in, chosen type, saved encrypted value, a
     * device ID created, main started and the activity finishing.
     */
    private void assertFinishedIntoMain(int cardType) {
        LwsManager settings = LwsManager.getInstance(app);
        assertTrue(settings.isLoggedIn());
        assertEquals(cardType, settings.getSelectPointCardType());
        assertEquals("c0ffee", settings.getEncryptedLidSys());
        assertNotNull(settings.getDeviceId());
        assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstLoginOffersTheReturnedCardAndFinishesIntoMain() {
        select("1234567890123", "", true);
        // On first login the header menu is hidden and the logo shown.
        assertEquals(View.GONE, activity.findViewById(R.id.header_menu).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.imageView_logo).getVisibility());
        // An empty second ID disables the matching card button.
        assertFalse(activity.findViewById(R.id.button_select_dcard).isEnabled());
        tap(R.id.button_select_ponta);
        assertFinishedIntoMain(1);
        // Completing the choice clears the first-login flag.
        assertFalse(LwsManager.getInstance(app).isFirstLogin());
    }

    @Test
    public void withoutCardsThePageLinksToMyPageOrGoesOn() {
        select("", "", false);
        assertEquals(app.getString(R.string.title_setting_lawson_id),
                ((TextView) activity.findViewById(R.id.header_title)).getText().toString());
        // The my-page link opens the my-page popup activity without leaving this screen.
        tap(R.id.text_link_mypage);
        assertEquals(LawsonIdMyPageActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        // Choosing no usable card still finishes into main, with type 0.
        tap(R.id.button_select_unusable);
        assertFinishedIntoMain(0);
    }

    @Test
    public void withFelicaPluginEachCardAsksAboutTheMobileCard() {
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(
                new ComponentName("com.felicanetworks.mfw.a.main", "com.felicanetworks.mfw.a.main.WebPluginActivity"));
        select("1234567890123", "9876543210987", false);
        tap(R.id.button_select_ponta);
        // With the plugin present, this card opens a mobile-use question instead of finishing.
        assertTrue(shown() instanceof MobilePontaUseSelectFragment);
        tap(R.id.button_mobile_ponta_description);
        assertEquals("https://mldata.store.example/sp/spapp/index.html#mobilpointcard",
                shadowOf(activity).getNextStartedActivity().getDataString());
        // The question's back button returns to the choice.
        tap(R.id.button_back);
        assertTrue(shown() instanceof PointCardSelectFragment);

        tap(R.id.button_select_dcard);
        assertTrue(shown() instanceof DCardUseSelectFragment);
        // The system back also pops the question rather than leaving the activity.
        activity.onBackPressed();
        TestSupport.idle();
        assertTrue(shown() instanceof PointCardSelectFragment);
        tap(R.id.button_select_dcard);
        // Declining the mobile option completes the choice with type 2.
        tap(R.id.button_not_use);
        assertFinishedIntoMain(2);
    }
}
