/*
 * Browser screen that turns payment results into the notify calls it inherits from BaseBrowser:
 * success passes the subject on, while failure and cancel pass nothing. Activity results go to
 * handlePayResult with this activity supplied as the PayCallback.
 */
package oms.mmc.web;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.browser.BaseBrowser;
import oms.mmc.pay.MMCPayController;

/**
 * 接收支付结果并交给父类处理
 */
public class WebPayActivity extends BaseBrowser implements MMCPayController.PayCallback
{

    @Override
    public void initialize(Bundle bundle) {
        super.initialize(bundle);
    }

    @Override
    public void onPaySuccess(String orderId, String subject, MMCPayController.ServiceContent serviceContent) {
        notifyPaySuccess(subject);
    }

    @Override
    public void onPayFailure(String orderId, String subject, MMCPayController.ServiceContent serviceContent) {
        notifyPayFailure();
    }

    @Override
    public void onPayCancel(String orderId, String subject, MMCPayController.ServiceContent serviceContent) {
        notifyPayCancel();
    }

    @Override
    public void handleActivityResult(int requestCode, int resultCode, Intent data) {
        handlePayResult(resultCode, data, this);
    }
}
