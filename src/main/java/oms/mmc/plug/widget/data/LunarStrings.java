/*
 * Loads seven lunar-calendar text arrays from resources once, in the constructor, into final
 * public fields.
 */
package oms.mmc.plug.widget.data;

import android.content.Context;
import android.content.res.Resources;

import oms.mmc.plug.widget.modul.R;

/**
 * 农历相关文字表（来自资源，供 com.velviria.alg.lunar.Lunar 使用）
 */
public class LunarStrings {
	public final String[] tianGan;
	public final String[] diZhi;
	public final String[] animals;
	public final String[] lunarDays;
	public final String[] lunarMonths;
	public final String[] leapMonths;
	public final String[] jieQi;

	/**
	 * The arrays follow the resources' configuration at construction time, so a later language
	 * change needs a new instance.
	 */
	public LunarStrings(Context context) {
		Resources res = context.getResources();
		tianGan = res.getStringArray(R.array.oms_mmc_tian_gan);
		diZhi = res.getStringArray(R.array.oms_mmc_di_zhi);
		animals = res.getStringArray(R.array.oms_mmc_animals);
		lunarDays = res.getStringArray(R.array.oms_mmc_lunar_day);
		lunarMonths = res.getStringArray(R.array.oms_mmc_lunar_month);
		leapMonths = res.getStringArray(R.array.oms_mmc_leap_month);
		jieQi = res.getStringArray(R.array.almanac_jieqi);
	}
}
