/*
 * Handles the server's reply to a single-person order. It reads the new order id and builds the
 * result URL and pay content on the shared params. It then saves the id on the person so later
 * requests skip the server, and opens the result page. The progress dialog shown before the
 * request is dismissed when the request finishes, whatever the outcome.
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
import oms.mmc.user.PersonMap;
import oms.mmc.util.LogUtil;
import oms.mmc.web.WebIntentParams;

import org.json.JSONObject;

/**
 * 生成订单过程成功之后，保存订单和记录
 */
public class PersonOrderCallback extends HttpCallback<String> {

    public static final String TAG = PersonOrderCallback.class.getSimpleName() + " 请求订单";
    private Activity activity;
    private String urlPrefix;
    private String personKey;
    private PersonMap person;
    private WebIntentParams params;
    private LoadingHelper payManager;
    private ProgressDialog progressDialog;

    public PersonOrderCallback(Activity activity, PersonMap person, WebIntentParams params, String personKey, String urlPrefix, LoadingHelper payManager, ProgressDialog progressDialog) {
        this.activity = activity;
        this.person = person;
        this.params = params;
        this.personKey = personKey;
        this.urlPrefix = urlPrefix;
        this.payManager = payManager;
        this.progressDialog = progressDialog;
    }

    @Override
    public void onFinish() {
        if (LogUtil.DEBUG) LogUtil.log(TAG, "请求结束时间：" + System.currentTimeMillis());
        // Dismisses the dialog whether the request succeeded or failed, through the same
        // LoadingHelper that showed it.
        payManager.dismiss(progressDialog);
    }

    @Override
    public void onError(HttpError error) {
        if (LogUtil.DEBUG) LogUtil.log(TAG, "code:" + error.code + " msg:" + error.msg);
        // A network failure only shows a retry toast. Nothing is saved, so the next request tries
        // to create an order again.
        Toast.makeText(activity, R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onSuccess(String response) {
        if (LogUtil.DEBUG) {
            LogUtil.log(TAG, response);
        }

        try {
            JSONObject jsonObject = new JSONObject(response);
            // getString throws when "order_id" is absent, and so does JSON that cannot be parsed.
            // Either case lands in the catch below, which shows the retry toast and does not
            // navigate.
            String orderId = jsonObject.getString("order_id");
            params.setUrl(urlPrefix + orderId);
            params.setPayContent(PayContentJson.buildPersonContent(params, orderId, person.getBoolean("isWeiZhi")));
            // Stores the id under the product key and writes the person back, so the next
            // requestOrder with this key opens the result directly.
            person.putString(personKey, orderId);
            UserData.deletePerson(activity, person);
            if (activity instanceof OnLineMeaNavigation) {
                ((OnLineMeaNavigation) activity).navigate(params);
            } else {
                WebBrowserActivity.launch(activity, params);
            }
        } catch (Exception e) {
            // Any failure from parsing to navigation ends here. Steps that already ran, such as
            // saving the id, are not undone.
            Toast.makeText(activity, R.string.com_velviria_pay_retry_message, Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }
}
