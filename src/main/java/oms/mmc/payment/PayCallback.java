/*
 * Page-side payment results; only success carries an order id.
 */
package oms.mmc.payment;

/**
 * 支付组件（BaseHelper）通知页面的结果回调
 */
public interface PayCallback {

    void onPaySuccess(String orderId);

    void onPayFailed();

    void onPayCancel();
}
