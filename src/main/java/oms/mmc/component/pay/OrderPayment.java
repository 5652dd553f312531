/*
 * Pays for an order by copying the order id, pay type, service content and the PaymentParams shop
 * fields into a PayIntentParams and launching the pay screen from the host activity. Every
 * activity result is then passed back to handlePayResult.
 */
package oms.mmc.component.pay;

import android.content.Intent;

import oms.mmc.fu.core.module.order.PayOrderBase;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.TaisuiPayHelper;

public class OrderPayment extends PayOrderBase {

    @Override
    protected void startPay(String orderId, String payType, MMCPayController.ServiceContent data, PaymentParams params) {
        PayIntentParams params1 = new PayIntentParams();
        params1.productId = orderId;
        params1.serviceId = payType;
        params1.serviceContent = data;
        params1.productName = params.shopName;
        params1.productContent = params.shopContent;
        params1.price = params.price;
        params1.payEnabled = true;
        params1.extraParams = null;
        params1.wechatEnabled = true;
        params1.alipayEnabled = true;
        params1.unionPayEnabled = false;
        // Unlike WxPayController, this path also passes TaisuiPayHelper's shared payItemIds to the
        // pay screen.
        params1.payItemIds = TaisuiPayHelper.payItemIds;
        PayIntentParams.launch(getHostActivity(), params1);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded even when data is null, leaving that case to handlePayResult.
        handlePayResult(resultCode, data, this);
    }

}
