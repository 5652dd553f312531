/*
 * Turns the per-day results of the HuangLi factory into display-ready AlmanacData entries, with
 * lunar, cyclical, festival, solar-term, holiday and hour texts built from Android resources. A
 * lazily created singleton holds the factory, the feast calculator, the holiday id set and the
 * lunar strings, all set up once in init from the app context. getAlmanacList reads the regional
 * date table for the year and then calls buildAlmanacData for each day. That method picks the
 * short label shown under each day on top of the full-detail overload. After release the instance
 * is discarded, and the next getInstance builds a new one.
 */
package oms.mmc.plug.widget.data;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;

import com.velviria.alg.huangli.core.HuangLi;
import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.alg.lunar.Lunar;
import com.velviria.feast.core.Feast;
import com.velviria.feast.core.a.a_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;

import oms.mmc.plug.widget.settings.WidgetSettings;
import oms.mmc.plug.widget.util.ConfigUtils;
import oms.mmc.plug.widget.util.DataFiles;
import oms.mmc.plug.widget.util.DateTags;
import oms.mmc.plug.widget.util.FeastIds;
import oms.mmc.plug.widget.modul.R;

public class AlmanacDataManager {

	/**
	 * Volatile so the double-checked locking in getInstance publishes a fully initialised instance
	 * to other threads.
	 */
	private static volatile AlmanacDataManager instance = null;
	
	private int almanacCode = -1;
	/**
	 * Region number read at construction; init caps it at 3 for the feast calculator.
	 */
	private int festivalLevel = -1;
	private HuangLiFactory huangLiFactory;
	private Context appContext;
	private Resources resources;
	private com.velviria.feast.core.FeastCalculator feastCalculator;
	/**
	 * Festival ids and solar-term ids (term + 900) that mark a day as a holiday; loaded from
	 * R.array.alc_holiday_ids.
	 */
	private HashSet<Integer> holidayIds;
	
	private LunarStrings lunarStrings;
	
	
	private AlmanacDataManager(Context context) {
		this.appContext = context.getApplicationContext();
		init();
	}
	
    private String getString(int id) {
    	return resources.getString(id);
    }
    
    private String getFormattedString(int id, Object... args) {
    	return resources.getString(id, args);
    }
    
    /**
     * Returns 13 stem strings, one per two-hour period of the given day. Entry i is sampled at
     * hour 2 * i, minute 18 (i = 3 gives 06:18), and the last entry is sampled at 23:18. month is
     * passed straight to Calendar.set, so it is zero-based.
     */
    public static String[] getTianGanStrings(Context context, int year, int month, int day) {
		Calendar calendar = Calendar.getInstance();//新建日历获得当前时间
		String[] retinfo = new String[13];
		for (int i = 0; i < 13; i++) {
			int hour = 2 * i;
			if (i == 12) {
				hour = 23;
			}
			calendar.set(year, month, day, hour, 18);
			int index = Lunar.solarToLunar(calendar).getCyclicalTime(); 
			retinfo[i] = Lunar.getTianGanString(index);
		}
		return retinfo;
	}
    
    public static class AlmanacConfig {
    	public HuangLiFactory.b params;
    	public AlmanacConfig(HuangLiFactory.b params) {
			super();
			this.params = params;
		}
    }
    
    private synchronized void init() {
    	this.resources = appContext.getResources();
		this.almanacCode = ConfigUtils.getAlmanacCode(appContext);
		this.festivalLevel = WidgetSettings.getCountry(appContext);
		this.lunarStrings = new LunarStrings(appContext);
		// Data for the factory is opened from the packaged data_hl.dt by name; a failed open
		// yields a null stream rather than an exception.
		this.huangLiFactory = HuangLiFactory.a(this.almanacCode, new HuangLiFactory.a() {
			@Override
			public InputStream a(String name) {
				InputStream stream = null;
				try {
					stream = DataFiles.openStream(appContext, "data_hl.dt", name);
				} catch (Exception e) {
					// 读取失败时返回null
				}
				return stream;
			}
		});
		// Regions above 2 share level 3, so a region value of 5 reaches the calculator as 3.
		this.feastCalculator = com.velviria.feast.core.FeastCalculator.a(this.almanacCode, festivalLevel > 2 ? 3 : festivalLevel);
		this.holidayIds = new HashSet<Integer>();
		for (int id : resources.getIntArray(R.array.alc_holiday_ids)) holidayIds.add(id);
	}
    
