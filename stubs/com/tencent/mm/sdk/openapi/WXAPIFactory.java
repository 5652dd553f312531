// Stand-in for the WeChat SDK (com.tencent:mmsdk) WXAPIFactory. There is no WeChat app on this
// machine: the API reports WeChat as not installed and sends nothing, so no payment is ever made.
// A reply intent carrying "wx_pay_err_code" (and "wx_pay_ext_data") is still handed on as a PayResp.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return true;
            }

            @Override
            public void unregisterApp() {
            }

            @Override
            public boolean isWXAppInstalled() {
                // Always false here, unlike the SDK, which checks for WeChat on the device.
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                return false;
            }

            @Override
            public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
                if (intent == null || !intent.hasExtra("wx_pay_err_code")) {
                    return false;
                }
                PayResp resp = new PayResp();
                resp.errCode = intent.getIntExtra("wx_pay_err_code", -1);
                resp.extData = intent.getStringExtra("wx_pay_ext_data");
                handler.onResp(resp);
                return true;
            }
        };
    }
}
