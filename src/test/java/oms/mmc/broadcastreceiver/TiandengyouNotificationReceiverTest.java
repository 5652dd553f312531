/*
 * Checks the lamp-oil notice sent when the app wakes, for a default person whose star lamp is set
 * up but not lit. A wake broadcast must post notification 100, whose tap opens the altar for that
 * person, and must arm an hourly step alarm. Notices are limited by a stored last time and a
 * stored count. The test moves both directly to check the two-day gap, the cap of two, and that a
 * lit lamp suppresses the notice.
 */
package oms.mmc.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.Calendar;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TiandengyouNotificationReceiverTest {

    private Application app;
    private NotificationManager nm;
    private PersonProfile person;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The default person has added a star lamp whose oil is used up (never lit since).
        person = new PersonProfile("张三", 1, 631152000000L, 0, "");
        person.setXingjunDays(3);
        UserDataStore.addPerson(app, person.getPersonMap());
        AppPrefs.setDefaultPersonId(app, person.getPersonMap().getID());
    }

    /** What MainActivity.sendWakeBroadcast sends. */
    private Notification wake() {
        nm.cancelAll();
        app.sendBroadcast(new Intent("oms.mmc.ACTION_NOTICE_WAKE").putExtra("defaultPersonID", person.getPersonMap().getID()));
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(nm).getNotification(100);
    }

    private static long daysAgo(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DATE, -days);
        return c.getTimeInMillis();
    }

    @Test
    public void wakeShowsTheLampOilNoticeThatOpensTheAltarAndArmsTheHourlyStep() {
        // Taken before the wake, so sent plus one hour is the earliest time the step may fire.
        long sent = System.currentTimeMillis();
        Notification n = wake();
        assertNotNull(n);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(TaisuiGongfengActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(person.getPersonMap().getID(), ((PersonMap) open.getSerializableExtra("PersonMap")).getID());

        ShadowAlarmManager.ScheduledAlarm step = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.INTERVAL_HOUR, step.getIntervalMs());
        // the first step is an hour away, so a step's own re-arming can't fire it again at once
        assertTrue(step.getTriggerAtMs() >= sent + AlarmManager.INTERVAL_HOUR);
        // The step alarm carries the step action and the same person id that the wake carried.
        Intent stepIntent = shadowOf(step.operation).getSavedIntent();
        assertEquals("oms.mmc.ACTION_NOTICE_STEP", stepIntent.getAction());
        assertEquals(person.getPersonMap().getID(), stepIntent.getStringExtra("defaultPersonID"));
    }

    @Test
    public void atMostTwoNoticesAtLeastTwoDaysApart() {
        // First wake posts. An immediate repeat posts nothing, and neither does a last time only
        // one day back.
        assertNotNull(wake());
        assertNull(wake());
        AppPrefs.setTiandengyouTime(app, daysAgo(1));
        assertNull(wake());
        AppPrefs.setTiandengyouTime(app, daysAgo(2));
        // At two days back a notice posts again and the count becomes 2. After that even a 30-day
        // gap posts nothing, because the cap of two is reached.
        assertNotNull(wake());
        assertEquals(2, AppPrefs.getTiandengyouTimes(app));
        AppPrefs.setTiandengyouTime(app, daysAgo(30));
        assertNull(wake());

        // A lit lamp gives no notice.
        AppPrefs.setTiandengyouTimes(app, 0);
        person.setXingJunDengLastTime(System.currentTimeMillis());
        // The change must be saved to the store, because the receiver reads the person from there.
        UserDataStore.updatePerson(app, person.getPersonMap());
        assertNull(wake());
    }
}
