/*
 * Three outcomes of a WeChat payment, each keyed by the returned payload string.
 */
package oms.mmc.pay.wxpay;

/**
 * 微信支付结果（由 wxapi.WXPayEntryActivity 转来）
 */
public interface WxPayResultListener {

    void onFailure(String developerpayload, String errorCode);

    void onSuccess(String developerpayload);

    void onCancel(String developerpayload);
}
