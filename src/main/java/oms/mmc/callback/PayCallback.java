/*
 * Result callbacks that BaseBrowser's notify methods deliver to the page.
 */
package oms.mmc.callback;

/**
 * 网页支付组件（BaseBrowser）通知页面的结果回调
 */
public interface PayCallback {

    void onPaySuccess(String orderState);

    void onPayFailed();

    void onPayCancelled();
}
