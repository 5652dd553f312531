/*
 * Reports analytics events through Umeng's MobclickAgent and writes each one to the debug log as
 * well. Every public method ends in logEvent, which turns the event id into a name and sends it
 * with a value string; most custom methods only choose fixed id and value pairs. The survey-popup
 * methods build both strings from a page number rendered as a Chinese numeral. logPayType first
 * maps a payment type to a label.
 */
package oms.mmc.fu.core.util;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.util.LogUtil;

public class EventLogger {
	
	private static String toChineseNumeral(int num) {
		// Only 1 maps to 一; every other value, including 0 or 3, becomes 二, so any page number
		// other than 1 is reported as the second popup.
		return num == 1 ? "一" : "二";
	}

	/**
	 * 获取 事件的 id
	 */
	private static String eventName(Object eid) {
		// String.valueOf turns a null id into the text "null"; a Class id is replaced by its
		// simple name, so MainActivity.class becomes "MainActivity".
		String eventName = String.valueOf(eid);
		if (eid instanceof Class<?>) {
			eventName = ((Class<?>) eid).getSimpleName();
		}
		return eventName;
	}
	
	private static String payTypeLabel(PaymentParams.PayType payType) {
		String payLabel;
		switch (payType) {
		case QING:
			payLabel = "请符";
			break;
		
		case KAIGUANG:
			payLabel = "开光";
			break;
		
		case JIACHI:
			payLabel = "加持";
			break;

		// Any enum constant other than the three purchase actions is reported as 无效.
		default:
			payLabel = "无效";
			break;
		}
		
		return payLabel;
	}

	public static void logPopupClose(Context context, int pageNum) {
		// With pageNum 1 the event id is 一关闭 and the value names the first survey popup; the
		// price, no-payment-app, misoperation and other-reason methods follow the same pattern.
		logEvent(context, String.format("%s关闭", toChineseNumeral(pageNum)), String.format("第%s次弹出调查弹框时用户点击关闭按键", toChineseNumeral(pageNum)));
	}
	
	/**
	 * 上报友盟事件并打印日志
	 * @param eid  事件 id，可为 String 或 Class
	 * @param value 事件值
	 */
	public static void logEvent(Context context, Object eid, String value) {
		// eventName is evaluated once for the analytics call and again for the log line, and both
		// calls give the same string.
		MobclickAgent.onEvent(context, eventName(eid), value);
		LogUtil.d("[events] " + eventName(eid) + " : " + value);
	}
	
	// ************************** 定制事件 *******************************
	
	public static void logQingFu(Context context, String fuName) {
		logEvent(context, "请符", fuName);
	}
	
	public static void logPayType(Context context, String fuName, PaymentParams.PayType payType) {
		// Here the amulet name is the event id and the payment label is the value, the reverse of
		// logQingFu, where the action is the id.
		logEvent(context, fuName, payTypeLabel(payType));
	}
	
	public static void logLimitedQingFu(Context context, LingFu lingFu) {
		logEvent(context, "限免请符", lingFu.fuName);
	}
	
	public static void logMatchCalc(Context context) {
		logEvent(context, "亲算", "亲算");
	}
	
	public static void logPriceReason(Context context, int value) {
		logEvent(context, String.format("%s价格原因", toChineseNumeral(value)), String.format("第%s次弹出调查弹框时用户点击价格原因按键", toChineseNumeral(value)));
	}
	 
	public static void logAgainQingFu(Context context, String value) {
		logEvent(context, "再请一符", value);
	}
	
	public static void logOnlineCalc(Context context) {
		logEvent(context, "在线测算", "在线测算");
	}
	
	public static void logAgainQingFuLabel(Context context, String value) {
		// Swaps id and value compared with logAgainQingFu, so the same action is also counted
		// under each amulet name.
		logEvent(context, value, "再请一符");
	}
	
	public static void logNoPhonePay(Context context, int pageNum) {
		logEvent(context, String.format("%s没有手机支付软件", toChineseNumeral(pageNum)), String.format("第%s次弹出调查弹框时用户点击没有手机支付软件按键", toChineseNumeral(pageNum)));
	}
	
	public static void logTwoDayPush(Context context) {
		// Fixed id for the reminder about the third day after purchase.
		logEvent(context, "local_push_twodayafter", "购买第3日后开光提醒");
	}
	
	public static void logMisoperation(Context context, int pageNum) {
		logEvent(context, String.format("%s误操作", toChineseNumeral(pageNum)), String.format("第%s次弹出调查弹框时用户点击误操作按键", toChineseNumeral(pageNum)));
	}
	
	public static void logKaiGuang(Context context, String value) {
		logEvent(context, "开光", value);
	}
	
	public static void logFreePush(Context context) {
		logEvent(context, "local_push_xianmian", "点击限免提醒打开应用");
	}
	
	public static void logOtherPopupClose(Context context, int pageNum) {
		logEvent(context, String.format("%s其他", toChineseNumeral(pageNum)), String.format("第%s次弹出调查弹框时用户点击其他按键", toChineseNumeral(pageNum)));
	}
	
	public static void logFillInfo(Context context) {
		logEvent(context, "填写资料", "填写资料");
	}
	
	public static void logJiaChi(Context context, String value) {
		logEvent(context, "加持", value);
	}
	
	public static void logTuiHuaPush(Context context) {
		logEvent(context, "local_push_tuihua", "点击符退化作用提醒打开应用");
	}
	
	public static void logJieRiPush(Context context) {
		logEvent(context, "local_push_jieri", "符节日提醒打开应用");
	}
	
	public static void logBaziJingPi(Context context) {
		logEvent(context, "八字精批", "精品推荐中点击八字精批次数");
	}
	
	public static void logZiWeiDouShu(Context context) {
		logEvent(context, "紫微斗数", "精品推荐中点击紫微斗数次数");
	}
	
	public static void logBaziHeHun(Context context) {
		logEvent(context, "八字合婚", "精品推荐中点击八字合婚次数");
	}
}
