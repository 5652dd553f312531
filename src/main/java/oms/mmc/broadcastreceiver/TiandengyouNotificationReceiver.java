/*
 * Reminds the user to refill lamp oil. As a BaseNoticeReceiver subclass it is woken by the
 * repeating alarm, and handleNotice loads the person named in the defaultPersonID extra, clears
 * expired lamps and checks whether any of the three lamp slots has been added but has no lit lamp.
 * When that holds and the throttle allows, it builds a custom-layout notification, records the
 * show time and count in AppPrefs, and posts it under a fixed ID that opens the lamp screen for
 * that person.
 */
package oms.mmc.broadcastreceiver;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import java.util.Calendar;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

public class TiandengyouNotificationReceiver extends BaseNoticeReceiver {
	public NotificationManager notificationManager;
	NotificationCompat.Builder notificationBuilder;
	int notificationId = 100;
	private Context context;
	private PersonMap person;

	/**
	 * 是否被限流，是否达到规则
	 */
	private boolean isThrottled() {
		// Blocks when the last show was at most one day ago, or when more than one day has passed
		// but two or more shows are already counted; -1 means never shown, which allows it.
		// Example: last shown 3 days ago with times 1 is allowed, with times 2 blocked.
		boolean result = false;
		long now = Calendar.getInstance().getTimeInMillis();
		long last = AppPrefs.getTiandengyouTime(context);
		if (last != -1) {
			Calendar calLast = Calendar.getInstance();
			calLast.setTimeInMillis(last);
			Calendar calNow = Calendar.getInstance();
			calNow.setTimeInMillis(now);
			int passDays = (int) CalendarUtil.daysBetween(calLast, calNow);

			// 相隔一天还显示？显示了多少次？
			int times = AppPrefs.getTiandengyouTimes(context);

			if (passDays > 1) {
				if (times < 2) {
					// 小于2次 实现
					result = false;
				} else {
					// 否则拦截
					result = true;
				}

			} else {
				// 否则拦截（距离上一次时间不超过1天）
				result = true;
			}
		} else {
			result = false;
		}

		return result;
	}

	private void recordShown() {
		AppPrefs.setTiandengyouTime(context, Calendar.getInstance()
				.getTimeInMillis());

		// Count grows by one per show; isThrottled blocks once it reaches 2.
		int times = AppPrefs.getTiandengyouTimes(context);
		AppPrefs.setTiandengyouTimes(context, times + 1);
	}

	/**
	 * 初始化Notifi控件
	 */
	private void initNotificationManager() {
		notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
	}

	@SuppressWarnings("deprecation")
	private void buildNotification() {
		notificationBuilder = new NotificationCompat.Builder(context);

		RemoteViews remoteViews = new RemoteViews(
				"oms.mmc.fortunetelling.hexagramssign.baitaisui",
				R.layout.notify_tiandengyou_layout);
		remoteViews.setTextViewText(R.id.push_message_text, "您的太岁灯灯油已经耗尽，"
				+ "请给太岁灯添点灯油吧！");
		remoteViews.setImageViewResource(R.id.notify_icon_iv,
				R.mipmap.taisui_ic_launcher);

		notificationBuilder
				.setContent(remoteViews)
				.setWhen(System.currentTimeMillis())
				.setPriority(0)
				.setOngoing(false)
				.setDefaults(2)
				.setSmallIcon(R.mipmap.taisui_ic_launcher);
	}

	@Override
	protected void handleNotice(Context context, Intent intent) {
		String personID = intent.getStringExtra("defaultPersonID");
		if (personID != null && !personID.equals("")) {
			person = UserDataStore.getPerson(context, personID);
			PersonProfile p = new PersonProfile(person);
			p.clearExpiredLamps();// 清空过期的灯

			// 如果太岁宫没有所有的太岁灯，提示
			if (p.isMissingLamps()) {
				// 不亮灯灯添加了灯没有？
				boolean flag = false;
				// getLitLampCount takes the slot number 1 to 3; any added slot with no lit lamp
				// sets flag.
				if (p.getLitLampCount(1) < 1 && p.isFirstLampAdded()) {
					flag = true;
				}

				// 不亮灯灯添加了灯没有？
				if (p.getLitLampCount(2) < 1 && p.isSecondLampAdded()) {
					flag = true;
				}

				// 不亮灯灯添加了灯没有？
				if (p.getLitLampCount(3) < 1 && p.isThirdLampAdded()) {
					flag = true;
				}
				if (flag) {
					// The application context is stored before isThrottled, which reads the
					// context field; the next calls must run in this order because
					// showNotification uses the manager and builder they create.
					this.context = context.getApplicationContext();

					// 不被拦截
					if (!isThrottled()) {
						initNotificationManager();
						buildNotification();
						// The show is recorded before posting, so the next alarm sees this time
						// and count.
						recordShown();
						showNotification();
					}
				}
			}
		}
	}

	public void showNotification() {
		notificationBuilder.setAutoCancel(true);
		// 设置PendingIntent(主页面)
		Intent mainIntent = new Intent();
		mainIntent.setClassName(context,
				"oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity");
		mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		mainIntent.putExtra("key_is_showed_new_dialog", true);
		PendingIntent contentIntent = PendingIntent.getActivity(context, 0,
				mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);

		// 设置PendingIntent(太岁宫)
		Intent gongfengIntent = new Intent(context,
				TaisuiGongfengActivity.class);
		gongfengIntent.putExtra("PersonMap", person);
		gongfengIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent gongfengPendingIntent = PendingIntent.getActivity(
				context, 0, gongfengIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		// Tapping opens TaisuiGongfengActivity with the person attached; SINGLE_TOP reuses it if
		// it is already on top.
		notificationBuilder.setContentIntent(gongfengPendingIntent);

		// The fixed ID 100 means a new reminder replaces an older one still showing.
		notificationManager.notify(notificationId, notificationBuilder.build());

	}

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}
}
