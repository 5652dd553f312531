/*
 * Checks the two notifications of NotifyReceiver. One is the daily blessing reminder: its message
 * type is worked out independently here from the date rules and compared with what the receiver
 * posts at the stored hour and minute. At any other stored time the receiver must post nothing and
 * arm a daily repeating alarm for tomorrow at that time. The other is the ongoing notification
 * whose tap goes through MainActivity to FyChoiceActivity and clears it.
 */
package oms.mmc.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.nlf.calendar.Solar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiMainTabhost;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FortuneCalculator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class NotifyReceiverTest {

    /** The fixed solar dates of the reminder (month-day, January = 1), per message type, first match wins. */
    private static final String[][] FIXED_DATES = {
            {"12", "2-4"},
            {"0", "1-12 1-24 2-6 2-18 3-2 3-14 3-26 4-7 4-19 5-1 5-13 5-25 6-6 6-18 6-30 7-12 7-24"},
            {"1", "1-15 1-21 2-2 2-14 2-27 3-11 3-29 4-10 4-29 5-29 6-10 7-11 7-17 7-29"},
            {"2", "1-11 2-7 3-3 3-30 4-27 6-20 7-18"},
            {"3", "1-25 4-22 5-4 5-16 7-30"},
            {"4", "1-31 2-13 2-25 3-10 3-22 4-3 4-16 4-28 5-11 5-23 6-4 6-17 6-29"},
            {"5", "1-30 2-10 4-14 4-15 6-5 6-16"},
            {"6", "2-3 5-5"},
            {"7", "2-19 4-26 5-24"},
            {"8", "2-22 4-23 7-22"},
            {"9", "3-20 6-21"},
            {"13", "2-11"}, {"14", "2-12"}, {"15", "2-26"}, {"16", "2-27"}, {"17", "9-1"},
    };

    /** The message type the rules give for a day (-1: none): fixed dates, then lunar 1st/15th, then a luck score under 70. */
    private static int expectedType(Calendar day, int luckScore) {
        // Builds a date-to-type map in which the first row listing a date wins. For example, 2-27
        // is listed under both 1 and 16, but maps to 1 because the type 1 row comes first.
        Map<String, Integer> fixed = new HashMap<String, Integer>();
        for (String[] row : FIXED_DATES) {
            for (String date : row[1].split(" ")) {
                if (!fixed.containsKey(date)) {
                    fixed.put(date, Integer.valueOf(row[0]));
                }
            }
        }
        // The key has no leading zeros and the month starts at 1 to match the table. For example,
        // March 5 gives "3-5".
        Integer type = fixed.get((day.get(Calendar.MONTH) + 1) + "-" + day.get(Calendar.DATE));
        if (type != null) {
            return type;
        }
        // Lunar days are checked only when no fixed date matched: lunar day 1 gives type 10 and
        // lunar day 15 gives type 11.
        int lunarDay = Solar.fromDate(day.getTime()).getLunar().getDay();
        if (lunarDay == 1 || lunarDay == 15) {
            return lunarDay == 1 ? 10 : 11;
        }
        // Last rule: a score under 70 gives type 18, otherwise no message (-1).
        return luckScore < 70 ? 18 : -1;
    }

    /**
     * The receiver's work runs on the main looper, so each step idles it before checking.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void dailyReminderFollowsTheDateRulesAtTheStoredTime() {
        Application app = RuntimeEnvironment.getApplication();
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        ShadowNotificationManager snm = shadowOf(nm);
        // A person whose luck score today is under 70 when there is one.
        PersonProfile person = null;
        int score = 0;
        // Tries a March 1, 08:00 birth in each year from 1950 to 2009 and stops at the first score
        // under 70. If none is under 70, the 2009 person is kept, and the score rule then yields
        // no message.
        for (int year = 1950; year < 2010 && (person == null || score >= 70); year++) {
            Calendar birth = Calendar.getInstance();
            birth.set(year, Calendar.MARCH, 1, 8, 0, 0);
            person = new PersonProfile("张三", 1, birth.getTimeInMillis(), 0, "");
            score = FortuneCalculator.calculateLuckScore(app, CalendarUtil.toLunar(birth));
        }
        UserDataStore.addPerson(app, person.getPersonMap());

        // At the stored hour and minute (as TaisuiMainActivity stores the person and calls sendRefresh).
        Calendar now;
        // Repeats until the minute did not change between reading now and finishing the refresh,
        // so the stored time is the same minute the receiver compared against.
        do {
            nm.cancelAll();
            now = Calendar.getInstance();
            PreferenceManager.getDefaultSharedPreferences(app).edit()
                    .putString(AppConfig.personIdKey, person.getPersonMap().getID())
                    .putInt("hour", now.get(Calendar.HOUR_OF_DAY)).putInt("minute", now.get(Calendar.MINUTE)).commit();
            NotifyReceiver.sendRefresh(app);
            idle();
        } while (Calendar.getInstance().get(Calendar.MINUTE) != now.get(Calendar.MINUTE));

        int type = expectedType(now, score);
        // The notification id is the layout resource id.
        Notification n = snm.getNotification(R.layout.bless_notify_layout);
        if (type < 0) {
            assertNull(n);
        } else {
            assertNotNull("type " + type, n);
            // The content is a RemoteViews object, so it is applied to a throwaway parent to read
            // the message text.
            TextView text = (TextView) n.contentView.apply(app, new FrameLayout(app)).findViewById(R.id.push_message_textView_noti_layout);
            // The type indexes the taisui_push_message array, so types run from 0 to 18.
            assertEquals(app.getResources().getStringArray(R.array.taisui_push_message)[type], text.getText().toString());
            assertEquals(TaisuiMainTabhost.class.getName(), shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        }

        // At another time nothing is shown and the alarm is armed for tomorrow at the stored time.
        nm.cancelAll();
        // Two hours ahead never matches the current hour and minute, so nothing may be posted.
        Calendar later = (Calendar) now.clone();
        later.add(Calendar.HOUR_OF_DAY, 2);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putInt("hour", later.get(Calendar.HOUR_OF_DAY)).putInt("minute", later.get(Calendar.MINUTE)).commit();
        NotifyReceiver.sendRefresh(app);
        idle();
        assertNull(snm.getNotification(R.layout.bless_notify_layout));
        // The alarm must fire tomorrow at the stored hour and minute and repeat every day.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE)).getNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        Calendar tomorrow = Calendar.getInstance();
        tomorrow.add(Calendar.DATE, 1);
        assertEquals(tomorrow.get(Calendar.DATE), at.get(Calendar.DATE));
        assertEquals(later.get(Calendar.HOUR_OF_DAY), at.get(Calendar.HOUR_OF_DAY));
        assertEquals(later.get(Calendar.MINUTE), at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
    }

    @Test
    public void dadeNotificationOpensTheFuHall() {
        Application app = RuntimeEnvironment.getApplication();
        ShadowNotificationManager snm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // Posts the ongoing notification directly, without the daily rules.
        NotifyReceiver.showDadeNotification(app);
        Notification n = snm.getNotification(NotifyReceiver.notifyDadeLayout);
        assertTrue((n.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        Intent open = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, open).setup().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(FyChoiceActivity.class.getName(), next.getComponent().getClassName());
        // Opening MainActivity from the notification must forward to FyChoiceActivity and cancel
        // the notification.
        assertNull(snm.getNotification(NotifyReceiver.notifyDadeLayout));
    }
}
