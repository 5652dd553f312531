/*
 * Persists interstitial state in one private preferences file shared by both methods: the
 * wall-clock time of the last shown ad and an ad-enabled flag. Writes use apply, so they are
 * queued and flushed to disk asynchronously.
 */
package oms.mmc.daping;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

/**
 * 大屏广告信息类
 */
public class InterstitialPrefs {
	
	private static boolean adShown = false; 

	/**
	 * 记录广告最后显示的时间
	 */
	public static void recordShowTime(Activity context) {
		SharedPreferences sp = context.getSharedPreferences("mmcinterstitialad", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putLong("lastshow_time", System.currentTimeMillis());
        ed.apply();
        adShown = true;
	}

	public static void setAdEnabled(Activity context, Boolean enabled) {
		SharedPreferences sp = context.getSharedPreferences("mmcinterstitialad", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = sp.edit();
        ed.putBoolean("is_enable_ad", enabled);
        ed.apply();
	}
}
