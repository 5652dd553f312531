/*
 * Tests expiry reminders and the altar's lamp image. Opening QiFu with LampService bound must
 * schedule a repeating wake-up alarm, and firing that alarm must post a notification.
 * LampReceiver's polling action must notify only for lamps 15, 7, 3 or 0 days from their end.
 * LampDao.showLampImage must show a default image when no lamp is paid; otherwise it loads the
 * enshrined lamp's image, falling back to the latest paid one. Each lamp's end is placed at noon
 * of a chosen day.
 */
package oms.mmc.fortunetelling.qifu;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.ImageView;
import android.widget.ListView;

import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.concurrent.Callable;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.provide.LampReceiver;
import oms.mmc.fortunetelling.qifu.provide.LampService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Expiry reminders (LampService, the alarm, LampReceiver) and the altar's lamp read through LampDao. */
@RunWith(RobolectricTestRunner.class)
public class QifuReminderTest extends QifuTestBase {

    /** Noon of the day that is the given number of days from today. */
    private static long noonIn(int days) {
        // Only the hour and the minute are set, so seconds and milliseconds keep their current
        // values. The days are added after that, so noonIn(7) is 12:00 seven days ahead and
        // noonIn(-1) is yesterday at noon.
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 12);
        c.set(Calendar.MINUTE, 0);
        c.add(Calendar.DATE, days);
        return c.getTimeInMillis();
    }

    private NotificationManager notifications() {
        return (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void waitForReminder() throws Exception {
        // Polls for up to 3,000 ms, since the reminder may be posted after the broadcast call
        // returns.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(notifications()).size() > 0;
            }
        }, 3000);
    }

    @Test
    public void openingQifuSetsTheRepeatingAlarmAndItsBroadcastPostsTheReminder() throws Exception {
        // Seven days is one of the reminder days, so firing the alarm must produce a notification.
        paidLamp("N", "1", noonIn(7));
        // Routes the app's bindService for LampService to the binder of a LampService set up here.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, LampService.class),
                Robolectric.setupService(LampService.class).onBind(new Intent()));
        IntentLauncher.launchMainActivity(app);
        Robolectric.buildActivity(QiFuMainActivity.class, nextStarted()).setup();
        pump(100);

        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        // The alarm repeats every three hours, which is 10,800,000 ms.
        assertEquals(3 * 60 * 60 * 1000L, alarm.getIntervalMs());
        // Fires the alarm's pending intent at once, instead of waiting for the clock.
        alarm.operation.send();
        waitForReminder();
        Notification reminder = shadowOf(notifications()).getAllNotifications().get(0);
        assertEquals("祈福明灯提醒您", shadowOf(reminder).getContentTitle().toString());
        // The saved intent is what a tap on the notification would start.
        Intent tap = shadowOf(reminder.contentIntent).getSavedIntent();
        assertEquals(QiFuMainActivity.class.getName(), tap.getComponent().getClassName());
        assertTrue(tap.getBooleanExtra("intent_jump_qiandenglou", false));
    }

    @Test
    public void theReminderComesOnlyOn15_7_3_And0DaysBeforeTheEnd() throws Exception {
        // The polling action is sent straight to LampReceiver, bypassing the alarm.
        Intent poll = new Intent(app, LampReceiver.class).setAction("OMS.MMC.QIFUMINGDENG.POLLING_SERVICE");
        // None of 16, 14, 8, 1 or −1 days left is a reminder day, so there is still no
        // notification after 500 ms.
        for (int days : new int[]{16, 14, 8, 1, -1}) {
            paidLamp("N" + days, "1", noonIn(days));
        }
        app.sendBroadcast(poll);
        pump(500);
        assertEquals(0, shadowOf(notifications()).size());
        for (int days : new int[]{15, 7, 3, 0}) {
            // Clears the earlier lamps, so only the lamp under test can trigger the notice.
            PayDao.deleteAllPays();
            paidLamp("D" + days, "1", noonIn(days));
            app.sendBroadcast(poll);
            waitForReminder();
            // Cancelling makes the next round's wait depend on a fresh notification.
            notifications().cancelAll();
        }
    }

    @Test
    public void theAltarShowsTheEnshrinedLampElseTheLatestPaidOne() throws Exception {
        ImageView altar = new ImageView(app);
        LampDao.showLampImage(ImageLoaderHelper.getInstance(app), altar);
        assertFalse(LampDao.hasPaidLamp());
        // With no paid lamp, the view holds the default mipmap.
        assertEquals(R.mipmap.qifu_lamp_default, shadowOf(altar.getDrawable()).getCreatedFromResId());

        for (String id : new String[]{"1", "2"}) {
            Lamp lamp = LampDao.findLampById(id);
            // Gives lamps 1 and 2 loopback image addresses; the test checks only which address
            // loading starts from, not the image itself.
            lamp.setLampImageUrl("http://127.0.0.1:9/lamp" + id + ".png");
            LampDao.saveLamp(lamp);
        }
        paidLamp("P1", "1", noonIn(60));
        paidLamp("P2", "2", noonIn(60));
        LampDao.showLampImage(ImageLoaderHelper.getInstance(app), altar);
        assertTrue(LampDao.hasPaidLamp());
        // Neither lamp is enshrined yet, so the latest paid lamp, P2 with lamp 2, is the one
        // shown.
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(altar).startsWith("http://127.0.0.1:9/lamp2.png"));

        // My lamps: lamp 1's detail, "enshrine" (gf) closes QiFu
        IntentLauncher.launchMainActivityWithOptions(app, true, false);
        QiFuMainActivity main = Robolectric.buildActivity(QiFuMainActivity.class, nextStarted()).setup().get();
        pump(300);
        ((ListView) main.findViewById(R.id.qiandeng_main_list_view)).getChildAt(0)
                .findViewById(R.id.qifu_qiandeng_table_item_lmap1).performClick();
        // The enshrine button on lamp 1's detail closes QiFu.
        ShadowDialog.getLatestDialog().findViewById(R.id.qiandeng_detail_btn_gf).performClick();
        assertTrue(main.isFinishing());
        LampDao.showLampImage(ImageLoaderHelper.getInstance(app), altar);
        assertTrue(ImageLoader.getInstance().getLoadingUriForView(altar).startsWith("http://127.0.0.1:9/lamp1.png"));
        // After the enshrined lamp is loaded, the view's drawable is qifu_lamp_small.
        assertEquals(R.mipmap.qifu_lamp_small, shadowOf(altar.getDrawable()).getCreatedFromResId());
    }
}
