package oms.mmc.pay.listener;

/**
 * 支付结果监听器
 */
public interface PayResultListener extends oms.mmc.pay.PayResultListener {
}
