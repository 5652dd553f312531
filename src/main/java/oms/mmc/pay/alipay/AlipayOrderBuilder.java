/*
 * Prepares Alipay orders and starts payment through an AlipayLauncher. buildOrderContent and
 * createOrder build the order JSON through OrderManager. handleAlipayNotify takes the order id and
 * price from the server's reply. Both createOrder and handleAlipayNotify go through startPay,
 * which caches the encoded order content under the order id in the given SharedPreferences,
 * notifies the pay-mode listeners, and builds the Alipay order string. The cache write comes first
 * so that the content is already stored when the payment result arrives.
 */
package oms.mmc.pay.alipay;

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
 * 支付宝订单：订单内容、订单串与本地缓存
 */
public class AlipayOrderBuilder {

    public static String buildOrderContent(Context context, String appId, String productId, String serverId,
                                           MMCPayController.ServiceContent content, String name, String desc,
                                           String userName, String merchantId, int payMode) {
        // Fixed arguments "1", "1" and "CN" go to OrderManager in the given positions; only the
        // remaining values come from the caller and the device.
        JSONObject object = OrderManager.buildOrderContent("1", productId, serverId, content.toEncodedString(),
                AppHelper.getChannel(context), "1", appId, AppHelper.getDeviceInfo(context), "CN", name, desc, payMode);
        try {
            object.put("username", userName);
            object.put("merchantid", merchantId);
        } catch (JSONException e) {
            // If a put fails, the error is only printed and the content is returned without
            // username or merchantid.
            e.printStackTrace();
        }
        return object.toString();
    }

    /**
     * 服务器没有给出订单时，用本地订单号直接支付
     */
    public static void createOrder(Activity activity, AlipayLauncher client, int statusCode, String productId,
                                   String serverId, MMCPayController.ServiceContent content, float price,
                                   String name, String desc, String appId, SharedPreferences orderPrefs,
                                   List<MMCPayController.PayResultListener> listeners) {
        String orderContent = OrderManager.buildOrderContent("1", productId, serverId, content.toEncodedString(),
                AppHelper.getChannel(activity), "1", appId, AppHelper.getDeviceInfo(activity), "CN", name, desc, 1).toString();
        // The local order id is "al" followed by the current time in milliseconds, so two calls in
        // the same millisecond get the same id and share one cache entry.
        String orderId = "al" + System.currentTimeMillis();
        startPay(activity, client, orderId, statusCode, orderContent, price, orderPrefs, listeners);
    }

    /**
     * 服务器创建了订单：缓存订单内容后调起支付宝
     */
    public static void handleAlipayNotify(Activity activity, AlipayLauncher client, String result, int statusCode,
                                          String orderContent, SharedPreferences orderPrefs,
                                          List<MMCPayController.PayResultListener> listeners) throws JSONException {
        String orderId = PayHelper.getOrderIdFromResult(result);
        if (orderId == null) {
            // A reply without an order id stops here before anything is cached or paid.
            throw new JSONException("no order id: " + result);
        }
        // A missing price becomes 0 and is sent as total_fee "0.0".
        float price = (float) new JSONObject(result).optDouble("price", 0);
        startPay(activity, client, orderId, statusCode, orderContent, price, orderPrefs, listeners);
    }

    private static void startPay(Activity activity, AlipayLauncher client, String orderId, int statusCode,
                                 String orderContent, float price, SharedPreferences orderPrefs,
                                 List<MMCPayController.PayResultListener> listeners) {
        // 支付结果回调时要用订单内容，先缓存
        orderPrefs.edit().putString(orderId, CryptoUtil.encode(orderContent)).apply();
        // Listeners learn the order id before Alipay is started.
        PayHelper.notifyPayModeListeners(listeners, orderId, statusCode);
        String subject = "";
        String body = "";
        try {
            JSONObject json = new JSONObject(orderContent);
            subject = json.optString("subject");
            body = json.optString("body");
        } catch (JSONException e) {
            // If the content is not valid JSON, subject and body stay empty and payment still goes
            // ahead.
            e.printStackTrace();
        }
        // Example: order "al123", subject "A", body "B", price 9.9 gives
        // out_trade_no="al123"&subject="A"&body="B"&total_fee="9.9"; values are quoted but not
        // escaped.
        String orderInfo = "out_trade_no=\"" + orderId + "\"&subject=\"" + subject + "\"&body=\"" + body
                + "\"&total_fee=\"" + price + "\"";
        client.pay(activity, orderId, orderInfo);
    }
}
