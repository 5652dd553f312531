/*
 * Base receiver that keeps a repeating wake-up alarm aimed at its own subclass and hands every
 * received broadcast to handleNotice. On each receipt it fixes the interval once per instance.
 * Then, if a default person with a non-empty ID exists, it rebuilds the alarm to first fire one
 * interval from now, repeat at that interval and carry the person's ID as the defaultPersonID
 * extra. handleNotice runs after scheduling, whether or not a person was found.
 */
package oms.mmc.broadcastreceiver;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

public abstract class BaseNoticeReceiver extends BroadcastReceiver {

	/**
	 * Default AlarmManager.INTERVAL_HOUR, one hour.
	 */
	private long intervalMillis = AlarmManager.INTERVAL_HOUR; // 1個小時
	private boolean firstRun = true;

	private void scheduleAlarm(Context context) {
		PersonMap person = UserDataStore.getPerson(context,
				AppPrefs.getDefaultPersonId(context));

		if (person != null && person.getID() != null
				&& !person.getID().equals("")) {
			if (alarmManager == null || pendingIntent == null) {
				alarmManager = (AlarmManager) context
						.getSystemService(Context.ALARM_SERVICE);
				Intent intent = new Intent(context, getClass());
				intent.setAction("oms.mmc.ACTION_NOTICE_STEP");
				intent.putExtra("defaultPersonID", person.getID());
				pendingIntent = PendingIntent.getBroadcast(context, 50, intent,
						PendingIntent.FLAG_UPDATE_CURRENT);
			}

			cancelAlarm();
			startRepeating();
		}
	}

	protected long getInterval() {
		return AlarmManager.INTERVAL_HOUR;
	}

	protected abstract void handleNotice(Context context, Intent intent);

	private AlarmManager alarmManager;
	private PendingIntent pendingIntent;

	/**
	 * Needs scheduleAlarm to have created alarmManager and pendingIntent first.
	 */
	protected void startRepeating() {
		alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
				System.currentTimeMillis() + intervalMillis, intervalMillis, pendingIntent);
	}

	protected void cancelAlarm() {
		alarmManager.cancel(pendingIntent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if (firstRun) {
			firstRun = false;
			intervalMillis = getInterval();
			// Intervals under five seconds fall back to one hour; for example, a subclass
			// returning 1000 gets 3600000.
			if (intervalMillis < 5000L) {
				intervalMillis = AlarmManager.INTERVAL_HOUR;
			}
		}

		String action = intent.getAction();
		if (!TextUtils.isEmpty(action)) {
			if (action.equals("oms.mmc.ACTION_NOTICE_WAKE")) {
			}
		}

		scheduleAlarm(context);

		handleNotice(context, intent);
	}

}
