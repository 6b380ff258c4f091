package jp.co.lorrovia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class GcmIntentServiceTest {

    private Application app;

    @Before
    public void setUp() {
        TestSupport.reset();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void explore() throws Exception {
        Intent gcm = new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
                .putExtra("m", "hello").putExtra("u", "https://www.store.example/sp/").putExtra("s", "00");
        app.sendBroadcast(gcm);
        TestSupport.idle();
        Intent started = shadowOf(app).getNextStartedService();
        System.out.println("STARTED " + started);
        GcmIntentService service = Robolectric.buildIntentService(GcmIntentService.class, started).create().get();
        service.onHandleIntent(started);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification n = shadowOf(nm).getNotification(1);
        System.out.println("NOTIF " + n + " text=" + n.extras + " sound=" + n.sound + " vib=" + java.util.Arrays.toString(n.vibrate) + " flags=" + n.flags);
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        System.out.println("TAP " + tap + " " + tap.getStringExtra("OPEN_URL"));
        n.contentIntent.send();
        Intent next = shadowOf(app).getNextStartedActivity();
        System.out.println("NEXT " + next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        System.out.println("BROWSER " + shadowOf(main).getNextStartedActivity());
    }
}
