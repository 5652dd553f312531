/*
 * Pay component base for web pages. It keeps BaseHelper's lifecycle handling and adds two empty
 * hooks for subclasses: initialize runs after onCreate, and handleActivityResult runs after
 * onActivityResult, each after the superclass call. Results go to the PayCallback set through
 * setPayCallback, and the notify methods drop the result when no callback has been set.
 */
package oms.mmc.browser;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.app.BaseHelper;
import oms.mmc.callback.PayCallback;

/**
 * 网页里的支付组件基类：结果处理同 BaseHelper，结果告诉网页的 PayCallback。
 */
public class BaseBrowser extends BaseHelper {

    /**
     * Null until setPayCallback is called, and each notify method checks it before use.
     */
    private PayCallback browserCallback;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initialize(savedInstanceState);
    }

    public void initialize(Bundle bundle) {
    }

    public void setPayCallback(PayCallback callback) {
        this.browserCallback = callback;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Runs after BaseHelper has handled the result, so an override sees what the superclass
        // already did.
        handleActivityResult(requestCode, resultCode, data);
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
    }

    public void notifyPaySuccess(String orderState) {
        if (browserCallback != null) {
            browserCallback.onPaySuccess(orderState);
        }
    }

    public void notifyPayFailure() {
        if (browserCallback != null) {
            browserCallback.onPayFailed();
        }
    }

    public void notifyPayCancel() {
        if (browserCallback != null) {
            browserCallback.onPayCancelled();
        }
    }
}
