/*
 * Builds a list of HuangLi, one per day of a Gregorian month. For each date it asks the 6tail
 * Lunar for that day and turns the library's text answers into indexes of the local name tables
 * with indexOf, so a name missing from a table becomes -1. The shared configuration from d()
 * decides which parts are filled, except 星宿 and 建除, which follow the caller's flag. The 节 and 气
 * moments found while looping are stamped on every day only after all days are built.
 */
package com.velviria.alg.huangli.core;

import com.nlf.calendar.Fu;
import com.nlf.calendar.JieQi;
import com.nlf.calendar.LunarMonth;
import com.nlf.calendar.LunarTime;
import com.nlf.calendar.ShuJiu;
import com.nlf.calendar.Solar;
import com.velviria.alg.lunar.Lunar;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

/**
 * 黄历计算：按月给出每天的 HuangLi。历法、宜忌、值神等交给 cn.6tail lunar 计算。
 */
public class HuangLiFactory {

	/** 数据读取接口（数据文件由调用方提供） */
	public interface a {
		InputStream a(String name);
	}

	/** 计算配置 */
	public static class b {
		/** 星宿、建除 */
		public boolean a = true;
		/** 冲煞 */
		public boolean b = true;
		/** 十二时辰 */
		public boolean c = true;
		/** 宜忌 */
		public boolean e = true;
		/** 吉神方位 */
		public boolean f = true;
		/** 值日星神 */
		public boolean g = true;
		/** 三伏、数九 */
		public boolean i = true;
		/** 节气 */
		public boolean j = true;
		/** 宜忌的月份划分：1 以交节时刻起算，2 以交节当天起算 */
		public int k = 1;
	}

	/** 特殊宜忌 */
	public enum YIJI {
		ZHU_SHI_BU_YI, ZHU_SHI_BU_JI
	}

	/** 宜之后附加的说明 */
	public enum YI_EXT {
		YU_SHI_WU_QU
	}

	static final String[] JIE_QI = {"小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满", "芒种", "夏至",
			"小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至"};
	static final String[] XIU = {"角", "亢", "氐", "房", "心", "尾", "箕", "斗", "牛", "女", "虚", "危", "室", "壁",
			"奎", "娄", "胃", "昴", "毕", "觜", "参", "井", "鬼", "柳", "星", "张", "翼", "轸"};
	static final String[] JIAN_CHU = {"建", "除", "满", "平", "定", "执", "破", "危", "成", "收", "开", "闭"};
	static final String[] XING_SHEN = {"青龙", "明堂", "天刑", "朱雀", "金匮", "天德", "白虎", "玉堂", "天牢", "玄武", "司命", "勾陈"};
	static final String[] FANG_WEI = {"正北", "东北", "正东", "东南", "正南", "西南", "正西", "西北"};
	static final String[] SHA_FANG = {"东", "南", "西", "北"};
	static final String[] TIAN_GAN = {"甲", "乙", "丙", "丁", "戊", "己", "庚", "辛", "壬", "癸"};

	/**
	 * One process-wide configuration shared by every factory. d() creates it lazily and a() resets
	 * it, both under the class lock.
	 */
	private static b current;

	private final int almanacCode;
	private a loader;

	private HuangLiFactory(int almanacCode, a loader) {
		this.almanacCode = almanacCode;
		this.loader = loader;
	}

	public static HuangLiFactory a(int almanacCode, a loader) {
		return new HuangLiFactory(almanacCode, loader);
	}

	/** 默认配置（新对象） */
	public static b c() {
		// Keeps k at 1, unlike the shared configuration that d() creates.
		return new b();
	}

	/** 当前使用的配置，可直接修改 */
	public static synchronized b d() {
		if (current == null) {
			// A newly created shared configuration makes 宜忌 months start on the day of 交节.
			current = new b();
			current.k = 2;
		}
		return current;
	}

	/** 释放；当前配置也一并丢弃，下次 d() 重新取默认值 */
	public void a() {
		loader = null;
		synchronized (HuangLiFactory.class) {
			// The field is static, so this resets the configuration seen by every factory, not
			// just this one.
			current = null;
		}
	}

