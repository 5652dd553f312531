/*
 * Builds the list of almanac entries for the month that contains a given calendar day. Entries
 * come from the AlmanacDataManager singleton, which is configured from the current WidgetSettings,
 * and results are stored in AlmanacCache. A cached list is reused only for widget callers.
 */
package oms.mmc.plug.widget.data;

import android.content.Context;

import com.velviria.alg.huangli.core.HuangLiFactory;
import com.velviria.feast.core.a.a_2;

import java.util.Calendar;
import java.util.List;

import oms.mmc.plug.widget.settings.WidgetSettings;
import oms.mmc.plug.widget.data.cache.AlmanacCache;

public class AlmanacDataHelper implements CommonData {
	private static final AlmanacCache cache = AlmanacCache.getInstance();
	
	/**
	 * 计算普通月历的数据
	 * 
	 * @param calendar 月历中的一天<br>
	 * @return 需要月历的集合
	 */
	public static List<AlmanacData> getAlmanacList(Context context ,Calendar calendar, boolean isWidget) {
		// The cache is keyed by the calendar passed in, and a hit is honoured only when isWidget
		// is true; every other caller always rebuilds the list and overwrites the cached entry.
		List<AlmanacData> datas = cache.get(calendar);
		if (datas != null && isWidget) {
			com.velviria.core.log.Logger.d("[data] datas has cache....");
		} else {
			long start = System.currentTimeMillis();
			AlmanacDataManager manager = AlmanacDataHelper.getDataManager(context);
			// The manager's settings are rebuilt from WidgetSettings on each cache miss, so
			// changes to the settings take effect on the next rebuild.
			AlmanacDataManager.AlmanacConfig configParams = new AlmanacDataManager.AlmanacConfig(applySettings(context, HuangLiFactory.d()));
			a_2 feastParams = buildFeastParams(context);
			datas = manager.getAlmanacList(calendar, configParams, feastParams);
			// A fresh result replaces whatever was stored for this calendar, including a list that
			// was found but skipped because isWidget was false.
			cache.put(calendar, datas);
			long end = System.currentTimeMillis();
			
			com.velviria.core.log.Logger.i("[data] create month almanacdata cost: " + (end - start));
		}
		return datas;
	}
	
	public static void release(Context context) {
		// getDataManager creates the singleton if none exists, so releasing when nothing was built
		// still constructs a manager and then releases it.
		getDataManager(context).release();
	}
	
	private static HuangLiFactory.b applySettings(Context context, HuangLiFactory.b p) {
		int varCountry = WidgetSettings.getCountry(context);

		Settings.Country country = Settings.Country.valueOf(varCountry);

		// The object returned by HuangLiFactory.d() is changed in place and returned; no copy is
		// made.
		HuangLiFactory.b params = p;
		params.i = true;
		params.j = WidgetSettings.isJieQiCalcEnabled(context);
		
		// Only the HK region takes k from HuangLiFactory.c(); other regions keep the k value
		// already in p.
		if (country == Settings.Country.HK) {
			// 使用默认配置的k值
			HuangLiFactory.b d = HuangLiFactory.c();
			params.k = d.k;
		}
		
		return params;
	}
	
	private static AlmanacDataManager getDataManager(Context context) {
		AlmanacDataManager manager = AlmanacDataManager.getInstance(context);
		return manager;
	}
	
	private static a_2 buildFeastParams(Context context) {
		a_2 pc = com.velviria.feast.core.FeastCalculator.c(); // 返回默认使用配置
		boolean isG = WidgetSettings.isHuangLiEnabled(context);
		boolean isF = WidgetSettings.isFangWeiEnabled(context);
		boolean isC = WidgetSettings.isChongShaEnabled(context);
		boolean isE = WidgetSettings.isYiJiEnabled(context);
		boolean isD = WidgetSettings.isFestivalEnabled(context);
		// Each field of the feast parameters receives one widget setting: e from HuangLi, d from
		// FangWei, a from ChongSha, c from YiJi and b from Festival.
		pc.e = isG;
		pc.d = isF;
		pc.a = isC;
		pc.c = isE;
		pc.b = isD;
		return pc;
	}
}
