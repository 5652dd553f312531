package oms.mmc.fortunetelling.qifu.component;

import android.content.Intent;

import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;

/**
 * 灯的支付引擎<br>
 */
public class LampPayComponent extends LampPayManager {

    /**
     * Request code is ignored; every result is handed to the shared handler with this component as
     * its target.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        handlePayResult(resultCode, data, this);
    }

    /**
     * The needInvoice and appExist arguments are not read here; only the listed fields reach the
     * pay screen.
     */
    @Override
    public void pay(String id, String name, MMCPayController.ServiceContent serviceContent,
                           float money, String remark, String callBackUrl, boolean needInvoice, String appExist) {

        PayIntentParams params = new PayIntentParams();
        params.d = id;
        params.e = name;
        params.f = serviceContent;
        params.h = remark;
        params.i = callBackUrl;
        params.g = money;
        params.j = true;
        params.k = null;
        params.p = true;
        params.q = true;
        params.r = true;
        params.s = false;
        // Whether the payment screen polls for the result follows the app-wide setting at the
        // moment of each call.
        params.u = LampSetting.isPollingEnabled();

        PayIntentParams.a(getActivity(), params);
    }
}
