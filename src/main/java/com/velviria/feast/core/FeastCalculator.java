/*
 * Lists the festivals that fall on one date. The solar and lunar festival names come from the
 * lunar library, and each name becomes a Feast whose id encodes its date. The name's membership in
 * HOLIDAYS sets its type and priority, and the list is then sorted by priority. The level given to
 * the factory only decides whether mainland-only names from the solar list are kept.
 */
package com.velviria.feast.core;

import com.nlf.calendar.Lunar;
import com.nlf.calendar.Solar;
import com.velviria.feast.core.a.a_2;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oms.mmc.plug.widget.data.AlmanacData;

/**
 * 节日计算：一天的公历、农历节日（节日表由 cn.6tail lunar 提供）。
 * 地区级别 0 大陆，1 澳门，2 香港，3 其它；级别 1 以上不含大陆特有的纪念日。
 * 节日 ID：公历 月*100+日，农历 2000+月*100+日，除夕 3000。
 */
public class FeastCalculator {

	static final List<String> HOLIDAYS = Arrays.asList("元旦节", "春节", "除夕", "劳动节", "端午节", "中秋节", "国庆节");
	static final List<String> MAINLAND_ONLY = Arrays.asList("植树节", "消费者权益日", "青年节", "建党节", "建军节");

	private final int code;
	private final int level;

	private FeastCalculator(int code, int level) {
		this.code = code;
		this.level = level;
	}

	public static FeastCalculator a(int code, int level) {
		return new FeastCalculator(code, level);
	}

	/** 默认配置 */
	public static a_2 c() {
		return new a_2();
	}

	/** 释放 */
	public void a() {
	}

	public List<Feast> a(AlmanacData data, a_2 params) {
		List<Feast> list = new ArrayList<Feast>();
		if (!params.b) {
			return list;
		}
		// The AlmanacData month is zero-based, so it is raised by one here and again in the id: 1
		// October (solarMonth 9) gets id 10*100+1 = 1001.
		Solar solar = Solar.fromYmd(data.solarYear, data.solarMonth + 1, data.solarDay);
		Lunar lunar = solar.getLunar();
		for (String name : solar.getFestivals()) {
			if (level == 0 || !MAINLAND_ONLY.contains(name)) {
				list.add(feast((data.solarMonth + 1) * 100 + data.solarDay, 0, name));
			}
		}
		for (String name : lunar.getFestivals()) {
			// Math.abs turns a negative lunar month into its positive value before building the
			// id, so day 15 of month 8 gives 2000+800+15 = 2815.
			list.add(feast("除夕".equals(name) ? 3000 : 2000 + Math.abs(lunar.getMonth()) * 100 + lunar.getDay(), 1, name));
		}
		// Collections.sort is stable, so festivals with equal priority keep their insertion order,
		// with solar names before lunar ones.
		Collections.sort(list, new Comparator<Feast>() {
			@Override
			public int compare(Feast f1, Feast f2) {
				return f1.priority - f2.priority;
			}
		});
		return list;
	}

	private static Feast feast(int id, int calendarType, String name) {
		if (HOLIDAYS.contains(name)) {
			return new Feast(id, 1, Feast.TYPE_HOLIDAY, calendarType, name);
		}
		// Holidays get priority 1, other lunar names 2 and other solar names 3, so holidays sort
		// first.
		return new Feast(id, calendarType == 1 ? 2 : 3, calendarType == 1 ? Feast.TYPE_TRADITIONAL : Feast.TYPE_OTHER, calendarType, name);
	}
}
