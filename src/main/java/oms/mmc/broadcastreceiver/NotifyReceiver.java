/*
 * Daily local-push reminder: an alarm fires this receiver once a day at a user-set hour and
 * minute, and checkRemind decides which themed message, if any, to post. onReceive loads the
 * settings into static fields, cancels the pending daily alarm, runs checkRemind, then re-arms the
 * alarm for the same time tomorrow. checkRemind walks a fixed chain of Gregorian dates, then lunar
 * days 1 and 15, then a luck-score fallback. The first match picks an index into the
 * taisui_push_message string array, and recordAndNotify saves the time and posts the notification.
 * showDadeNotification is a separate, ongoing notification that opens the main screen.
 */
package oms.mmc.broadcastreceiver;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.widget.RemoteViews;

import java.util.Calendar;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiMainTabhost;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.numerology.Lunar;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.util.LogUtil;
import oms.mmc.util.NotifyPrefs;

/**
 * The receiver is notifying service of the daily reminder event
 * 
 */
public class NotifyReceiver extends BroadcastReceiver {
	/**
	 * Shared default preferences, reloaded on every onReceive.
	 */
	private static SharedPreferences prefs;
	/**
	 * Configured reminder hour, static so that the static scheduleDaily and checkRemind's
	 * comparisons see the value onReceive last read; it stays 0 until onReceive runs in this
	 * process.
	 */
	private static int hour;
	private static int minute;
	private String personId;
	/**
	 * Layout IDs double as notification IDs, so each kind of notification replaces its previous
	 * one rather than stacking.
	 */
	private static final int blessNotifyLayout = R.layout.bless_notify_layout;
	public static final int notifyDadeLayout = R.layout.notify_dade_layout;

	/**
	 * Opens the main screen by class name with CLEAR_TOP and the key_is_showed_new_dialog flag
	 * set; request code 0 with FLAG_UPDATE_CURRENT refreshes any matching PendingIntent.
	 */
	public static void showDadeNotification(Context context) {
		Intent mainIntent = new Intent();
		mainIntent.setClassName(context,
				"oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity");
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("key_is_showed_new_dialog", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				 mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Cancels any earlier copy under the same ID before posting; FLAG_ONGOING_EVENT below
		// keeps it from being swiped away.
		notificationManager.cancel(notifyDadeLayout);

		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		notification.icon = R.drawable.lingji_dade_notify;
		notification.contentIntent = contentIntent;
		notification.contentView = new RemoteViews(context.getPackageName(),
				notifyDadeLayout);

		String dadeContent = context.getResources().getString(
				R.string.fslp_notification_text6);
		notification.contentView.setTextViewText(
				R.id.push_message_textView_noti_dade_layout, dadeContent);

		notificationManager.notify(notifyDadeLayout, notification);
	}

	/**
	 * Stores now as the last notify time and turns local push on before posting, so
	 * getLastNotifyTime reads this moment on later receipts.
	 */
	public static void recordAndNotify(Context context, String personId,
			int type) {
		NotifyPrefs.setLastNotifyTime(context, Calendar.getInstance()
				.getTimeInMillis());
		NotifyPrefs.setLocalPushEnable(context, true);
		showTaisuiNotification(context, personId, type);
	}

	/**
	 * Schedule the alarm once a day
	 */
	public static void scheduleDaily(Context context) {
		// Uses the static hour and minute, so if called before any onReceive it targets 00:00.
		// Example: with 9:00 set and a call on the 10th, the first alarm is the 11th at 9:00:00
		// and it repeats every INTERVAL_DAY; milliseconds are not cleared, so they carry over from
		// now.
		Calendar c = Calendar.getInstance();
		// next day
		c.add(Calendar.DATE, 1);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);
		c.set(Calendar.SECOND, 0);

		long next = c.getTimeInMillis();

		c = Calendar.getInstance();
		c.setTimeInMillis(next);
		// The lunar conversion here only feeds the log line.
		Lunar lunar = CalendarUtil.toLunar(c);
		LogUtil.d(
				"remind",
				"next == y:" + lunar.getSolarYear() + " m:"
						+ lunar.getSolarMonth() + " d:" + lunar.getSolarDay()
						+ " h:" + lunar.getSolarHour() + " m:"
						+ lunar.getSolarMinute());
		/*
		 * start the alarm at the configured time the next day, repeating daily
		 */
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		// Request code 100 and an Intent for this class must match cancelDaily exactly, since
		// AlarmManager cancels by PendingIntent equality.
		am.setRepeating(AlarmManager.RTC_WAKEUP, next,
				AlarmManager.INTERVAL_DAY,
				PendingIntent.getBroadcast(context, 100, new Intent(context,
						NotifyReceiver.class), 0));
	}

