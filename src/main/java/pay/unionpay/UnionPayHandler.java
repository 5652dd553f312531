/*
 * Launches a UnionPay payment for one order and maps the result returned to the activity onto the
 * PayResultListener's success, failure or cancel callbacks. buyAndPay must run first, since it
 * records the order id that onActivityResult later reports.
 */
package pay.unionpay;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.unionpay.UPPayAssistEx;
import com.unionpay.uppay.PayActivity;

import oms.mmc.pay.PayResultListener;
import oms.mmc.pay.util.PayLog;

/**
 * 银联支付处理
 */
public class UnionPayHandler {

    /**
     * Set by buyAndPay and read by onActivityResult, so one handler tracks one order at a time; a
     * later buyAndPay replaces it.
     */
    private String orderId;
    // 支付回调
    private PayResultListener callback;

    public static final String TAG = UnionPayHandler.class.getSimpleName();

    public UnionPayHandler(Activity activity, PayResultListener callback) {
        this.callback = callback;
    }


    /**
     * @param requestCode
     *          请求码
     * @param resultCode
     *          返回码
     * @param data
     *          银联返回的数据，其中包含 pay_result
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        PayLog.info(TAG, "[UnionPay]onActivityResult(" + requestCode + "," + resultCode + "," + data);

        String result = data == null ? null : data.getStringExtra("pay_result");
        // A missing order id or pay_result reports failure, with whatever orderId holds, possibly
        // null.
        if (TextUtils.isEmpty(orderId) || TextUtils.isEmpty(result)) {
            notifyFail(orderId, null);
            return;
        }
        PayLog.info(TAG, "[UnionPay] OrderId : " + orderId + " payResult : " + result);

        // 处理返回信息
        if (result.equalsIgnoreCase("success")) {
            // 支付成功
            notifySuccess(orderId);

        } else if (result.equalsIgnoreCase("fail")) {
            // 支付失败
            notifyFail(orderId, null);

        } else if (result.equalsIgnoreCase("cancel")) {
            // 取消支付
            notifyCancel(orderId);

        } else {
            // Any pay_result other than success, fail or cancel, compared ignoring case, counts as
            // failure.
            notifyFail(orderId, null);
        }
    }

    public void buyAndPay(Activity activity, String tn, String mode, String orderId) {
        this.orderId = orderId;
        PayLog.info(TAG, "[UnionPay] buyAndPay OrderId:" + this.orderId);
        PayLog.info(TAG, "[UnionPay] tn:" + tn);

        try {
            UPPayAssistEx.startPayByJAR(activity, PayActivity.class, null, null, tn, mode);

        } catch (Exception e) {
            e.printStackTrace();
            notifyFail(this.orderId, null);
        }
    }

    /**
     * Each notify method does nothing when no callback was given.
     */
    protected void notifyCancel(String orderId) {
        if (callback != null) {
            callback.onCancel(orderId);
        }
    }

    protected void notifyFail(String orderId, String errorMessage) {
        if (callback != null) {
            callback.onFailure(orderId, errorMessage);
        }
    }

    protected void notifySuccess(String orderId) {
        if (callback != null) {
            callback.onSuccess(orderId);
        }
    }

}
