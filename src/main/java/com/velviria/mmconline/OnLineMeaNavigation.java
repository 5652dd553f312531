/*
 * Host callbacks that supply the activity classes to open and that open result web pages. navigate
 * simply forwards to openWeb.
 */
package com.velviria.mmconline;

import oms.mmc.web.WebIntentParams;

/**
 * 宿主 Activity 提供的跳转：用户管理、单人测算、合婚页面和结果网页。
 */
public interface OnLineMeaNavigation {

	Class<?> getManagerClass();

	Class<?> getDetailClass();

	Class<?> getHehunClass();

	/** 打开结果网页 */
	void openWeb(WebIntentParams params);

	/** 订单流程打开结果页时调用，与 openWeb 相同 */
	default void navigate(WebIntentParams params) {
		openWeb(params);
	}
}
