/*
 * Handles the server's reply to a couple order. It reads the new order id and builds the result
 * URL and the couple pay content on the shared params. It then saves the id on the record so later
 * hehun requests open the result directly, and shows the result page. The progress dialog shown by
 * the launcher is dismissed when the request finishes.
 */
package com.velviria.mmconline.data.order;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.velviria.mmconline.R;
import com.velviria.mmconline.OnLineMeaNavigation;
import com.velviria.mmconline.data.UserData;
import com.velviria.mmconline.data.model.PayContentJson;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.dialog.LoadingHelper;
import oms.mmc.user.RecordMap;
import oms.mmc.util.LogUtil;
import oms.mmc.web.WebIntentParams;

import org.json.JSONObject;

/**
 * 生成订单过程成功之后，保存订单和记录
 */
public class RecordOrderCallback extends HttpCallback<String> {

    public static final String TAG = RecordOrderCallback.class.getSimpleName() + " 请求订单";

    private Activity activity;
    private RecordMap record;
    private String recordKey;
    private String urlPrefix;
    private WebIntentParams params;
    private LoadingHelper payManager;
    private ProgressDialog progressDialog;

    public RecordOrderCallback(Activity activity, RecordMap record, WebIntentParams params, String recordKey, String urlPrefix, LoadingHelper payManager, ProgressDialog progressDialog) {
        this.activity = activity;
        this.record = record;
        this.params = params;
        this.recordKey = recordKey;
        this.urlPrefix = urlPrefix;
        this.payManager = payManager;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFinish() {
        // Runs whether the request succeeds or fails, so the dialog is always dismissed.
        payManager.dismiss(progressDialog);
    }

    @Override
    public void onError(HttpError error) {
        if (LogUtil.DEBUG) LogUtil.log(TAG, "code:" + error.code + " msg:" + error.msg);
        // Only a retry toast is shown. The record keeps no id, so the next attempt submits a new
        // order.
        Toast.makeText(activity, R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        if (LogUtil.DEBUG) {
            LogUtil.log(TAG, response);
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // A missing "order_id" or unparsable JSON throws here and is handled by the catch
            // below, with no navigation.
            String orderId = jsonObject.getString("order_id");
            params.setUrl(urlPrefix + orderId);
            params.setPayContent(PayContentJson.buildCoupleContent(record, params, orderId));
            // The id is stored under the hehun key, then the record is written back through
            // UserData, so requestHehunOrder finds it next time.
            record.putString(recordKey, orderId);
            UserData.deleteRecord(activity, record);
            if (activity instanceof OnLineMeaNavigation) {
                ((OnLineMeaNavigation) activity).navigate(params);
            } else {
                WebBrowserActivity.launch(activity, params);
            }
        } catch (Exception e) {
            // Steps completed before the failure, such as saving the id, remain in place.
            Toast.makeText(activity, R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
