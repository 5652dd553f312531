/*
 * Builds the JSON order content for creating a WeChat order and handles the server's reply.
 * buildOrderContent adds three WeChat fields to the shared OrderManager content.
 * handleOrderResponse extracts the order id, stores the content under that id in two preference
 * files, tells the pay-mode listeners and then calls WXPayController.pay.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.List;

import oms.mmc.pay.CryptoUtil;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.PayHelper;
import oms.mmc.pay.util.AppHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 微信支付订单：订单内容与服务器回复的处理
 */
public class WXPayUtils {

    public static String buildOrderContent(Context context, String appId, String productId, String serverId,
                                           MMCPayController.ServiceContent content, String productName,
                                           String productDesc, boolean isBuyVirtualCurrency, String wechatPayMode,
                                           String mchId, int payMode) {
        JSONObject object = OrderManager.buildOrderContent("1", productId, serverId, content.toEncodedString(),
                AppHelper.getChannel(context), "2", appId, AppHelper.getDeviceInfo(context), "CN",
                productName, productDesc, payMode);
        // A JSONException here is only printed, so the returned string may lack the later fields.
        try {
            object.put("virtualcurrency", isBuyVirtualCurrency);
            object.put("wechatpaymode", wechatPayMode);
            object.put("mchid", mchId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 服务器创建订单后：缓存订单内容（支付回调与回到支付页时的查询要用），再调起微信
     */
    public static void handleOrderResponse(Activity activity, WXPayController client, String result, int statusCode,
                                           String orderContent, boolean isBuyVirtualCurrency,
                                           SharedPreferences orderPrefs, SharedPreferences wechatOrderPrefs,
                                           List<MMCPayController.PayResultListener> listeners) throws JSONException {
        // Parsing first means a reply that is not JSON throws before anything is stored or
        // launched.
        JSONObject payInfo = new JSONObject(result);
        String orderId = PayHelper.getOrderIdFromResult(result);
        // Without an order id the reply is rejected with the raw result in the message, and
        // nothing is cached.
        if (orderId == null) {
            throw new JSONException("no order id: " + result);
        }
        // The same content is kept encoded in orderPrefs and plain in wechatOrderPrefs, both keyed
        // by order id; a repeated id overwrites the earlier entry.
        orderPrefs.edit().putString(orderId, CryptoUtil.encode(orderContent)).apply();
        wechatOrderPrefs.edit().putString(orderId, orderContent).apply();
        PayHelper.notifyPayModeListeners(listeners, orderId, statusCode);
        client.pay(orderId, payInfo);
    }
}
