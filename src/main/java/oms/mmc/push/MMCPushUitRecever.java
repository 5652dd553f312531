/*
 * Throttles incoming broadcasts before the push service starts. A broadcast passes only when no
 * time is stored yet, or when the stored time is at least two hours away from now in either
 * direction. The current time is saved to default shared preferences before
 * RemindReceiver.startService is called.
 */
package oms.mmc.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import oms.mmc.util.LogUtil;

public class MMCPushUitRecever extends BroadcastReceiver {
	
	/**
	 * 2 × 60 × 60 × 1000 = 7,200,000 ms.
	 */
	private static final long OFFET_TIME = 2*60*60*1000L;
	private static final String LAST_TIME = "mmc_sdk_uit_receiver_last_time";
	
	/**
	 * 是否相差至少两个小时
	 */
	private boolean isOverTwoHours(long lastTime) {
		long cur = System.currentTimeMillis();
		long offtime = lastTime - cur;
		// The absolute value is taken, so a stored time in the future after the clock was set back
		// also counts once it is two hours away.
		offtime = Math.abs(offtime);
		LogUtil.debug(RemindReceiver.TAG, " offset time:" + offtime);
		return offtime >= OFFET_TIME;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
		long prevTime = sp.getLong(LAST_TIME, -1);
		LogUtil.debug(RemindReceiver.TAG, " MMCPushUitRecever...");
		if (prevTime==-1 || isOverTwoHours(prevTime)) {
			LogUtil.debug(RemindReceiver.TAG, " MMCPushUitRecever over 2 hours!");
			// The time is written with a synchronous commit before forwarding, so a broadcast
			// arriving right after is already throttled.
			sp.edit().putLong(LAST_TIME, System.currentTimeMillis()).commit();
			RemindReceiver.startService(context, intent);
		}
	}
	

}
