// Stand-in for the UnionPay plug-in SDK's pay screen class (never started: see UPPayAssistEx).
package com.unionpay.uppay;

public class PayActivity extends android.app.Activity {
}
