/*
 * Groups the region enum, whose order matches the region settings array.
 */
package oms.mmc.plug.widget.data;

/**
 * 小部件数据的公共定义
 */
public interface CommonData {

	class Settings {
		/** 地区，序号与数组 alc_setting_region 相同 */
		public enum Country {
			CN, MO, HK, TW, SG, MY;

			public static Country valueOf(int index) {
				Country[] all = values();
				// Any index outside 0 to 5, such as -1 or 6, falls back to CN.
				return index >= 0 && index < all.length ? all[index] : CN;
			}
		}
	}
}
