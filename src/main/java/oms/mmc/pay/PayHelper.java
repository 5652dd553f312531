/*
 * Static helpers used around order creation. They pass an order ID to listeners, ask the user
 * whether to retry a failed order request, settle a free order without a payment channel, and pull
 * the order ID out of a server reply. None keeps state; the caller passes in the controller,
 * listeners and OrderManager.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import java.util.List;

import oms.mmc.R;
import oms.mmc.pay.util.PayLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付流程的公用步骤：订单号通知、创建订单失败的重试、免单
 */
public class PayHelper {
    private static final String TAG = PayHelper.class.getSimpleName();

    /**
     * 把服务器订单号告诉支付页的监听（支付页用它查询订单）
     */
    public static void notifyPayModeListeners(List<? extends MMCPayController.PayResultListener> listeners,
                                              String orderId, int statusCode) {
        // A null list does nothing; each listener gets the same order ID and status code.
        if (listeners == null) {
            return;
        }
        for (MMCPayController.PayResultListener listener : listeners) {
            listener.onResult(orderId, statusCode);
        }
    }

    /**
     * 创建订单失败：询问是否重试，重试时重新请求，取消时按支付失败结束
     */
    public static void showRetryDialog(final Activity activity, final String orderContent,
                                       final MMCPayController.PayResultListener listener,
                                       final OrderManager orderManager, final MMCPayController controller) {
        // Once the activity is finishing, nothing is shown and no result is reported, because the
        // dialog needs a live window.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        // Not cancelable, so the user must choose retry or cancel, and the flow always gets an
        // outcome.
        new AlertDialog.Builder(activity)
                .setTitle(R.string.com_velviria_pay_retry_title)
                .setMessage(R.string.com_velviria_pay_retry_message)
                .setCancelable(false)
                .setPositiveButton(R.string.com_velviria_pay_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Resends the same order body with the same listener, so the listener
                        // receives the new result just as it received the first.
                        orderManager.requestOrder(activity, orderContent, listener);
                    }
                })
                .setNegativeButton(R.string.com_velviria_pay_cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Rebuilds the product, server and service content from the order body for
                        // the failure report; if the body is not JSON, they stay null.
                        String productId = null;
                        String serverId = null;
                        MMCPayController.ServiceContent content = null;
                        try {
                            JSONObject json = new JSONObject(orderContent);
                            productId = json.optString("productid", null);
                            serverId = json.optString("serverid", null);
                            content = MMCPayController.ServiceContent.parse(json.optString("servicecontent"));
                        } catch (JSONException e) {
                            PayLog.error(TAG, "showRetryDialog", e);
                        }
                        controller.notifyPayFailure(null, productId, serverId, content, null);
                    }
                })
                .show();
    }

    /**
     * 服务器返回免单：不经支付渠道直接按成功通知
     */
    public static void payFree(String result, int statusCode, String productId, String serverId,
                               MMCPayController.ServiceContent content,
                               List<? extends MMCPayController.PayResultListener> listeners,
                               MMCPayController controller) {
        // Listeners get the order ID before the controller reports success.
        String orderId = getOrderIdFromResult(result);
        notifyPayModeListeners(listeners, orderId, statusCode);
        controller.notifyPaySuccess(orderId, productId, serverId, content);
    }

    /**
     * 从创建订单的回复中取出订单号；回复不是 JSON 时它本身就是订单号
     */
    public static String getOrderIdFromResult(String result) {
        // Example: {"orderid":"A1"} gives "A1", {"status":2} gives null, and a plain A1 that is
        // not JSON gives A1 itself; empty or null input gives null.
        if (TextUtils.isEmpty(result)) {
            return null;
        }
        try {
            return new JSONObject(result).optString("orderid", null);
        } catch (JSONException e) {
            return result;
        }
    }
}
