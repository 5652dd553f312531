package oms.mmc.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import java.util.Calendar;
import java.util.List;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.push.LocalPushManager;
import oms.mmc.fu.core.module.push.PushMessage;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.fu.core.ui.FyLingFuActivity;
import oms.mmc.numerology.CalendarUtil;

/**
 * Hourly check that posts the fu reminders of the day (festival, consecration, expiry) while
 * pushing is on; each kind is posted once a day, recorded through LocalPushManager's push dates.
 */
public class FuNoticeReceiver extends BaseNoticeReceiver {

	@Override
	protected void handleNotice(Context context, Intent intent) {
		context = context.getApplicationContext();
		LocalPushManager manager = LocalPushManager.getInstance(context);
		if (!manager.isPushEnabled()) {
			return;
		}
		Calendar c = Calendar.getInstance();
		long now = c.getTimeInMillis();
		// 节日提醒：到了当天的时分才发，上午和下午各记一次
		for (PushMessage message : manager.getDaojiaoMessages()) {
			boolean am = message.hour < 12;
			if (message.month == c.get(Calendar.MONTH) + 1 && message.day == c.get(Calendar.DATE)
					&& c.get(Calendar.HOUR_OF_DAY) * 60 + c.get(Calendar.MINUTE) >= message.hour * 60 + message.minute
					&& !isToday(am ? manager.getDaojiaoAmPushDate() : manager.getDaojiaoPmPushDate(), c)) {
				showNotification(context, message, 5);
				if (am) {
					manager.setDaojiaoAmPushDate(now);
				} else {
					manager.setDaojiaoPmPushDate(now);
				}
			}
		}
		// 请符三天未开光的提醒
		if (!isToday(manager.getNoJiachiPushDate(), c)
				&& showNotifications(context, manager.getQingfuTodayMessages(context), 6)) {
			manager.setNoJiachiPushDate(now);
		}
		// 符退化的提醒
		if (!isToday(manager.getTuihuaPushDate(), c)
				&& showNotifications(context, manager.getExpiringMessages(context), 7)) {
			manager.setTuihuaPushDate(now);
		}
	}

	private static boolean isToday(long date, Calendar today) {
		Calendar c = Calendar.getInstance();
		c.setTimeInMillis(date);
		return CalendarUtil.daysBetween(c, today) == 0;
	}

	/**
	 * @return whether anything was posted
	 */
	private boolean showNotifications(Context context, List<PushMessage> messages, int kind) {
		for (PushMessage message : messages) {
			showNotification(context, message, kind);
		}
		return !messages.isEmpty();
	}

	/**
	 * Opens the fu's box, or the hall on the fu's type when the message names no fu (id 255), with
	 * "ext_data_" + kind set to 1 (5 festival, 6 consecration, 7 expiry). The flags serve as the
	 * notification id and request code, so each fu has its own notification.
	 */
	private void showNotification(Context context, PushMessage message, int kind) {
		int id = LingFu.getId(message.flags);
		Intent open = new Intent(context, id == 255 ? FyChoiceActivity.class : FyLingFuActivity.class);
		open.putExtra("ext_data", LingFu.getType(message.flags));
		open.putExtra("ext_data_1", id);
		open.putExtra("ext_data_" + kind, 1);
		PendingIntent contentIntent = PendingIntent.getActivity(context, message.flags, open,
				PendingIntent.FLAG_UPDATE_CURRENT);

		NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context)
				.setContentTitle(context.getString(R.string.app_name))
				.setContentText(message.content)
				.setWhen(Calendar.getInstance().getTimeInMillis())
				.setAutoCancel(true)
				.setSmallIcon(R.mipmap.taisui_ic_launcher)
				.setContentIntent(contentIntent);
		((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
				.notify(message.flags, notificationBuilder.build());
	}
}
