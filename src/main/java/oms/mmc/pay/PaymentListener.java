package oms.mmc.pay;

import oms.mmc.pay.callback.PayListener;
import oms.mmc.pay.gmpay.GmPayCallback;

/**
 * 支付结果回调
 *
 */
public interface PaymentListener extends PayListener, GmPayCallback {
}
