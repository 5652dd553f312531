package oms.mmc.base;

import android.content.Intent;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayCallback;
import oms.mmc.pay.PayIntentParams;

/**
 * 支付模块基类：支付页的结果（1001 成功，1003 取消，其余失败）交给 MMCPayController.PayCallback，
 * 处理后经 notifyPay* 告诉页面的 PayCallback。
 */
public abstract class BaseOrderModule extends BaseModule {

    private PayCallback payCallback;

    public void setPayCallback(PayCallback callback) {
        this.payCallback = callback;
    }

    public void handlePayResult(int resultCode, Intent data, MMCPayController.PayCallback callback) {
        PayIntentParams params = data == null ? null : (PayIntentParams) data.getParcelableExtra(PayIntentParams.KEY);
        String orderId = params == null ? null : params.orderId;
        String productId = params == null ? null : params.productId;
        String serviceId = params == null ? null : params.serviceId;
        MMCPayController.ServiceContent content = params == null ? null : params.serviceContent;
        if (callback instanceof MMCPayController.PayCallbackWithOrder) {
            MMCPayController.PayCallbackWithOrder withOrder = (MMCPayController.PayCallbackWithOrder) callback;
            if (resultCode == 1001) {
                withOrder.onPaySuccess(orderId, productId, serviceId, content);
            } else if (resultCode == 1003) {
                withOrder.onPayCancel(orderId, productId, serviceId, content);
            } else {
                withOrder.onPayFailure(orderId, productId, serviceId, content);
            }
        } else if (resultCode == 1001) {
            callback.onPaySuccess(productId, serviceId, content);
        } else if (resultCode == 1003) {
            callback.onPayCancel(productId, serviceId, content);
        } else {
            callback.onPayFailure(productId, serviceId, content);
        }
    }

    public void notifyPaySuccess(String orderId) {
        if (payCallback != null) {
            payCallback.onPaySuccess(orderId);
        }
    }

    public void notifyPayFailed() {
        if (payCallback != null) {
            payCallback.onPayFailure();
        }
    }

    public void notifyPayCancelled() {
        if (payCallback != null) {
            payCallback.onPayCancel();
        }
    }
}
