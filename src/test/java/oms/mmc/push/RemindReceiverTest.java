/*
 * Exercises the push reminder path against a local PushServer that is started and stopped for each
 * test. RemindReceiver.remind schedules a repeating alarm whose broadcast starts PushService. That
 * service fetches the server's messages: one becomes a notification and one directly opens an
 * activity from its content. Running the service again repeats neither, and the notification's tap
 * intent replays its action through the same service. The second test checks that the update
 * broadcast schedules an alarm only when the stored time is at least two hours old.
 */
package oms.mmc.push;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.velviria.push.server.PushServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class RemindReceiverTest {

    private PushServer server;
    private Application app;
    /**
     * ShadowAlarmManager's getNextScheduledAlarm removes the alarm it returns, so each call sees
     * only alarms scheduled since the last one.
     */
    private ShadowAlarmManager alarms;

    @Before
    public void setUp() throws Exception {
        server = PushServer.start();
        app = RuntimeEnvironment.getApplication();
        alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void hourlyAlarmRunsEachPushMessageOnce() {
        long now = System.currentTimeMillis();
        RemindReceiver.remind(app, new Intent());   // as LoadingActivity does
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        // The first trigger must be within a minute of thirty minutes from now.
        assertTrue(Math.abs(alarm.getTriggerAtMs() - now - 30 * 60 * 1000L) < 60 * 1000L);
        // The repeat interval must be within three minutes of one hour.
        assertTrue(Math.abs(alarm.getIntervalMs() - 60 * 60 * 1000L) <= 3 * 60 * 1000L);

        // The alarm goes off: the receiver starts the push service.
        ShadowApplication sa = shadowOf(app);
        // Drains services started earlier, so the next one read is the one the alarm started.
        while (sa.getNextStartedService() != null) {
            // services the application started
        }
        // Sends the alarm's saved intent as a broadcast, and the looper idle below lets the
        // receiver run.
        app.sendBroadcast(shadowOf(alarm.operation).getSavedIntent());
        shadowOf(Looper.getMainLooper()).idle();
        Intent start = sa.getNextStartedService();
        assertEquals(PushService.class.getName(), start.getComponent().getClassName());

        server.addMessage(7001, 0, 1, "{\"title\":\"太岁提醒\",\"text\":\"今日宜祈福\",\"content\":\"http://bless.example/today\"}");
        server.addMessage(7002, 0, 0, "{\"action\":\"1\",\"actioncontent\":\"http://silent.example/\"}");
        PushService service = Robolectric.buildIntentService(PushService.class, start).create().get();
        service.onHandleIntent(start);
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = shadowOf(nm);
        // The notification is posted under the message's id, 7001.
        Notification n = snm.getNotification(7001);
        assertEquals("太岁提醒", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("今日宜祈福", n.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The second message posts no notification and instead starts an activity with its action
        // content as the data.
        assertEquals("http://silent.example/", sa.getNextStartedActivity().getDataString());

        // The next hour the same messages are not run again.
        nm.cancelAll();
        // Notifications were cancelled first, so a repeat run that posted again would be caught
        // here.
        service.onHandleIntent(start);
        assertNull(snm.getNotification(7001));
        assertNull(sa.getNextStartedActivity());

        // Tapping the notification runs its action.
        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        // The notification's saved intent is handed straight to the service, which opens the
        // message's content.
        service.onHandleIntent(tap);
        assertEquals("http://bless.example/today", sa.getNextStartedActivity().getDataString());
    }

    @Test
    public void uitBroadcastIsForwardedAtMostOnceInTwoHours() {
        Intent uit = new Intent("com.velviria.action.ACTION_UPDATE_IN_TIMES");
        String key = "mmc_sdk_uit_receiver_last_time";
        // With no stored time the broadcast is forwarded: an alarm is scheduled and the current
        // time is stored.
        new MMCPushUitRecever().onReceive(app, uit);
        assertNotNull(alarms.getNextScheduledAlarm());
        long stored = PreferenceManager.getDefaultSharedPreferences(app).getLong(key, -1);
        assertTrue(System.currentTimeMillis() - stored < 60 * 1000L);

        long twoHours = 2 * 60 * 60 * 1000L;
        // The stored time is one minute short of two hours ago, so this broadcast schedules
        // nothing.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(key, System.currentTimeMillis() - twoHours + 60 * 1000L).commit();
        new MMCPushUitRecever().onReceive(app, uit);
        assertNull(alarms.getNextScheduledAlarm());

        // Exactly two hours ago counts as elapsed, so the broadcast is forwarded again.
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong(key, System.currentTimeMillis() - twoHours).commit();
        new MMCPushUitRecever().onReceive(app, uit);
        assertNotNull(alarms.getNextScheduledAlarm());
    }
}
