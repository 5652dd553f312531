/*
 * Reads and writes app flags and user data in two SharedPreferences stores. Most methods use the
 * private file fuyun_app_data, whose instance initPrefs caches in a static field, and do nothing
 * when the context is null. The payment, watch-count and comment methods fetch the default
 * preferences on each call instead. Most getters check for the key first and return a fixed
 * fallback when it is absent, and setters write with commit, except the last one, which uses
 * apply.
 */
package oms.mmc.fu.core.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

@SuppressLint("CommitPrefEdits")
public class FuPrefs {

	/**
	 * Holds the fuyun_app_data instance shared by every method that calls initPrefs first; it
	 * stays null until the first such call.
	 */
	private static SharedPreferences prefs = null;
	/**
	 * The zero-length array serves only as the monitor for the lazy initialisation.
	 */
	private static final byte[] lock = new byte[0];
	
	// 最后一次版本号
	public static void saveLastVersionCode(Context context, int versionCode) {
		// A null context makes the save a no-op.
		if (context != null) {
			initPrefs(context);
			prefs.edit().putInt("last_version_code", versionCode).commit();
		}
	}
	// 获取最后一次版本号
	public static int getLastVersionCode(Context context) {
		
		if (context != null) {
			initPrefs(context);
			
			boolean containLastVersionCode = prefs.contains("last_version_code");

			if (containLastVersionCode) {
				// -1 is returned both when the key is missing and when the context is null, so -1
				// means no version was recorded.
				int code = prefs.getInt("last_version_code", -1);
				return code;
			}
		}
		return -1;
	}
	
	// 用户选择星座信息
	public static void saveUserMessage(Context context, String Sex,
			String birth_year, String birth_month, String birth_day,
			String birth_hour, String birth_minute) {
		if (context != null) {
			initPrefs(context);
			// Fields are joined with commas in a fixed order: sex, year, month, day, hour, minute,
			// for example "1,1990,5,20,8,30"; a null argument is written as the text null.
			String message = "";
			message += Sex;
			message += ","+birth_year;
			message += ","+birth_month;
			message += ","+birth_day;
			message += ","+birth_hour;
			message += ","+birth_minute;
			prefs.edit().putString("UserMessage", message).commit();
		}
	}
	// 获取用户选择星座信息
	public static String getUserMessage(Context context) {
		if (context != null) {
			initPrefs(context);
			boolean containsUserMessage = prefs.contains("UserMessage");
			if (containsUserMessage) {
				String UserMessage = prefs.getString("UserMessage", "");
				return UserMessage;
			}
		}
		// null means either a null context or no saved message; the empty-string default never
		// applies because the key was checked first.
		return null;
	}
	
	/**
	 * 保存是第一次进入应用
	 */
	public static void saveFirstUseApp(Context context, String firstLoadStr, boolean isFirst) {
		if (context != null) {
			initPrefs(context);
			// The key is suffixed with firstLoadStr, so each distinct string keeps its own
			// first-use flag.
			prefs.edit().putBoolean("isFirstUseApp" + firstLoadStr, isFirst).commit();
		}
	}
	
	/**
	 * 保存是否是首次加载订单（用于引导用户去订单页面）
	 */
	public static void saveFirstLoadDingDan(Context context, boolean isFirst) {
		if (context != null) {
			initPrefs(context);
			prefs.edit().putBoolean("isFirstLoadDingDan", isFirst).commit();
		}
	}
	
	/**
	 * 是否第一次加载订单（用于引导用户去订单页面）
	 */
	public static boolean isFirstLoadDingDan(Context context) {
		if (context != null) {
			initPrefs(context);
			boolean containsUserMessage = prefs.contains("isFirstLoadDingDan");
			if (containsUserMessage) {
				boolean isFirst = prefs.getBoolean("isFirstLoadDingDan", true);
				return isFirst;
			}
			// A missing key counts as the first load, while a null context returns false.
			return true;
		}
		return false;
	}
	
