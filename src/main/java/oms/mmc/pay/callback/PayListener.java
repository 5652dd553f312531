package oms.mmc.pay.callback;

import oms.mmc.pay.PayResultListener;

/**
 * 各支付渠道客户端向支付控制器报告结果的监听
 */
public interface PayListener extends PayResultListener {

    /**
     * 渠道开始支付
     */
    void onPayStart();
}
