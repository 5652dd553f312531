/*
 * Constant tables for the talisman module: resource ids of string arrays for nine talisman types,
 * plus app and product identifiers and the order service address. The name, tip and effect arrays
 * list the same nine types in the same order, so one index picks matching entries from each. Any
 * new type must be added at the same position in every array.
 */
package oms.mmc.fu.core;

/**
 * 灵符模块的资源与常量表（按灵符类型 1~9 排列）
 */
public interface ArrayResourceIds {

	/** 每类灵符的名称数组 */
	int[] FU_NAME_ARRAYS = {R.array.fy_dade_lingfu_jinqiancaiyun_names, R.array.fy_dade_lingfu_pinganhushen_names,
			R.array.fy_dade_lingfu_wenchangguanyun_names, R.array.fy_dade_lingfu_taohuayinyuan_names,
			R.array.fy_dade_lingfu_bihuozhensha_names, R.array.fy_dade_lingfu_songzitianding_names,
			R.array.fy_dade_lingfu_taisui_names, R.array.fy_dade_lingfu_anjiazhenzhai_names,
			R.array.fy_dade_lingfu_hushen_names};

	/**
	 * Indexed in the same type order as FU_NAME_ARRAYS.
	 */
	interface FuArrays {
		/** 每类灵符的特殊符提示 */
		int[] teShuFuTips = {R.array.fy_teshu_tips_jinqiancaiyun, R.array.fy_teshu_tips_pinganhushen,
				R.array.fy_teshu_tips_wenchangguanyun, R.array.fy_teshu_tips_taohuayinyuan,
				R.array.fy_teshu_tips_bihuozhensha, R.array.fy_teshu_tips_songzitianding,
				R.array.fy_teshu_tips_taisui, R.array.fy_teshu_tips_anjiazhenzhai, R.array.fy_teshu_tips_hushen};
		/** 每类灵符的功效说明 */
		int[] gongXiaoTexts = {R.array.fy_gongxiao_jinqiancaiyun, R.array.fy_gongxiao_pinganhushen,
				R.array.fy_gongxiao_wenchangguanyun, R.array.fy_gongxiao_taohuayinyuan,
				R.array.fy_gongxiao_bihuozhensha, R.array.fy_gongxiao_songzitianding,
				R.array.fy_gongxiao_taisui, R.array.fy_gongxiao_anjiazhenzhai, R.array.fy_gongxiao_hushen};
	}

	interface AppInfo {
		/**
		 * Same value as LegacyOrderStore.LEGACY_APP_ID.
		 */
		String appId = "DADELINGFU";
	}

	interface Product {
		String ID = "dadelingfu";
	}

	interface StringArrays {
		/**
		 * Refers to the same array object as FU_NAME_ARRAYS rather than a copy, so a write through
		 * either name shows through both.
		 */
		int[] stringArrayIds = FU_NAME_ARRAYS;
	}

	interface FuStringArrays {
		/**
		 * Also the same array object as FU_NAME_ARRAYS.
		 */
		int[] TYPE_ARRAYS = FU_NAME_ARRAYS;
	}

	interface Urls {
		/** 订单服务（测试时由 HttpManager 的地址设置指向本机） */
		String ORDER_URL = "http://api.order.example/api/v1/fuorder";
	}
}
