/*
 * Picks the string set by region type: types 0 and 1 return the mainland strings, and every other
 * value returns the overseas strings.
 */
package oms.mmc.plug.widget.data;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.plug.widget.text.WidgetStrings;

public class RegionStringProvider {

	public static String[] getStringsByType(Context context, int type) {
		Resources res = context.getResources();
		switch (type) {
		case 0:
		case 1: // 大陆
			return WidgetStrings.getMainlandStrings(context, res);
		case 2:
		case 3:
		case 4:
			return WidgetStrings.getOverseasStrings(context, res); // 港台华人
		default:
			return WidgetStrings.getOverseasStrings(context, res);
		}
	}
}
