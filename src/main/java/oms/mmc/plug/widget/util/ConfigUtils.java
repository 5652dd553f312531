/*
 * Returns the stored language index unchanged as the almanac code.
 */
package oms.mmc.plug.widget.util;

import android.content.Context;

import oms.mmc.plug.widget.config.WidgetConfig;

public class ConfigUtils {

	/** 黄历代码：所选语言（alc_setting_language 序号） */
	public static int getAlmanacCode(Context context) {
		return WidgetConfig.getLanguage(context);
	}
}
