// Stand-in for the UnionPay plug-in SDK's UPPayAssistEx. There is no UnionPay plug-in here: starting
// a payment fails, so no payment is ever made.
package com.unionpay;

import android.app.Activity;

public class UPPayAssistEx {

    public static int startPayByJAR(Activity activity, Class<?> payActivity, String spId, String sysProvider,
                                    String tn, String mode) {
        // Throws here, whereas the UnionPay SDK returns a status code.
        throw new IllegalStateException("UnionPay plug-in is not installed");
    }
}
