/*
 * Launches a WeChat payment and turns the outcome into PaymentListener calls. The constructor
 * reads the WeChat app id from manifest meta-data and builds the IWXAPI once. pay registers the
 * app, checks that WeChat is installed and sends a PayReq built from the server's prepay JSON,
 * carrying the order id as extData. The reply side calls reportFailure or reportCancel, or
 * reportSuccess and then checkOrder; the listener's onSuccess is reached only through checkOrder,
 * after the order server confirms payment.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.text.TextUtils;

import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;

import oms.mmc.pay.OrderManager;
import oms.mmc.pay.PaySigner;
import oms.mmc.pay.PaymentListener;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;

import org.json.JSONObject;

/**
 * 微信支付客户端：调起微信支付，微信的回复（WXPayEntryActivity）经 report* 与 checkOrder 交给监听
 */
public class WXPayController {
    public static final String TAG = WXPayController.class.getSimpleName();

    private final Activity activity;
    private final PaymentListener listener;
    private final IWXAPI api;
    private final String wxAppId;

    public WXPayController(Activity activity, PaymentListener listener) {
        this.activity = activity;
        this.listener = listener;
        String appId = AppHelper.getMetaData(activity, "WX_APPID");
        // Missing meta-data is replaced by an empty id so later SDK calls never receive null.
        this.wxAppId = appId == null ? "" : appId;
        this.api = WXAPIFactory.createWXAPI(activity, wxAppId);
    }

    public void registerApp() {
        api.registerApp(wxAppId);
    }

    public void unregisterApp() {
        api.unregisterApp();
    }

    /**
     * @param orderId 订单号（作为 extData 随微信回复带回）
     * @param payInfo 服务器给出的预支付信息
     */
    public void pay(String orderId, JSONObject payInfo) {
        listener.onPayStart();
        // Registration runs on every pay call and before the install check, so pay works without
        // an earlier registerApp call.
        registerApp();
        if (!api.isWXAppInstalled()) {
            PayLog.info(TAG, "[WXPay] 没有安装微信");
            // onPayStart has already fired, so the listener sees a start followed by failure code
            // -3, and no request is sent.
            listener.onFailure(orderId, "-3");
            return;
        }
        PayReq req = new PayReq();
        req.appId = wxAppId;
        // optString yields an empty string for any missing key, so an incomplete payInfo still
        // builds and sends a request.
        req.partnerId = payInfo.optString("partnerid");
        req.prepayId = payInfo.optString("prepayid");
        req.nonceStr = payInfo.optString("noncestr");
        req.timeStamp = payInfo.optString("timestamp");
        req.packageValue = payInfo.optString("package");
        req.sign = payInfo.optString("sign");
        req.extData = orderId;
        // A false return reports failure code -1; on true nothing more happens here until the
        // reply arrives.
        if (!api.sendReq(req)) {
            listener.onFailure(orderId, "-1");
        }
    }

    public void reportSuccess(String orderId) {
        PayLog.info(TAG, "[WXPay] 微信返回支付成功, 查询订单:" + orderId);
    }

    public void reportFailure(String orderId, String errorCode) {
        listener.onFailure(orderId, errorCode);
    }

    public void reportCancel(String orderId) {
        listener.onCancel(orderId);
    }

    /**
     * 向订单服务器确认订单已付款，确认后才算支付成功
     */
    public void checkOrder(final String orderId, String productId, String serviceId) {
        HttpRequest request = new HttpRequest.Builder(PaySigner.getCheckUrl("wechat"))
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(7000, 2, 1.0f)
                .addParam("appkey", PaySigner.getAppKey())
                .addParam("ordersn", orderId)
                .addParam("product_id", productId)
                .addParam("service_id", serviceId)
                .build();
        HttpManager.getInstance(activity).sendRequest(request, new HttpCallback<String>() {
            // Starts false, so a request that never reaches onSuccess ends as a failure.
            boolean paid;

            @Override
            public void onSuccess(String result) {
                paid = OrderManager.parseResponse(result).isSuccess();
            }

            @Override
            public void onFinish() {
                // Success needs both a paid response and a non-empty order id. Every other case
                // reports code unpaid; for example, a network error leaves paid false.
                if (paid && !TextUtils.isEmpty(orderId)) {
                    listener.onSuccess(orderId);
                } else {
                    listener.onFailure(orderId, "unpaid");
                }
            }
        });
    }
}
