// Stand-in for the Alipay SDK's PayTask (com.alipay:msp). There is no Alipay here: every payment
// comes back as cancelled by the user (resultStatus 6001) and nothing is paid. Only a test may call
// setPaid(true) to get the paid answer (9000).
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    private static volatile boolean paid;

    public static void setPaid(boolean value) {
        paid = value;
    }

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean showLoading) {
        if (paid) {
            return "resultStatus={9000};memo={};result={" + orderInfo + "}";
        }
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
