/*
 * Returns a device identifier cached in the "Mobile" preferences, generating one when the phone
 * reports none and the caller asks for it.
 */
package oms.mmc.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import java.util.Random;

/**
 * IMEI获取工具类
 */
public class ImeiUtil {
	/**
	 * 每次安装随机值此方法写入sharedPreferce 并返回相关值
	 */
	public static String getImei(Context context, boolean needRadom) {
		SharedPreferences preferences = context.getSharedPreferences("Mobile", Context.MODE_PRIVATE);
		String imei = preferences.getString("IMEI", null);
		// Runs only while nothing is cached; the value found, even a short one, is committed
		// synchronously and returned by later calls.
		if (imei == null) {
			// 获取手机IMEI值
			try {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				imei = telephonyManager.getDeviceId();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 如果手机IMEI值无效 生成一个随机值
			if (imei == null || imei.length() < 10) {
				if (needRadom) {
					String time = "" + System.currentTimeMillis();
					// The last ten digits of the current millisecond time plus five random digits
					// give a 15-character id.
					String suffix = time.substring(time.length() - 10, time.length());
					// 1、创建一个Random类对象
					Random random = new Random();
					// 2、使用nextInt生成五个10以内的整数
					imei = "" + suffix + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random.nextInt(10) + random
							.nextInt(10);
				}
			}
			SharedPreferences.Editor editor = context.getSharedPreferences("Mobile", Context.MODE_PRIVATE).edit();
			editor.putString("IMEI", imei);
			editor.commit();
		}
		return imei;
	}
}
