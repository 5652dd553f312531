/*
 * Receives broadcasts and either schedules the hourly remind alarm or starts the push service.
 * startService first checks the permissions declared in the manifest and does nothing when a
 * required one is missing. Time-changed and in-times update broadcasts reschedule the alarm.
 * Connectivity broadcasts reschedule it only when a network is available and no alarm has been set
 * in this process yet. Any other broadcast, including the alarm itself, starts a service whose
 * intent carries values from this receiver's meta-data and is completed by
 * RemindAdapter.setPostIntent.
 */
package oms.mmc.push;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import oms.mmc.push.adapter.RemindAdapter;
import oms.mmc.util.LogUtil;
import oms.mmc.util.RandomUtil2;

/**
 * 闹钟(定时)推送，主要分为：<br>
 * <ul>
 * <li>时间设置广播</li>
 * <li>定时广播</li>
 * <li>网络连接广播</li>
 * <li>是否联网</li>
 * </ul>
 * 
 */
public class RemindReceiver extends BroadcastReceiver {

	/**
	 * debug
	 */
	public static final String TAG = "[push] RemindReceiver";

	/**
	 * 推送关闭
	 */
	public static final int FLAG_PUSH_CLOSE = 0;
	/**
	 * 推送开启
	 */
	public static final int FLAG_PUSH_OPEN = 1;

	/**
	 * Static, so it resets to true each time the process starts, and a connectivity broadcast then
	 * schedules the alarm once more.
	 */
	private static boolean isFirstRemind   = true;

	/**
	 * 定时更新广播
	 */
	private static String UIT_BROADCAST_ACTION;

	static {
		// Built once when the class loads; startService compares incoming actions against this
		// string.
		final String preFix = "com.velviria.action.ACTION_UPDATE_";
		UIT_BROADCAST_ACTION = preFix + "IN_TIMES";
	}

	/**
	 * 检查是否缺少必要的权限，无法读取权限时也视为缺少<br>
	 */
	private static boolean isLackNecessaryPermission(Context context) {
		boolean hasPermission = false;
		String[] permissions = { Manifest.permission.INTERNET, Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE };
		int[] necessary = new int[permissions.length];
		necessary[0] = 1; // INTERNET
		necessary[3] = 1; // WRITE_EXTERNAL_STORAGE

		PackageManager packageManager = context.getPackageManager();
		try {
			String[] requestedPermissions = packageManager.getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions;
			for (int j = 0; j < permissions.length; j++) {
				boolean hasPermission1 = false;
				for (String pm : requestedPermissions) {
					if (permissions[j].equals(pm)) {
						hasPermission1 = true;
						break;
					}
				}
				if (!hasPermission1) {
					if (necessary[j] == 1) {
						LogUtil.warn(TAG, "缺少权限" + permissions[j]);
						return true;
					} else if (necessary[j] == 0) {
						LogUtil.warn(TAG, "缺少权限" + permissions[j]);
					}
				}
			}
			hasPermission = true;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return !hasPermission;
	}

	/**
	 * 设置任务
	 */
	public static void remind(Context context, Intent intent) {
		// Callers in this class pass a new Intent, so isOpen takes the default and the alarm is
		// always set from those paths.
		int isOpen = intent.getIntExtra("isOpen", FLAG_PUSH_OPEN);
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);

		// The alarm targets this receiver. When it fires, the intent carries no action and
		// therefore reaches the service-start branch of startService.
		intent.setClass(context, RemindReceiver.class);
		
		// Request code 50 with FLAG_UPDATE_CURRENT reuses one PendingIntent. setRepeating replaces
		// any earlier alarm, and cancel matches it.
		PendingIntent sender = PendingIntent.getBroadcast(context, 50, intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		if(isOpen == FLAG_PUSH_OPEN) {
			// 半小时后开始，每小时重复一次，间隔随机浮动正负三分钟
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 30 * 60 * 1000L, 60 * 60 * 1000L + RandomUtil2.randomBetween(-3 * 60 * 1000L, 3 * 60 * 1000L), sender);
		} else {
			alarmManager.cancel(sender);
		}
		// Cleared on cancel as well, so later connectivity broadcasts in this process do not
		// reschedule.
		isFirstRemind = false;
	}

	/**
	 * 启动服务
	 */
	public static void startService(Context context, Intent intent) {
		// With a required permission missing, the broadcast is dropped entirely: no alarm and no
		// service.
		if (isLackNecessaryPermission(context)) {
			// need permission
		} else {
			// A null action skips both checks and falls through to starting the service.
			if (intent.getAction() != null) {
				if (intent.getAction().equals(Intent.ACTION_TIME_CHANGED) || intent.getAction().equals(UIT_BROADCAST_ACTION)) {
					Intent i = new Intent();
					remind(context, i);
					return;
				}

				if (intent.getAction().equals(ConnectivityManager.CONNECTIVITY_ACTION)) {
					ConnectivityManager conManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
					NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
					// A connectivity broadcast never starts the service, whether or not a network
					// is up.
					if (networkInfo != null && networkInfo.isAvailable()) {
						if(isFirstRemind) {
							Intent i = new Intent();
							remind(context, i);
						}
					}
					return;
				}
			}
			Intent i = new Intent();
			try {
				ComponentName com = new ComponentName(context, RemindReceiver.class);
				ActivityInfo resolveInfo = context.getPackageManager().getReceiverInfo(com, PackageManager.GET_META_DATA);
				// Default adapter class name, used unless the meta-data supplies pushAdapter. If
				// the receiver info cannot be found, neither extra is set.
				String adapter = "oms.mmc.push.adapter.MyPushAdapter";
				int res = 0;
				if (resolveInfo != null && resolveInfo.metaData != null) {
					res = resolveInfo.metaData.getInt("push_icon_res", 0);
					String pushAdapter = resolveInfo.metaData.getString("pushAdapter");
					LogUtil.debug(TAG, "pushAdapter:" + pushAdapter);
					if (pushAdapter != null) {
						adapter = pushAdapter;
					}
				}
				i.putExtra("push_icon_res", res);
				i.putExtra("pushAdapter", adapter);
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}

			// The intent is completed by RemindAdapter.setPostIntent before startService, since it
			// has no target of its own here.
			RemindAdapter.setPostIntent(context, i);
			context.startService(i);
			if (LogUtil.DEBUG) {
				LogUtil.debug(TAG, "call onReceive isFirstRemind=" + isFirstRemind);
			}
		}
	}

	/**
	 * 收到广播信息，调用服务<br>
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug(TAG, "收到广播...");
		if (LogUtil.DEBUG) {
			if (intent.getAction() != null) {
				LogUtil.debug(TAG, " action:" + intent.getAction());
			}
		}
		startService(context, intent);
	}
}