	/**
	 * Remove the daily reminder
	 */
	public static void cancelDaily(Context context) {
		// Builds a PendingIntent equal to the one from scheduleDaily; creating it with flags 0 is
		// enough for cancel to find and drop that alarm.
		AlarmManager am = (AlarmManager) context
				.getSystemService(Context.ALARM_SERVICE);
		am.cancel(PendingIntent.getBroadcast(context, 100, new Intent(context,
				NotifyReceiver.class), 0));
	}

	private static void showTaisuiNotification(Context context,
			String personId, int type) {
		// type indexes this array directly, so it needs an entry at every remindType used, up to
		// index 18.
		String[] blessStringsWeek = context.getResources().getStringArray(
				R.array.taisui_push_message);
		Intent mainIntent = new Intent(context, TaisuiMainTabhost.class);

		// Request code 111 keeps this PendingIntent apart from the one for the main screen.
		PendingIntent contentIntent = PendingIntent.getActivity(context, 111,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		// Same cancel-then-notify pattern as above, but FLAG_AUTO_CANCEL lets a tap dismiss it.
		notificationManager.cancel(blessNotifyLayout);

		Notification notification = new Notification();
		notification.when = System.currentTimeMillis();
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		notification.icon = R.mipmap.taisui_ic_launcher;
		notification.contentIntent = contentIntent;
		notification.contentView = new RemoteViews(context.getPackageName(),
				blessNotifyLayout);

		String dade = blessStringsWeek[type];
		notification.contentView.setTextViewText(
				R.id.push_message_textView_noti_layout, dade);

		notificationManager.notify(blessNotifyLayout, notification);
	}

	/**
	 * Simply tell our alarm to check for updates
	 */
	public static void sendRefresh(Context context) {
		// An explicit broadcast runs onReceive right away, re-reading settings and re-arming
		// tomorrow's alarm.
		Intent i = new Intent(context, NotifyReceiver.class);
		context.sendBroadcast(i);
	}

	// 是否需要提醒，每天一次
	// 太岁日或谋事凶或占卜凶，该月谋事凶财运凶的初一十五早上发推送.
	public int remindType = 0;

	/**
	 * Returns true only when a fixed-date or lunar-day branch posted a message. Every branch,
	 * including the luck-score fallback, also needs the current hour and minute to equal the
	 * configured ones, so a delivery even one minute late posts nothing. Branches are tested in
	 * order and the first match wins.
	 */
	public boolean checkRemind(Context context, String personId) {
		Calendar c = Calendar.getInstance();
		// Calendar.MONTH counts from 0, so month == 1 && day == 4 below means 4 February and month
		// == 8 means September.
		int month = c.get(Calendar.MONTH);
		int day = c.get(Calendar.DATE);
		int h = c.get(Calendar.HOUR_OF_DAY);
		int e = c.get(Calendar.MINUTE);
		// Lunar day of the month from Lunar.getInstance(), used only by the day 1 and day 15
		// branch.
		int d = Lunar.getInstance().getLunarDay();

		// Looked up up front but only read by the luck-score fallback; a null person skips that
		// fallback.
		PersonMap person = UserDataStore.getPerson(context, personId);

		// 主题 1 ： 金赚不停
		if (month == 1 && day == 4 && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			// Each branch sets remindType to the message-array index for its theme; theme 1 uses
			// 12, and themes 2 to 11 count up from 0.
			remindType = 12;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 2 ： 遇贵人从天降
		else if ((month == 0 && day == 12 || month == 0 && day == 24
				|| month == 1 && day == 6 || month == 1 && day == 18
				|| month == 2 && day == 2 || month == 2 && day == 14
				|| month == 2 && day == 26 || month == 3 && day == 7
				|| month == 3 && day == 19 || month == 4 && day == 1
				|| month == 4 && day == 13 || month == 4 && day == 25
				|| month == 5 && day == 6 || month == 5 && day == 18
				|| month == 5 && day == 30 || month == 6 && day == 12 || month == 6
				&& day == 24)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			// Theme 2 covers seventeen fixed dates from January to July; none of the date lists
			// check the year, so the same days fire every year.
			remindType = 0;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 3 ： 太岁在背，主春困顿
		else if ((month == 0 && day == 15 || month == 0 && day == 21
				|| month == 1 && day == 2 || month == 1 && day == 14
				|| month == 1 && day == 27 || month == 2 && day == 11
				|| month == 2 && day == 29 || month == 3 && day == 10
				|| month == 3 && day == 29 || month == 4 && day == 29
				|| month == 5 && day == 10 || month == 6 && day == 11
				|| month == 6 && day == 17 || month == 6 && day == 29)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 1;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 4 ： 贵人也在身旁
		else if ((month == 0 && day == 11 || month == 1 && day == 7
				|| month == 2 && day == 3 || month == 2 && day == 30
				|| month == 3 && day == 27 || month == 5 && day == 20 || month == 6
				&& day == 18)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {

			remindType = 2;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 5 ： 太岁在侧，人财两虚
		else if ((month == 0 && day == 25 || month == 3 && day == 22
				|| month == 4 && day == 4 || month == 4 && day == 16
				|| month == 4 && day == 16 || month == 6 && day == 30)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 3;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 6 ： 太岁在面，宛如太监
		else if ((month == 0 && day == 31 || month == 1 && day == 13
				|| month == 1 && day == 25 || month == 2 && day == 10
				|| month == 2 && day == 22 || month == 3 && day == 3
				|| month == 3 && day == 16 || month == 3 && day == 28
				|| month == 4 && day == 11 || month == 4 && day == 23
				|| month == 5 && day == 4 || month == 5 && day == 17 || month == 5
				&& day == 29)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 4;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 7 ： 太岁压顶，天翻地覆
		else if ((month == 0 && day == 30 || month == 1 && day == 10
				|| month == 3 && day == 14 || month == 3 && day == 15
				|| month == 5 && day == 5 || month == 5 && day == 16)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 5;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 8 ： 刑冲合破，小人作乱
		else if ((month == 1 && day == 3 || month == 4 && day == 5)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 6;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 9 ： 大象值年，其势尤盛
		else if ((month == 1 && day == 19 || month == 3 && day == 26 || month == 4
				&& day == 24)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 7;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 10 ：太岁读书，乘龙快婿
		else if ((month == 1 && day == 22 || month == 3 && day == 23 || month == 6
				&& day == 22)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			remindType = 8;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 主题 11 ：太岁操印，纵横天下
		else if ((month == 2 && day == 20 || month == 5 && day == 21)
				&& h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
			// Type 12 is reached from two branches; each value picks a string from the message
			// array.
			remindType = 9;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}

		else if ((month == 1 && day == 4) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 12;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		} else if ((month == 1 && day == 11) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 13;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		} else if ((month == 1 && day == 12) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 14;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		} else if ((month == 1 && day == 26) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 15;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		} else if ((month == 1 && day == 27) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 16;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		} else if ((month == 8 && day == 1) && h == NotifyReceiver.hour
				&& e == NotifyReceiver.minute) {
			remindType = 17;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", "--------------------> " + h + ":" + e);
			return true;
		}
		// 只针对农历的初一和十五
		else if (((d == 1 || d == 15) && h == NotifyReceiver.hour && e == NotifyReceiver.minute)) {
			// Lunar day 1 gives index 10 and day 15 gives 11; these are reached only when no
			// Gregorian date above matched.
			if (d == 1)
				remindType = 10;
			else
				remindType = 11;
			recordAndNotify(context, personId, remindType);
			LogUtil.d("remind", ">>>>>>>>>>>>>>>>>>>>> " + h + ":" + e);
			return true;
		} else {
			LogUtil.d("remind", "personId-----------------> " + personId);
			if (person != null) {
				// Reuses c for the person's stored date-time, so the current-time fields had to be
				// read before this, as they are at the top.
				c.setTimeInMillis(person.getDateTime());
				Lunar lunar = CalendarUtil.toLunar(c);
				int bi = FortuneCalculator.calculateLuckScore(context, lunar);

				// A luck score below 70 triggers index 18 at the configured minute; this path
				// still returns false, so onReceive treats it as no reminder.
				if (bi < 70) {
					if (h == NotifyReceiver.hour && e == NotifyReceiver.minute) {
						remindType = 18;
						recordAndNotify(context, personId, remindType);
					}
				}
			}
		}
		// false means no fixed-date reminder was sent; the caller re-arms tomorrow's alarm either way.
		return false;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Settings are read first because scheduleDaily and checkRemind depend on the static hour
		// and minute; the defaults are 9 and 0.
		prefs = PreferenceManager.getDefaultSharedPreferences(context);
		personId = prefs.getString(AppConfig.personIdKey, null);
		hour = prefs.getInt("hour", 9);
		minute = prefs.getInt("minute", 0);
		/*
		 * Cancel the scheduled daily alarm before checking and rescheduling
		 */
		cancelDaily(context);

		// personId is null when the preference is missing; it is passed on unchanged.
		boolean reminded = checkRemind(context, personId);
		// Re-arming right after the check sets the next alarm for tomorrow at the configured time,
		// whether or not a message went out.
		scheduleDaily(context);
		if (!reminded) {
			Calendar c = Calendar.getInstance();
			int h = c.get(Calendar.HOUR_OF_DAY);
			int m = c.get(Calendar.MINUTE);
			LogUtil.d("remind", "current hour:minute " + h + ":" + m);

			// 当前时间是设定时间时，不加不减
			if (h == hour && m == minute) {
				return;
			}

			// -1 marks that no notification time has been stored yet, which the check below relies
			// on.
			long lasttime = NotifyPrefs.getLastNotifyTime(context);
			Calendar c2 = Calendar.getInstance();
			c2.setTimeInMillis(lasttime);
			Lunar lunar = CalendarUtil.toLunar(c2);
			LogUtil.d(
					"remind",
					"lasttime == y:" + lunar.getSolarYear() + " m:"
							+ lunar.getSolarMonth() + " d:"
							+ lunar.getSolarDay() + " h:"
							+ lunar.getSolarHour() + " m:"
							+ lunar.getSolarMinute());
			// 上一次提醒时间
			LogUtil.d("remind", "lasttime=" + lasttime);
			if (lasttime != -1) {
				int y1 = c.get(Calendar.YEAR);
				int m1 = c.get(Calendar.MONTH);
				int d1 = c.get(Calendar.DATE);
				c.setTimeInMillis(lasttime);
				int y2 = c.get(Calendar.YEAR);
				int m2 = c.get(Calendar.MONTH);
				int d2 = c.get(Calendar.DATE);
			}
		}
	}
}