	/**
	 * 计算 month 所在公历月每一天的黄历
	 *
	 * @param xiuJianChu 是否计算星宿、建除
	 */
	public List<HuangLi> a(Calendar month, boolean xiuJianChu) {
		b p = d();
		int year = month.get(Calendar.YEAR);
		int m = month.get(Calendar.MONTH);
		int days = month.getActualMaximum(Calendar.DAY_OF_MONTH);
		List<HuangLi> list = new ArrayList<HuangLi>(days);
		Calendar jie = null, qi = null;
		for (int day = 1; day <= days; day++) {
			com.nlf.calendar.Lunar l = Solar.fromYmd(year, m + 1, day).getLunar();
			HuangLi h = new HuangLi();
			h.solar = Calendar.getInstance();
			// clear() zeroes the time fields, so solar holds midnight of that day rather than the
			// current time.
			h.solar.clear();
			h.solar.set(year, m, day);
			h.lunar = new Lunar(l);
			h.solarYear = year;
			h.solarMonth = m;
			h.solarDay = day;
			h.week = h.solar.get(Calendar.DAY_OF_WEEK);
			h.cyclicalYear = Lunar.cyclical(l.getYearGanIndex(), l.getYearZhiIndex());
			h.cyclicalMonth = Lunar.cyclical(l.getMonthGanIndex(), l.getMonthZhiIndex());
			h.cyclicalDay = Lunar.cyclical(l.getDayGanIndex(), l.getDayZhiIndex());
			h.cyclicalTime = h.lunar.getCyclicalTime();
			h.lunarYear = l.getYear();
			// The library reports a leap month as a negative number, and 12 - month maps it to the
			// n + 12 form. For example, the leap second month -2 becomes 14.
			h.lunarMonth = l.getMonth() < 0 ? 12 - l.getMonth() : l.getMonth();
			h.lunarDay = l.getDay();
			// The raw, possibly negative month is passed, so a leap month's own length is read.
			h.maxLunarDays = LunarMonth.fromYm(l.getYear(), l.getMonth()).getDayCount();

			if (p.j) {
				h.jieqi = Arrays.asList(JIE_QI).indexOf(l.getJieQi());
				if (h.jieqi != -1) {
					JieQi jq = l.getCurrentJieQi();
					Solar s = jq.getSolar();
					Calendar time = Calendar.getInstance();
					time.clear();
					// Calendar months start at 0, so the library's 1-based month is lowered by
					// one.
					time.set(s.getYear(), s.getMonth() - 1, s.getDay(), s.getHour(), s.getMinute());
					// Even indexes are 节 and odd ones 气. If two days of the month match the same
					// kind, the later one is kept.
					if (h.jieqi % 2 == 0) {
						jie = time;
					} else {
						qi = time;
					}
				}
			}
			if (p.i) {
				Fu fu = l.getFu();
				ShuJiu shuJiu = l.getShuJiu();
				// 三伏 wins over 数九, and with neither, fujiu stays null.
				h.fujiu = fu != null ? fu.toFullString() : (shuJiu != null ? shuJiu.toFullString() : null);
			}
			// The argument governs this, not the configuration. When it is false, both fields keep
			// their default 0.
			if (xiuJianChu) {
				h.xingxiu = Arrays.asList(XIU).indexOf(l.getXiu());
				h.jianchu = Arrays.asList(JIAN_CHU).indexOf(l.getZhiXing());
			}

			int zhi = l.getDayZhiIndex();
			h.animal = zhi;
			// The clashing branch sits six places away, e.g. 子 (0) clashes with 午 (6).
			h.animalzc = (zhi + 6) % 12;
			h.animalfw = Arrays.asList(SHA_FANG).indexOf(l.getDaySha());
			int chong = Lunar.cyclical(Arrays.asList(TIAN_GAN).indexOf(l.getDayChongGan()), h.animalzc);
			// Gives the age, counted from 1, of someone born in the clashing 干支 year. For example,
			// year index 40 with chong 39 gives (40 - 39 + 60) % 60 + 1 = 2.
			h.animalns = (h.cyclicalYear - chong + 60) % 60 + 1;

			h.xingshen = Arrays.asList(XING_SHEN).indexOf(l.getDayTianShen());
			h.xishenfw = Arrays.asList(FANG_WEI).indexOf(l.getDayPositionXiDesc());
			h.guishenfw = Arrays.asList(FANG_WEI).indexOf(l.getDayPositionYangGuiDesc());
			h.yinguishenfw = Arrays.asList(FANG_WEI).indexOf(l.getDayPositionYinGuiDesc());
			h.caishenfw = Arrays.asList(FANG_WEI).indexOf(l.getDayPositionCaiDesc());
			h.shengmenfw = Arrays.asList(FANG_WEI).indexOf(l.getDayPositionFuDesc());

			List<LunarTime> times = l.getTimes();
			// Only the first twelve entries of getTimes() are read, and any luck text other than 吉
			// counts as -1.
			for (int i = 0; i < 12; i++) {
				h.shichenxiongji[i] = "吉".equals(times.get(i).getTianShenLuck()) ? 1 : -1;
			}

			// Copied so that removing 馀事勿取 does not touch the list the library returned.
			List<String> yi = new ArrayList<String>(l.getDayYi(p.k));
			if (yi.remove("馀事勿取")) {
				h.yidataExt = YI_EXT.YU_SHI_WU_QU;
			}
			h.yidata = toYiJi(yi);
			h.jidata = toYiJi(l.getDayJi(p.k));
			list.add(h);
		}
		// Every day shares the same two Calendar objects, which are null when the month had no
		// such term.
		for (HuangLi h : list) {
			h.jieInMonth = jie;
			h.qiInMonth = qi;
		}
		return list;
	}

	/**
	 * A lone 诸事不宜 or 诸事不忌 becomes the YIJI marker. Otherwise the items are joined with single
	 * spaces, e.g. [祭祀, 出行] gives "祭祀 出行".
	 */
	private static Object toYiJi(List<String> items) {
		if (items.size() == 1 && "诸事不宜".equals(items.get(0))) {
			return YIJI.ZHU_SHI_BU_YI;
		}
		if (items.size() == 1 && "诸事不忌".equals(items.get(0))) {
			return YIJI.ZHU_SHI_BU_JI;
		}
		StringBuilder sb = new StringBuilder();
		for (String item : items) {
			if (sb.length() > 0) {
				sb.append(" ");
			}
			sb.append(item);
		}
		return sb.toString();
	}
}
