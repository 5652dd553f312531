/*
 * Gives a BaseOrderModule public entry points, each forwarding to one inherited hook. The host
 * page drives the module's lifecycle through handleActivityResult, restoreState and release, and
 * reports outcomes through the three handlePay methods.
 */
package oms.mmc.payment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import oms.mmc.base.BaseOrderModule;

/**
 * 由组件工厂创建的支付管理基类：支付页结果经 handlePayResult 分发，处理后告诉页面的 PayCallback
 */
public abstract class BasePayManager extends BaseOrderModule {

    public Activity getActivity() {
        return getHostActivity();
    }

    public Context getContext() {
        return getHostContext();
    }

    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        onActivityResult(requestCode, resultCode, data);
    }

    public void restoreState(Bundle savedInstanceState) {
        // Restoring state goes through the module's onCreate, so this also serves as the creation
        // step.
        onCreate(savedInstanceState);
    }

    /** 释放组件（页面销毁时） */
    public void release() {
        onDestroy();
    }

    /** 处理完成，data 为处理结果 */
    public void handlePayResult(String data) {
        notifyPaySuccess(data);
    }

    public void handlePayFailure() {
        notifyPayFailed();
    }

    public void handlePayCancel() {
        notifyPayCancelled();
    }
}
