/*
 * Launches the general pay screen through PayIntentParams with Alipay, WeChat and UnionPay on and
 * Google Play off, then hands the returned result to the inherited handlePayResult.
 */
package oms.mmc.fortunetelling.qifu.component;

import android.content.Intent;

import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;

/**
 * 灯的支付引擎<br>
 */
public class LampPayComponent extends LampPayManager {

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handlePayResult(resultCode, data, this);
    }

    @Override
    public void pay(String id, String name, MMCPayController.ServiceContent serviceContent,
                           float money, String remark, String callBackUrl, boolean needInvoice, String appExist) {

        // Arguments are remapped: name becomes serviceId, remark becomes productName and
        // callBackUrl becomes productContent; needInvoice and appExist are not used.
        PayIntentParams params = new PayIntentParams();
        params.productId = id;
        params.serviceId = name;
        params.serviceContent = serviceContent;
        params.productName = remark;
        params.productContent = callBackUrl;
        params.price = money;
        params.payEnabled = true;
        params.extraParams = null;
        params.alipayEnabled = true;
        params.wechatEnabled = true;
        params.unionPayEnabled = true;
        params.gmPayEnabled = false;
        // Polling follows LampSetting.isPollingEnabled at each call.
        params.pollingEnabled = LampSetting.isPollingEnabled();

        PayIntentParams.launch(getActivity(), params);
    }
}
