/*
 * Reads each text array from the Resources passed in, so the caller chooses which resources, and
 * so which locale, apply.
 */
package oms.mmc.plug.widget.text;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.plug.widget.modul.R;

/**
 * 小部件上的文字（宜、忌、农历、节日），大陆用简体，港台及海外用繁体
 */
public class WidgetStrings {

	public static String[] getMainlandStrings(Context context, Resources res) {
		return res.getStringArray(R.array.alc_widget_strings_mainland);
	}

	public static String[] getOverseasStrings(Context context, Resources res) {
		return res.getStringArray(R.array.alc_widget_strings_overseas);
	}
}
