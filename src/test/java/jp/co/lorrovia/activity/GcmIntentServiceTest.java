/*
 * Robolectric tests for push messages. Each case delivers a GCM receive broadcast, lets the
 * receiver start GcmIntentService, runs the service on that intent and inspects the notification
 * it posts under id 1. One test follows a tap through MainActivity to the opened URL; the other
 * checks how the type extra, the sound and vibrate settings, the message type and the push switch
 * change or suppress the notification.
 */
package jp.co.lorrovia.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.gcm.GoogleCloudMessaging;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import jp.co.lorrovia.activity.member.LwsManager;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private static final String URL = "https://www.store.example/sp/";

    private Application app;
    private NotificationManager notifications;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
        notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /** Delivers a GCM intent as the system does: broadcast → receiver → service; returns notification 1. */
    private Notification receive(String type, String messageType) {
        // The asserts below show "m" becoming the notification text and "u" the URL that is
        // opened; "s" carries the type.
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("m", "本日のお知らせ").putExtra("u", URL).putExtra("s", type);
        if (messageType != null) {
            gcm.putExtra("message_type", messageType);
        }
        app.sendBroadcast(gcm);
        TestSupport.idle();
        // Robolectric only records the started service, so the test checks it is GcmIntentService
        // and then runs onHandleIntent itself on the same intent.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildIntentService(GcmIntentService.class, started).create().get().onHandleIntent(started);
        // Gives null when no notification with id 1 has been posted.
        return shadowOf(notifications).getNotification(1);
    }

    @Test
    public void messageNotificationTapOpensUrl() throws Exception {
        Notification notification = receive("00", null);
        assertEquals("本日のお知らせ", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertTrue((notification.flags & Notification.FLAG_AUTO_CANCEL) != 0);

        notification.contentIntent.send();
        Intent tap = shadowOf(app).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        Intent opened;
        // MainActivity can start other activities first, such as the home tutorial; this loop
        // drains them until the ACTION_VIEW one.
        do {
            opened = shadowOf(main).getNextStartedActivity();
        } while (!Intent.ACTION_VIEW.equals(opened.getAction())); // ホームのチュートリアルは飛ばす
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void notificationFollowsTypeSettingsAndMessageType() {
        LwsManager prefs = LwsManager.getInstance(app);
        Notification plain = receive("01", null);
        assertNull(plain.sound);
        // With the settings as reset, type "01" has no sound, a 500 vibration pattern and no
        // OPEN_URL in the tap intent.
        assertArrayEquals(new long[] {0, 500}, plain.vibrate);
        assertNull(shadowOf(plain.contentIntent).getSavedIntent().getStringExtra("OPEN_URL"));

        prefs.setPushSettingSound(true);
        prefs.setPushSettingVibrate(false);
        Notification quiet = receive("00", null);
        assertNotNull(quiet.sound);
        assertArrayEquals(new long[] {0, 0}, quiet.vibrate);

        // Earlier notifications are cleared so that the two null checks below prove those
        // deliveries posted nothing, rather than finding the old notification.
        notifications.cancelAll();
        assertNull(receive("00", GoogleCloudMessaging.MESSAGE_TYPE_DELETED));
        prefs.setPushSetting(false);
        assertNull(receive("00", null));
    }
}
