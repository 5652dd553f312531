/*
 * Process-wide map from year and month to the computed day list; entries are never removed.
 */
package oms.mmc.plug.widget.data.cache;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.plug.widget.data.AlmanacData;

/**
 * 按月缓存月历数据
 */
public class AlmanacCache {
	private static final AlmanacCache INSTANCE = new AlmanacCache();

	private final Map<String, List<AlmanacData>> months = new HashMap<String, List<AlmanacData>>();

	public static AlmanacCache getInstance() {
		return INSTANCE;
	}

	private static String key(Calendar calendar) {
		// Calendar.MONTH is zero-based, so the last month of year Y keys as Y-11; day and time are
		// ignored.
		return calendar.get(Calendar.YEAR) + "-" + calendar.get(Calendar.MONTH);
	}

	/**
	 * Returns null for a month never stored, and returns the stored list itself rather than a
	 * copy.
	 */
	public synchronized List<AlmanacData> get(Calendar calendar) {
		return months.get(key(calendar));
	}

	public synchronized void put(Calendar calendar, List<AlmanacData> datas) {
		months.put(key(calendar), datas);
	}
}
