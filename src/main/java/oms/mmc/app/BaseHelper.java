package oms.mmc.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.payment.PayCallback;

/**
 * 绑定在一个 Activity 上的支付组件基类（由 MMCApplication 创建并 attach）。
 * 支付页返回的结果由 handlePayResult 交给 MMCPayController.PayCallback，
 * 结果再经 showPaySuccess / showPayFailed / showPayCanceled 告诉页面的 PayCallback。
 */
public class BaseHelper {

    /** 支付页的结果码 */
    public static final int PAY_SUCCESS = 1001;
    public static final int PAY_FAILURE = 1002;
    public static final int PAY_CANCEL = 1003;

    public static final String EXTRA_PAY_PARAMS = "com_velviria_pay_intent_params";

    private Activity hostActivity;

    private PayCallback payCallback;

    public void attach(Activity activity) {
        this.hostActivity = activity;
    }

    public Activity getHostActivity() {
        return hostActivity;
    }

    public Context getAppContext() {
        return hostActivity.getApplicationContext();
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    /**
     * 读支付页返回的参数，按结果码回调：1001 成功，1003 取消，其余失败。
     */
    public void handlePayResult(int resultCode, Intent data, MMCPayController.PayCallback callback) {
        PayIntentParams params = data == null ? null : (PayIntentParams) data.getParcelableExtra(EXTRA_PAY_PARAMS);
        String productId = params == null ? null : params.productId;
        String serviceId = params == null ? null : params.serviceId;
        MMCPayController.ServiceContent content = params == null ? null : params.serviceContent;
        if (resultCode == PAY_SUCCESS) {
            callback.onPaySuccess(productId, serviceId, content);
        } else if (resultCode == PAY_CANCEL) {
            callback.onPayCancel(productId, serviceId, content);
        } else {
            callback.onPayFailure(productId, serviceId, content);
        }
    }

    public void showPaySuccess(String orderId) {
        if (payCallback != null) {
            payCallback.onPaySuccess(orderId);
        }
    }

    public void showPayFailed() {
        if (payCallback != null) {
            payCallback.onPayFailed();
        }
    }

    public void showPayCanceled() {
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }
}
