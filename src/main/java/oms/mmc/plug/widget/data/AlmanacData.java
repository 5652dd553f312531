/*
 * Holds one calendar day in two layers: computed values copied from a HuangLi, and display strings
 * that start null and are set later. AlmanacWidgetProvider reads the solar, lunar, cyclical, week
 * and yi/ji values from it.
 */
package oms.mmc.plug.widget.data;

import android.text.SpannableString;

import com.velviria.alg.huangli.core.HuangLi;
import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.Feast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 月历中一天的显示数据：由 HuangLi 复制计算结果，文字由 AlmanacDataManager 填写。
 */
public class AlmanacData {
	// 计算结果（含义见 HuangLi）
	public Calendar solar;
	public Lunar lunar;
	public int cyclicalYear, cyclicalMonth, cyclicalDay, cyclicalTime;
	public int solarYear, solarMonth, solarDay;
	public int lunarYear, lunarMonth, lunarDay;
	public int maxLunarDays;
	public int week;
	public int jieqi;
	public Calendar jieInMonth, qiInMonth;
	public String fujiu;
	public int xingxiu, jianchu;
	public int animal, animalzc, animalfw, animalns;
	public int xingshen;
	public int xishenfw, guishenfw, yinguishenfw, caishenfw, shengmenfw;
	public int[] shichenxiongji;
	/**
	 * Typed as Object; the widget turns null into empty text and otherwise relies on string
	 * concatenation.
	 */
	public Object yidata, jidata, yidataExt;

	// 显示文字
	public String solarStr, monthStrEn;
	public String lunarDateStr, lunarDayStr, lunarMonthStr, lunarYearStr, lunarStr;
	public String cyclicalYearStr, cyclicalMonthStr, cyclicalDayStr, cyclicalTimeStr;
	public String weekCNStr, weekENStr;
	public String nayinwuxingStr, tianGanWuXingStr, diZhiWuXingStr;
	/**
	 * Starts as an empty list, never null.
	 */
	public List<Feast> festivalList = new ArrayList<Feast>();
	/**
	 * Starts at -1 until another value is set.
	 */
	public int caiTuId = -1;
	public boolean isHoliday;
	public boolean isLunarDay;
	public String jieQiStr, xingXiuStr, jianChuStr;
	public String animalfwStr, animalzcStr, animalnsStr;
	public String xingshenStr;
	public String xishenfwStr, guishenfwStr, yinguishenfwStr, caishenfwStr, shengmenfwStr;
	public SpannableString shichenGanStr, shichenjixiongStr, shichenZhiStr;

	/**
	 * Plain assignment, so the Calendar, Lunar and int[] fields share their objects with the
	 * source HuangLi, and a change through one is seen by the other.
	 */
	public AlmanacData(HuangLi h) {
		solar = h.solar;
		lunar = h.lunar;
		cyclicalYear = h.cyclicalYear;
		cyclicalMonth = h.cyclicalMonth;
		cyclicalDay = h.cyclicalDay;
		cyclicalTime = h.cyclicalTime;
		solarYear = h.solarYear;
		solarMonth = h.solarMonth;
		solarDay = h.solarDay;
		lunarYear = h.lunarYear;
		lunarMonth = h.lunarMonth;
		lunarDay = h.lunarDay;
		maxLunarDays = h.maxLunarDays;
		week = h.week;
		jieqi = h.jieqi;
		jieInMonth = h.jieInMonth;
		qiInMonth = h.qiInMonth;
		fujiu = h.fujiu;
		xingxiu = h.xingxiu;
		jianchu = h.jianchu;
		animal = h.animal;
		animalzc = h.animalzc;
		animalfw = h.animalfw;
		animalns = h.animalns;
		xingshen = h.xingshen;
		xishenfw = h.xishenfw;
		guishenfw = h.guishenfw;
		yinguishenfw = h.yinguishenfw;
		caishenfw = h.caishenfw;
		shengmenfw = h.shengmenfw;
		shichenxiongji = h.shichenxiongji;
		yidata = h.yidata;
		jidata = h.jidata;
		yidataExt = h.yidataExt;
	}

	@Override
	public String toString() {
		// Adds 1 to solarMonth, so a stored 0 prints as 1; string fields not yet filled print as
		// null.
		return solarYear + "-" + (solarMonth + 1) + "-" + solarDay + " " + lunarDayStr + " " + cyclicalDayStr;
	}
}
