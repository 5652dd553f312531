/*
 * Entry activity for WeChat Pay replies. onCreate and onNewIntent pass the incoming intent to an
 * IWXAPI built from the WX_APPID meta-data. onResp maps the reply's error code to a call on the
 * listener from MMCApplication, passing PayResp.extData as the payload. It then always finishes,
 * whether or not a listener is registered.
 */
package oms.mmc.pay.wxpay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelpay.PayResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import oms.mmc.app.MMCApplication;
import oms.mmc.pay.util.AppHelper;

/**
 * 微信支付回复的入口：把结果（0 成功，-2 取消，其余失败）交给 MMCApplication 登记的 WxPayResultListener
 */
public class BaseWXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String appId = AppHelper.getMetaData(this, "WX_APPID");
        // A missing WX_APPID meta-data value becomes an empty app id.
        api = WXAPIFactory.createWXAPI(this, appId == null ? "" : appId);
        if (!api.handleIntent(getIntent(), this)) {
            // Closes at once when the intent is not a WeChat reply that the API can handle.
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes getIntent return the newest reply before it is handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        WxPayResultListener listener = MMCApplication.getWXPayListener();
        // Only PayResp carries extData; other reply types pass a null payload.
        String payload = resp instanceof PayResp ? ((PayResp) resp).extData : null;
        if (listener != null) {
            if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
                listener.onSuccess(payload);
            } else if (resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL) {
                listener.onCancel(payload);
            } else {
                // The failure code is the numeric error code as text, for example -1 gives "-1".
                listener.onFailure(payload, String.valueOf(resp.errCode));
            }
        }
        // Finishes after every reply, so with no listener registered the result is dropped.
        finish();
    }
}
