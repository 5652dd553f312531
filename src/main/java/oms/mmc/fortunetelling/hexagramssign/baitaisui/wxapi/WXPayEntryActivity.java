package oms.mmc.fortunetelling.hexagramssign.baitaisui.wxapi;

import oms.mmc.pay.wxpay.BaseWXPayEntryActivity;

/**
 * 负责微信支付的回调。
 * 基础支付类为BaseWXPayEntryActivity。
 */

public class WXPayEntryActivity extends BaseWXPayEntryActivity {
}
