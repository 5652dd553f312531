/*
 * Extends PayResultListener with callbacks that carry the purchase data and signature, plus a
 * separate finish signal.
 */
package oms.mmc.pay.gmpay;

import oms.mmc.pay.PayResultListener;

public interface GmPayCallback extends PayResultListener {

    public void onPaySuccess(String orderId, int payStatus, String purchaseData, String signature);

    public void onPayFinished();

}