    /**
     * The context is used only when the first instance is created; later calls ignore it.
     */
    static AlmanacDataManager getInstance(Context context) {
    	if (instance == null) {
    		synchronized (AlmanacDataManager.class) {
				if (instance == null) {
					instance = new AlmanacDataManager(context);
					logAlmanac("[instance] code=" + instance.almanacCode);
				}
			}
    	}
		return instance;
	}
    
    private static void logAlmanac(Object msg) {
		com.velviria.core.log.Logger.i("[data] [almanac] " + msg);
    }
    
    private String[] getStringArray2(int id) {
    	return resources.getStringArray(id);
    }
    
    /**
     * Works on a copy of displayCalendar, so the caller's calendar object is never passed to the
     * factory. The factory's flag a from the config is forwarded to it, and one entry is built per
     * HuangLi it returns, in the same order.
     */
    public List<AlmanacData> getAlmanacList(Calendar displayCalendar, AlmanacConfig configParams, a_2 feastParams) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.setTimeInMillis(displayCalendar.getTimeInMillis());
		
		String[] lunarDays = getStringArray2(R.array.oms_mmc_lunar_day);
		
		List<AlmanacData> datas = new ArrayList<AlmanacData>();
		
		//HuangLi 全部数据
		List<HuangLi> huangLis = huangLiFactory.a(calendar, configParams.params.a);
		// The regional date lines are read once per call for the calendar's year and checked
		// against every day in the loop below.
		List<String> employeeDaysList = FeastReader.readFeastLines(appContext,calendar.get(Calendar.YEAR));//公期日期表
		for (HuangLi huangLi : huangLis) {
			com.velviria.core.log.Logger.d("huangli->month:"+huangLi.toString());
			AlmanacData data = buildAlmanacData(huangLi, configParams, feastParams, lunarDays,employeeDaysList);
			datas.add(data);
		}
		
