// Stand-in for the Alipay SDK's PayTask (com.alipay:msp). There is no Alipay here: every payment
// comes back as cancelled by the user (resultStatus 6001) and nothing is paid. Only a test may call
// setPaid(true) to get the paid answer (9000); the order it pays then becomes paid on OrderServer.
package com.alipay.sdk.app;

import android.app.Activity;

import oms.mmc.pay.server.OrderServer;

public class PayTask {

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            // 支付宝的服务器通知商户的服务器：订单串 out_trade_no="..." 的订单已付
            OrderServer.paid(orderInfo.replaceAll("(?s).*out_trade_no=\"([^\"]*)\".*", "$1"));
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
