/*
 * Builds the order text for a UnionPay payment and processes the server's signed reply to start
 * that payment. handleNotify checks the signature, decrypts the content, caches the encrypted
 * order string under the returned order id, tells the pay-mode listeners, and then hands tn and
 * mode to UnionPayHandler.buyAndPay.
 */
package pay.unionpay;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.io.IOException;
import java.util.List;

import oms.mmc.pay.CryptoUtil;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.PayHelper;
import oms.mmc.pay.PaySigner;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 银联支付工具类
 *
 */
public class UnionPayUtils {
    public static final String TAG = UnionPayUtils.class.getSimpleName();

    /**
     * 构建发送给服务器的数据（TN号）
     *
     * @param activity
     *          上下文
     * @param appId
     *          应用ID
     * @param encodeToken
     *          加密后的Token
     * @param orderId
     *          订单号
     * @param serviceContent
     *          服务内容
     * @param productName
     *          商品名字
     * @param productContent
     *          商品的内容
     * @param price
     *          商品的价格
     * @return
     *          传给服务器的内容
     */

    public static String buildOrderString(Activity activity, String appId, String encodeToken, String orderId,
                                          MMCPayController.ServiceContent serviceContent, String productName, String productContent, int price) {
        // Device info and channel come from the activity; the rest are passed through with fixed
        // values to OrderManager.buildOrderContent, and serviceContent is sent in its encoded
        // string form.
        String deviceid = AppHelper.getDeviceInfo(activity);
        String channel = AppHelper.getChannel(activity);

        return OrderManager.buildOrderContent("1",
                encodeToken, orderId, serviceContent.toEncodedString(),
                channel, "7", appId, deviceid,
                "CN", productName, productContent, price).toString();
    }


    /**
     * 处理 银联支付通知的内容
     *
     * @param activity
     *          当前界面
     * @param mUnionPayHandler
     *          银联支付处理
     * @param body
     *          服务器返回的内容
     * @throws IOException
     * @throws JSONException
     */
    public static void handleNotify(Activity activity, UnionPayHandler mUnionPayHandler,
                                    String body,
                                    int payPoint,
                                    String buildOrderString,
                                    SharedPreferences prefs,
                                    List<MMCPayController.PayResultListener> mPayResultListeners) throws IOException, JSONException {


        // Throws JSONException when body is not JSON or lacks content or sign.
        JSONObject jObj = new JSONObject(body);
        String content = jObj.getString("content");
        String sign = jObj.getString("sign");

        // On a failed signature only an error is logged; no listener or handler callback fires, so
        // the payment flow stops silently.
        if (PaySigner.verify(content, sign)) {
            content = new String(CryptoUtil.decrypt(content), "UTF-8");

            PayLog.info(TAG, "[UnionPay][Normal] \u8ba2\u5355\u5185\u5bb9 ===> " + content);


            JSONObject jsonObject = new JSONObject(content);
            // optString yields an empty string for missing keys, so a reply without orderId skips
            // everything below.
            String tn = jsonObject.optString("tn");
            String mode = jsonObject.optString("mode");
            String orderId = jsonObject.optString("orderId");


            if (!TextUtils.isEmpty(orderId)) {
                // 缓存
                prefs.edit().putString(orderId, CryptoUtil.encrypt(buildOrderString)).apply();

                PayHelper.notifyPayModeListeners(mPayResultListeners, orderId, payPoint);

                mUnionPayHandler.buyAndPay(activity, tn, mode, orderId);

            }
        } else {
            PayLog.error(TAG, "[UnionPay] verify error!" + body);
        }

    }


}
