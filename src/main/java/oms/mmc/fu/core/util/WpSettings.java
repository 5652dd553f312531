/*
 * Stores three related values, a flag, a pid and an index, in the private wp_setting preferences
 * file, which is fetched again on every call.
 */
package oms.mmc.fu.core.util;

import android.content.Context;
import android.content.SharedPreferences;

public class WpSettings {

	private static SharedPreferences getWpSettings(Context context) {
		return context.getSharedPreferences("wp_setting", Context.MODE_PRIVATE);
	}
	
	public static void saveWpFlag(Context context, int flag, String pid, int wpIdx) {
		// All three values go through one editor and one commit, so they are saved together.
		getWpSettings(context).edit()
			.putInt("wp_f_flag", flag)
			.putString("wp_f_pid", pid)
			.putInt("wp_f_index", wpIdx)
			.commit();
	}

	public static int getWpFlag(Context context) {
		// The getters fall back to 0, null and 0 when nothing has been saved.
		return getWpSettings(context).getInt("wp_f_flag", 0);
	}

	public static String getWpPid(Context context) {
		return getWpSettings(context).getString("wp_f_pid", null);
	}

	public static int getWpIndex(Context context) {
		return getWpSettings(context).getInt("wp_f_index", 0);
	}
	
}
