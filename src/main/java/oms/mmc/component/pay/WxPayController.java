/*
 * Pay controller that builds a PayIntentParams from flat arguments (order id, pay type, service
 * content, price, shop name and content) and launches it from the host activity, with WeChat and
 * Alipay enabled and UnionPay off. Results return through onActivityResult.
 */
package oms.mmc.component.pay;

import android.content.Intent;

import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.TaisuiPayHelper;

public class WxPayController extends TaisuiPayHelper {

    @Override
    public void startPayment(String orderId, String payType,
                             MMCPayController.ServiceContent data, float price, String shopName, String shopContent,
                             boolean hasService, String zxcsServerUrl) {
        PayIntentParams params1 = new PayIntentParams();
        params1.productId = orderId;
        params1.serviceId = payType;
        params1.serviceContent = data;
        params1.productName = shopName;
        params1.productContent = shopContent;
        params1.price = price;
        params1.payEnabled = true;
        params1.extraParams = null;
        params1.wechatEnabled = true;
        params1.alipayEnabled = true;
        params1.unionPayEnabled = false;

        // payItemIds is not set here, so it keeps whatever a new PayIntentParams starts with.
        PayIntentParams.launch(getHostActivity(), params1);
    }

    /**
     * 只在有返回数据时处理支付结果
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (data != null) {
            handlePayResult(resultCode, data, this);
        }
    }
}