	/**
	 * 获取是否是第一次进入应用
	 */
	public static boolean isFirstUseApp(Context context, String firstLoadStr) {
		if (context != null) {
			initPrefs(context);
			
			boolean containsUserMessage = prefs.contains("isFirstUseApp" + firstLoadStr);
			if (containsUserMessage) {
				boolean isFirst = prefs.getBoolean("isFirstUseApp" + firstLoadStr, true);
				return isFirst;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 获取好评时间
	 */
	public static int getHaopingTime(Context context, int haopingTime) {
		if (context != null) {
			initPrefs(context);
			boolean containsUserMessage = prefs.contains("haopingtime");
			if (containsUserMessage) {
				// The caller's haopingTime is both the read default and the fallback, so it comes
				// back unchanged when nothing is stored or the context is null.
				haopingTime = prefs.getInt("haopingtime", haopingTime);
			}
		}
		return haopingTime;
	}
	
	/**
	 * 保存是否是第一次请符
	 */
	public static void saveFirstQingFu(Context context, boolean isFirst) {
		if (context != null) {
			initPrefs(context);
			prefs.edit().putBoolean("isFirstQingfu", isFirst).commit();
		}
	}
	
	/**
	 * 是否是第一次请符
	 */
	public static boolean isFirstQingFu(Context context) {
		if (context != null) {
			initPrefs(context);
			boolean containsUserMessage = prefs.contains("isFirstQingfu");
			if (containsUserMessage) {
				boolean isFirst = prefs.getBoolean("isFirstQingfu", true);
				return isFirst;
			}
			return true;
		}
		return false;
	}
	
	/**
	 * 设置是否显示评论文字
	 */
	public static void saveShowCommentText(Context context, boolean isShow) {
		if (context != null) {
			initPrefs(context);
			prefs.edit().putBoolean("is_show_comment_text", isShow).commit();
		}
	}
	/**
	 * 获取是否显示评论文字
	 */
	public static boolean isShowCommentText(Context context) {
		if (context != null) {
			initPrefs(context);
			boolean containsUserMessage = prefs.contains("is_show_comment_text");
			if (containsUserMessage) {
				boolean isShow = prefs.getBoolean("is_show_comment_text", true);
				return isShow;
			}
			
			// Unlike the other flags, this one is true for a null context as well as for a missing
			// key.
			return true;
		}
		return true;
	}
	
	/**
	 * 是否使用派发的灵符
	 */
	public static boolean isEnableRecommendFu(Context context) {
		if (context != null) {
			initPrefs(context);
			// Reads the flag directly with true as the default, without a contains check.
			boolean containsUserMessage = prefs.getBoolean("isEnableRecommendFu", true);
			return containsUserMessage;
		}
		return true;
	}
	
	
	/**
	 * The first non-null context creates the instance, and getSharedPreferences returns the same
	 * app-wide file from any context. The lock is re-checked so that concurrent first callers
	 * create it only once.
	 */
	private static void initPrefs(Context context) {
		if (prefs == null) {
			synchronized (lock) {
				if (prefs == null) {
					prefs = context.getSharedPreferences("fuyun_app_data", Context.MODE_PRIVATE);
				}
			}
		}
	} 
	
	public static void saveGmPaySucc(Context context, boolean value) {
		// These default-preference methods skip initPrefs and have no null check, so they need a
		// non-null context.
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context) ;
		SharedPreferences.Editor editor = pre.edit() ;
		editor.putBoolean("gm_pay_succ", value);
		editor.commit() ;
	}
	
	public static boolean isGmPaySucc(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context) ;
		return 	pre.getBoolean("gm_pay_succ", false);
	}
	
	public static void incrementWatchTimes(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context) ;
		// Reads, increments and writes back the count: a stored 0 becomes 1, and a missing key
		// starts from 0.
		int n = pre.getInt("watch_times", 0);
		n++;
		
		SharedPreferences.Editor editor = pre.edit() ;
		editor.putInt("watch_times", n);
		editor.commit() ;
	}
	
	public static int getWatchTimes(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt("watch_times", 0);
	}
	
	/**
	 * 保存石神是否吐槽
	 * @param context
	 * @param value
	 */
	public static void saveShiShenPinlun(Context context, boolean value) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context) ;
		SharedPreferences.Editor editor = pre.edit() ;
		editor.putBoolean("shi_shen_is_pinlun", value);
		editor.commit() ;
	}
	
	/**
	 * 获取石神是否吐槽
	 * @param context
	 * @return
	 */
	public static boolean isShiShenPinlun(Context context) {
		SharedPreferences pre = PreferenceManager.getDefaultSharedPreferences(context) ;
		return 	pre.getBoolean("shi_shen_is_pinlun", false);
	}

	/**
	 * 保存是否是第一次点击进入我的灵符
	 */
	public static void saveFirstClickMyLingFuFromDade(Context context, boolean isFirst) {
		if (context != null) {
			initPrefs(context);
			// apply writes asynchronously, unlike the commit calls elsewhere in this class.
			prefs.edit().putBoolean("isFirstClickMyLingFuFromDade", isFirst).apply();
		}
	}
}
