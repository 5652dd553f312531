package com.velviria.alg.huangli.core;

import com.velviria.alg.lunar.Lunar;

import java.util.Arrays;
import java.util.Calendar;

/**
 * 一天的黄历数据（由 HuangLiFactory 计算）。序号的含义见各字段。
 */
public class HuangLi {
	/** 公历日期 */
	public Calendar solar;
	/**
	 * Set by HuangLiFactory from the same library object that the numeric fields below are read
	 * from.
	 */
	public Lunar lunar;
	/** 六十甲子序号，0 = 甲子 */
	public int cyclicalYear, cyclicalMonth, cyclicalDay, cyclicalTime;
	/** solarMonth 与 Calendar.MONTH 相同，从 0 起 */
	public int solarYear, solarMonth, solarDay;
	/** lunarMonth 13 以上为闰月（闰 n 月 = n + 12） */
	public int lunarYear, lunarMonth, lunarDay;
	/** 本农历月天数 */
	public int maxLunarDays;
	/** 星期，同 Calendar.DAY_OF_WEEK */
	public int week;
	/** 节气序号，0 = 小寒 ... 23 = 冬至，-1 = 无 */
	public int jieqi = -1;
	/** 本月交节、交气时刻 */
	public Calendar jieInMonth, qiInMonth;
	/** 三伏、数九 */
	public String fujiu;
	/** 二十八宿序号(0 = 角)，建除十二神序号(0 = 建) */
	public int xingxiu, jianchu;
	/** 日支生肖，所冲生肖，煞方(almanac_chongsha_fanwei 序号)，被冲者岁数 */
	public int animal, animalzc, animalfw, animalns;
	/** 值日星神序号(0 = 青龙) */
	public int xingshen;
	/** 喜神、阳贵神、阴贵神、财神、福神方位(almanac_fanwei 序号) */
	public int xishenfw, guishenfw, yinguishenfw, caishenfw, shengmenfw;
	/** 十二时辰吉凶：1 吉，-1 凶 */
	public int[] shichenxiongji = new int[12];
	/** 宜、忌：空格分隔的字符串，或 HuangLiFactory.YIJI */
	public Object yidata, jidata;
	/** 宜后附加的说明(HuangLiFactory.YI_EXT)，可为 null */
	public Object yidataExt;

	@Override
	public String toString() {
		// solarMonth is 0-based, so 1 is added for display. lunarMonth is printed as stored, so a
		// leap second month shows as 14.
		return solarYear + "-" + (solarMonth + 1) + "-" + solarDay + " lunar=" + lunarYear + "-" + lunarMonth + "-" + lunarDay
				+ " jieqi=" + jieqi + " xiu=" + xingxiu + " jianchu=" + jianchu + " yi=" + yidata + " ji=" + jidata
				+ " shichen=" + Arrays.toString(shichenxiongji);
	}
}
