/*
 * Routes lamp purchases through the Google Play client of MMCPayController. onCreate must run
 * before any other method, because it builds the controller with this object as listener and gets
 * the Google Play helper for productIds. release, onActivityResult and pay all dereference that
 * controller.
 */
package oms.mmc.fortunetelling.qifu.component;

import android.content.Intent;
import android.os.Bundle;

import oms.mmc.pay.MMCPayController;

/**
 * 灯的支付引擎<br>
 */
public class GmPayComponent extends LampPayManager {

    private MMCPayController payController;
    private oms.mmc.pay.gmpay.GmPayHelper gmPayController = null;

    @Override
    public void release() {
        payController.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        payController.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payController = new MMCPayController(getActivity(), null, this);
        gmPayController = payController.getGmPayClient(getActivity(), productIds, null, null);
    }

    @Override
    public void pay(String id, String name, MMCPayController.ServiceContent serviceContent,
                           float money, String remark, String callBackUrl, boolean needInvoice, String appExist) {

        // Only id, name and serviceContent reach the controller, with name passed again as the
        // last argument; price, remark, callback URL, invoice and appExist are not used.
        payController.payWithGmPay(getActivity(), gmPayController, id, name, serviceContent, name);
    }
}