		return datas;
	}
    
    /**
     * 构建吉凶数据对象
     */
    private AlmanacData buildAlmanacData(HuangLi huangLi, AlmanacConfig configParams, a_2 feastParams,
			 String[] lunarDays,List<String> employeeDaysList) {
    	AlmanacData almanacData = buildAlmanacData(huangLi.solar, huangLi, configParams, feastParams);
    	almanacData.isLunarDay = false;
    	
    	int jieqi = huangLi.jieqi;
    	String jieqiStr = null;
    	if (jieqi != -1) {
    		 jieqiStr = Lunar.getJieQiString(jieqi, this.lunarStrings);
    	}
    	// For regions above 2 the calculated festivals are dropped, and only entries from the
    	// regional date table are added back.
    	if(WidgetSettings.getCountry(appContext) > 2){ //地区编号大于2时清空节日
    		almanacData.festivalList.clear();
    	}
    	//追加公期日期表中当天的节日
    	String compensationTag2015 = DateTags.getTag2015(huangLi.solar);
    	String compensationTag2016 = DateTags.getTag2016(huangLi.solar);
    	com.velviria.core.log.Logger.d("[feast date tag] time2015:"+compensationTag2015+" time2016:"+compensationTag2016);
    	for(String emDay : employeeDaysList){
    		// A line matches when it contains either tag for this day. The festival name is the
    		// line with both tags removed, and every matching line adds one Feast.
    		if(emDay.contains(compensationTag2015) || emDay.contains(compensationTag2016)){
    			int datFestivalId = FeastIds.generateId(999);//这里自定义2015跟2016的id
    			String FestivalName = emDay.replace(compensationTag2015, "").replace(compensationTag2016, "");
    			Feast feast = new Feast(datFestivalId, 9, 2, 0, FestivalName);
    			almanacData.festivalList.add(feast);
    		}
    	}
    	
    	
		// Label priority: the first festival's name, replaced by the solar-term name when a term
		// falls on this day and that festival's type is not 2; otherwise the term name; otherwise
		// the lunar date. Only this last case sets isLunarDay.
		if (almanacData.festivalList.size() > 0) {
			Feast feast = almanacData.festivalList.get(0);
			almanacData.lunarDayStr = feast.name;// 显示节日
			if(!TextUtils.isEmpty(jieqiStr) && 2 != feast.festivalType ){ 
				almanacData.lunarDayStr = jieqiStr;
			}
		} else if(!TextUtils.isEmpty(jieqiStr)){
			almanacData.lunarDayStr = jieqiStr;
		} else {
			almanacData.isLunarDay = true;
			// On the first lunar day the month name is shown; lunarMonth values from 13 index the
			// leap-month array, e.g. 15 becomes index 2.
			if (almanacData.lunarDay == 1) {//初一显示月份
				// lunarMonth is one-based, so month 3 reads index 2 of the normal month array.
				int mIndex = almanacData.lunarMonth;
				mIndex--;
				if (mIndex < 12) {//非闰月
					almanacData.lunarDayStr = getStringArray2(R.array.oms_mmc_lunar_month)[mIndex];
				} else {// 闰月
					mIndex = mIndex - 12;
					almanacData.lunarDayStr = getStringArray2(R.array.oms_mmc_leap_month)[mIndex];
				}
			} else {//显示正常农历日期
				// lunarDay is one-based as well, so day 5 reads lunarDays[4].
				almanacData.lunarDayStr = lunarDays[almanacData.lunarDay - 1];
			}
		}
		
		return almanacData;
    }
    
    /**
     * Fills one AlmanacData from the HuangLi result: date texts first, then festivals and the
     * holiday id, then the detail sections. Each section is switched on by one flag of
     * configParams.params (a, b, g, f, c, e); fields of a disabled section are not set here.
     */
    public AlmanacData buildAlmanacData(Calendar calendar, HuangLi huangli, AlmanacConfig configParams, a_2 feastParams) {
        
    	// Both resource strings are space-separated lists indexed later by data.xingxiu and
    	// data.jianchu.
    	String[] jianchu = getString(R.string.almanac_jianchu).split(" ");
    	String[] xingxiu = getString(R.string.almanac_xingxiu).split(" ");
    	
        AlmanacData data = new AlmanacData(huangli);
        
        // 日期数据
        int ggindx = data.cyclicalDay % 10;
        int dzindx = data.cyclicalDay % 12;
        
        // 日期数据
        data.solarStr = getFormattedString(R.string.almanac_calendar_year_month, data.solarYear, data.solarMonth + 1);
        data.monthStrEn = getStringArray2(R.array.almanac_month_en)[data.solarMonth];
        data.lunarDateStr = Lunar.getLunarDateString(data.lunar);
        data.lunarDayStr = Lunar.getLunarDayString(data.lunarDay, lunarStrings);
        data.lunarMonthStr = Lunar.getLunarMonthString(data.lunarMonth, lunarStrings);
        data.lunarYearStr = Lunar.getLunarYearString(data.lunarYear);
        data.cyclicalYearStr = Lunar.getCyclicalString(data.cyclicalYear, lunarStrings);
        data.cyclicalMonthStr = Lunar.getCyclicalString(data.cyclicalMonth, lunarStrings);
        data.cyclicalDayStr = getTianGanDiZhi(appContext, data.cyclicalDay);
        data.cyclicalTimeStr = Lunar.getCyclicalString(data.cyclicalTime, lunarStrings);
        
        String lunarString = Lunar.getAnimal(data.cyclicalYear % 12, lunarStrings) + getString(R.string.alc_base_year);
        lunarString += data.lunarMonthStr;
        // A lunar month with 30 days is labelled 大; any other length is labelled 小.
        if (data.maxLunarDays == 30) {
        	lunarString += "大";
        } else {
        	lunarString += "小";
        }
        data.lunarStr = lunarString;
        // week is one-based here, so week 1 reads index 0 of both week arrays.
        data.weekCNStr = getStringArray2(R.array.almanac_week_cn)[data.week - 1];
        data.weekENStr = getStringArray2(R.array.almanac_week_en)[data.week - 1];
        data.nayinwuxingStr = Lunar.getNaYingWuXingFromCyclica(data.cyclicalDay, lunarStrings);
        data.tianGanWuXingStr = getStringArray2(R.array.oms_mmc_rigan_wuxing)[ggindx];
        data.diZhiWuXingStr = getStringArray2(R.array.oms_mmc_rizhi_wuxing)[dzindx];
        
        // 节日
        data.festivalList = feastCalculator.a(data, feastParams);
        
        // The holiday id comes from the first festival, and only if that id is in holidayIds;
        // otherwise it stays -1 for now.
        int caituId = -1;
        if (data.festivalList.size() > 0) {
        	caituId = data.festivalList.get(0).id; // 采取第一个节日的ID
        	if (!holidayIds.contains(caituId)) {
        		caituId = -1;
        	}
        } 
    	// jieQiStr starts as the fujiu text or empty; a solar term, if present, is appended after
    	// a newline.
    	if (!TextUtils.isEmpty(data.fujiu)){
    		data.jieQiStr = data.fujiu;
    	} else {
    		data.jieQiStr = "";
    	}
        // 节气
        int jieqi = data.jieqi;
        if (jieqi != -1) {
        	String jieqiStr = Lunar.getJieQiString(jieqi, this.lunarStrings);
        	
        	Calendar timeInMonth = null;
        	// Even term numbers take their time from jieInMonth and odd ones from qiInMonth; the
        	// hour and minute are formatted into the label.
        	if (jieqi % 2 == 0) {//节
        		timeInMonth = data.jieInMonth;
        	} else {//气
        		timeInMonth = data.qiInMonth;
        	}
        	
        	int hour = timeInMonth.get(Calendar.HOUR_OF_DAY);
        	int minute = timeInMonth.get(Calendar.MINUTE);
        	
        	jieqiStr = jieqiStr + "(" + getFormattedString(R.string.almanac_jieqi_time, hour, minute) + ")";
        	
			if (!"".equals(data.jieQiStr)) {
				data.jieQiStr = (data.jieQiStr + "\n");
			}
			data.jieQiStr = (data.jieQiStr + jieqiStr);
        	
        	// With no holiday festival, the solar term is tried as a holiday with id term + 900,
        	// so term 6 checks 906; if it is not listed, the id stays -1.
        	if (caituId == -1) {
        		caituId = jieqi + 900;
        		if (!holidayIds.contains(caituId)) { // 如果假日里面没有这个节日的存在，则不显示出来
        			caituId = -1;
        		}
        	}
        }
        data.caiTuId = caituId;
        // isHoliday is set only when a festival or term id was found in holidayIds, and caiTuId
        // carries that id or -1.
        if(caituId != -1){//假日赋值
        	data.isHoliday = true;
        }
        
        if (configParams.params.a) {
        	data.xingXiuStr = xingxiu[data.xingxiu];
        	data.jianChuStr = jianchu[data.jianchu];
        }
        
        if (configParams.params.b) {
        	String[] animals = getStringArray2(R.array.oms_mmc_animals);
        	data.animalfwStr = getStringArray2(R.array.almanac_chongsha_fanwei)[data.animalfw];
        	data.animalzcStr = getFormattedString(R.string.almanac_zhengchong, 
        								   animals[data.animal], 
        								   getStringArray2(R.array.almanac_chongsha_fanwei)[data.animalfw], 
        								   animals[data.animalzc],
        								   data.animalns);
        	// animalns is shown as plain text as well as inside the formatted clash string.
        	data.animalnsStr = data.animalns + "";
        }
        
        if (configParams.params.g) {
        	data.xingshenStr = getStringArray2(R.array.almanac_zhirixingshen)[data.xingshen];
        }
        
        if (configParams.params.f) {
        	String[] fanweies = getStringArray2(R.array.almanac_fanwei);
        	data.xishenfwStr = fanweies[data.xishenfw];
        	data.guishenfwStr = fanweies[data.guishenfw];
        	data.yinguishenfwStr = fanweies[data.yinguishenfw];
        	data.caishenfwStr = fanweies[data.caishenfw];
        	data.shengmenfwStr = fanweies[data.shengmenfw];
        }
        
        if (configParams.params.c) {
        	Calendar c = Calendar.getInstance();
        	String xiong = getString(R.string.almanac_xiong);
        	String ji = getString(R.string.almanac_ji);
        	StringBuilder sb = new StringBuilder();
        	
        	int[] shichenxiongjis = data.shichenxiongji;
        	// Entries equal to -1 add the 凶 text and entries equal to 1 add the 吉 text; other
        	// values add nothing, but the space separator is still written, so positions stay
        	// aligned.
        	for (int i = 0; i < shichenxiongjis.length; i++) {
        		int xiongji = shichenxiongjis[i];
        		if (xiongji == -1) {
        			sb.append(xiong);// 十二时辰吉凶
        		} else if (xiongji == 1) {
        			sb.append(ji);// 十二时辰吉凶
        		}
        		if (i != shichenxiongjis.length - 1) {
        			sb.append(" ");
        		}
			}
        	
        	// All 13 period stems are joined, each followed by a space; the substring below cuts
        	// the last three characters of that text.
        	String[] strings = getTianGanStrings(appContext, data.solarYear, data.solarMonth, data.solarDay);
        	StringBuilder ganSb = new StringBuilder();
        	for (String string : strings) {
        		ganSb.append(string);
        		ganSb.append(" ");
			}
        	
        	// Compares the current time against the calendar argument; only today's entry gets a
        	// highlighted period.
        	boolean today = com.velviria.alg.huangli.DateUtils.isSameDay(c, calendar);
        	if (today) {// 当天需要高亮当前时辰
        		int lunarTime = Lunar.getLunarTime(c.get(Calendar.HOUR_OF_DAY));
        		
        		if (lunarTime == 12) {// 晚子时归为第一个时辰
        			lunarTime = 0;
        		}
        		
        		SpannableString str1 = new SpannableString(new SpannableString(ganSb.toString().substring(0, ganSb.length() - 3)));
        		// The same span, from lunarTime * 2 to lunarTime * 2 + 1, is set on all three
        		// strings; period 3 colours offset 6 to 7 blue.
        		str1.setSpan(new ForegroundColorSpan(Color.BLUE), lunarTime * 2, lunarTime * 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		data.shichenGanStr = str1;
        		
        		SpannableString str2 = new SpannableString(sb);
        		str2.setSpan(new ForegroundColorSpan(Color.BLUE), lunarTime * 2, lunarTime * 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		data.shichenjixiongStr = str2;
        		
        		SpannableString str3 = new SpannableString(getString(R.string.almanac_huangli_sier_shichen));
        		str3.setSpan(new ForegroundColorSpan(Color.BLUE), lunarTime * 2, lunarTime * 2 + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        		data.shichenZhiStr = str3;
        	} else {
        		data.shichenGanStr = new SpannableString(new SpannableString(ganSb.toString().substring(0, ganSb.length() - 3)));
        		data.shichenjixiongStr = new SpannableString(sb);
        		data.shichenZhiStr = new SpannableString(getString(R.string.almanac_huangli_sier_shichen));
        	}
        }
        
        if (configParams.params.e) { // 宜忌
        	// Automatic YIJI values are swapped for their text from R.array.alc_data_yiji_auto,
        	// indexed by ordinal.
        	if (data.yidata instanceof HuangLiFactory.YIJI) {// 转换宜忌特殊类型
        		HuangLiFactory.YIJI yi = (HuangLiFactory.YIJI) data.yidata;
        		data.yidata = getStringArray2(R.array.alc_data_yiji_auto)[yi.ordinal()];
        	}
        	if (data.jidata instanceof HuangLiFactory.YIJI) {
        		HuangLiFactory.YIJI ji = (HuangLiFactory.YIJI) data.jidata;
        		data.jidata = getStringArray2(R.array.alc_data_yiji_auto)[ji.ordinal()];
        	}
        	
        	// The extension is appended only when huangli.yidata matches none of the items in
        	// alc_yiji_ji_items and an extension exists; it is looked up by ordinal in
        	// alc_data_yiji_ext.
        	boolean add = true;
        	String[] ji_items = appContext.getResources().getStringArray(R.array.alc_yiji_ji_items);
        	for (String string : ji_items) {
				String string2 = string;
				if (string2.equals(huangli.yidata)) {
					add = false;
				}
			}
        	
        	if (add && data.yidataExt != null) {
        		HuangLiFactory.YI_EXT ext = (HuangLiFactory.YI_EXT) data.yidataExt;
        		data.yidata = data.yidata + getStringArray2(R.array.alc_data_yiji_ext)[ext.ordinal()];
        	}
		}
        
		return data;
    }
    
    /**
     * Frees the holiday set, the factory and the calculator, then clears the singleton. This
     * object must not be used afterwards, since its fields are null, and the next getInstance
     * creates a new manager.
     */
    public synchronized void release() {
    	holidayIds.clear();
		holidayIds = null;
		// Calendar
		huangLiFactory.a();
		huangLiFactory = null;
		
		// feast
		feastCalculator.a();
		feastCalculator = null;
		
		instance = null;
	}
    
    private String getTianGanDiZhi(Context context, int threc_time) {
    	String[] tianGanStrings = context.getResources().getStringArray(R.array.oms_mmc_tian_gan);
        String[] diZhiStrings = context.getResources().getStringArray(R.array.oms_mmc_di_zhi);
        
        int ggIndex = Lunar.getTianGanIndex(threc_time);
        int dzIndex = Lunar.getDiZhiIndex(threc_time);
        // The stem and branch are joined with "#" so callers can split the day text into its two
        // parts.
        String cyclicalDayStr = tianGanStrings[ggIndex] + "#" + diZhiStrings[dzIndex];// 分割点
        return cyclicalDayStr;
    }
	
}
