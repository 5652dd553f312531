/*
 * Starts a paid reading for one person or for a couple, reusing an order the user already has
 * where possible. Each public request method picks a storage key, a result URL prefix and product
 * identifiers, then writes them into the shared params. If the person or record already holds an
 * order id under that key, the result page opens at once. Otherwise a progress dialog is shown and
 * OrderApi submits the order; a callback later stores the new id and opens the same page.
 * setParams, and setPerson for single-person products, must be called before any request method.
 */
package com.velviria.mmconline.data;

import android.app.Activity;
import android.app.ProgressDialog;
import android.text.TextUtils;

import com.velviria.mmconline.R;
import com.velviria.mmconline.OnLineMeaNavigation;
import com.velviria.mmconline.data.model.PayContentJson;
import com.velviria.mmconline.data.order.OrderApi;
import com.velviria.mmconline.data.order.PersonOrderCallback;
import com.velviria.mmconline.data.order.RecordOrderCallback;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.pay.dialog.LoadingHelper;
import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.util.LogUtil;
import oms.mmc.web.WebIntentParams;

/**
 * 订单提交启动器
 */
public class OrderLauncher {

    /**
     * Used as the Context for network calls, dialogs and toasts. If it implements
     * OnLineMeaNavigation, results open through navigate; otherwise they open in
     * WebBrowserActivity.
     */
    private Activity activity;
    private OrderApi orderApi;
    /**
     * The same helper is handed to each callback, so the callback's onFinish can dismiss the
     * dialog shown here.
     */
    private LoadingHelper payManager;
    /**
     * One object shared by every request method and overwritten on each call. It is also handed to
     * the callbacks, which set the URL and pay content on it after the response, so it must not be
     * reused for another request while one is pending.
     */
    private WebIntentParams params;
    /**
     * When this is null, requestOrder returns without doing anything: no dialog, no request, no
     * navigation.
     */
    private PersonMap person;

    public OrderLauncher(Activity activity) {
        this.activity = activity;
        this.payManager = new LoadingHelper(activity);
        this.orderApi = OrderApi.getInstance();
    }

    /**
     * Copies the person's name, gender and birth time and the product identifiers into params,
     * then looks up a stored order id under personKey. The id decides between opening the result
     * at once and asking the server for a new order.
     */
    private void requestOrder(String order_source, String ga_action_id, int params_type, String personKey, String urlPrefix) {
        if (person != null) {
            params.setUsername(person.getName());
            params.setGender(person.getGender());
            params.setBirthday(person.getDateTime());
            params.setOrderSource(order_source);
            params.setActionIds(new String[] {ga_action_id});
            params.setParamsType(params_type);
            params.setOrderKey(personKey);
            // The isWeiZhi flag is read here so it can go into the pay content on the shortcut
            // path; PersonOrderCallback reads the same flag itself on the network path.
            boolean isWeiZhi = person.getBoolean("isWeiZhi");
            String orderId = person.getString(personKey, null);
            // TextUtils.isEmpty treats an empty stored id like a missing one, so an empty string
            // also leads to a new order request.
            if (!TextUtils.isEmpty(orderId)) {
                if (LogUtil.DEBUG) LogUtil.log("Request Order ID", "已经存在订单，直接进入结果页面 : " + orderId);

                // The prefix ends with "order_id=", so a stored id "123" gives a URL ending in
                // "order_id=123".
                params.setUrl(urlPrefix + orderId);
                params.setPayContent(PayContentJson.buildPersonContent(params, orderId, isWeiZhi));
                if (activity instanceof OnLineMeaNavigation) {
                    ((OnLineMeaNavigation) activity).navigate(params);
                } else {
                    WebBrowserActivity.launch(activity, params);
                }
            } else {
                // The dialog is shown before submitting. PersonOrderCallback.onFinish dismisses it
                // through the same payManager.
                ProgressDialog progressDialog = payManager.show(R.string.com_velviria_pay_order_request);

                PersonOrderCallback callback = new PersonOrderCallback(activity, person, params, personKey, urlPrefix, payManager, progressDialog);

                if (LogUtil.DEBUG) LogUtil.log("Request Order ID", "请求开始时间：" + System.currentTimeMillis());

                // Every request uses this one tag, so cancelRequests stops all pending orders
                // started through any OrderLauncher for this activity.
                this.orderApi.submitOrder(activity, params, callback, "ON_LINE_REQ_TAG");
            }
        }
    }

    /**
     * 停止所有的请求
     */
    public void cancelRequests() {
        if (orderApi != null) {
            orderApi.cancelRequest(activity, "ON_LINE_REQ_TAG");
        }
    }

    /**
     * 设置待提交订单的用户信息
     *
     * @param person 需要提交订单的用户
     */
    public void setPerson(PersonMap person) {
        this.person = person;
    }

    /**
     * 请求 八字合婚 订单
     *
     * @param record 合婚记录
     */
    public void requestHehunOrder(RecordMap record) {
        // Couple orders are keyed on the record rather than on the person, and there is no null
        // guard, so record must be non-null. params must already be set.
        String recordKey = "ONLINE_BZAI_HEHUN";
        String urlPrefix = OrderApi.getHehunUrl();
        params.setOrderSource("hehun_default");
        params.setActionIds(new String[] {"online_hehun_default"});
        params.setParamsType(6);
        params.setOrderKey(recordKey);
        // 获取已经存储在App中的订单编号
        String orderId = record.getString(recordKey, null);
        if (!TextUtils.isEmpty(orderId)) {
            if (LogUtil.DEBUG) LogUtil.log("Request Order ID", "已经存在订单，直接进入结果页面 : " + orderId);
            // The same prefix + order id rule applies here: the stored id is appended directly
            // after "order_id=".
            params.setUrl(urlPrefix + orderId);
            params.setPayContent(PayContentJson.buildCoupleContent(record, params, orderId));
            if (activity instanceof OnLineMeaNavigation) {
                ((OnLineMeaNavigation) activity).navigate(params);
            } else {
                WebBrowserActivity.launch(activity, params);
            }
        } else {
            // RecordOrderCallback dismisses this dialog in onFinish, after the request ends.
            ProgressDialog progressDialog = payManager.show(R.string.com_velviria_pay_order_request);

            RecordOrderCallback callback = new RecordOrderCallback(activity, record, params, recordKey, urlPrefix, payManager, progressDialog);
            // submitHehunOrder only sends a request if the record has at least one person with a
            // non-zero gender and one with gender 0.
            this.orderApi.submitHehunOrder(activity, params, record, callback, "ON_LINE_REQ_TAG");
        }
    }

    /**
     * 设置订单参数
     *
     * @param params 订单参数
     */
    public void setParams(WebIntentParams params) {
        this.params = params;
    }

    /**
     * The argument is used only to choose the traditional-Chinese prefix. The submitted values
     * come from the params field set by setParams and from the person field.
     */
    public void requestShiNianDaYun(WebIntentParams params) {
        boolean isTW = params.isTraditional();
        String urlPrefix;
        String recordKey = "ONLINE_SHINIAN_DAYUN";
        // A traditional setting selects the prefix that adds a language parameter before order_id.
        if (isTW) {
            urlPrefix = OrderApi.getYunshiTwUrl();
        } else {
            urlPrefix = OrderApi.getYunshiUrl();
        }
        requestOrder("baziyunshi_default", "online_baziyunshi_default", 8, recordKey, urlPrefix);
    }

    /**
     * 请求 八字精批 订单
     */
    public void requestBaziJinpi() {
        String recordKey = "ONLINE_BAZI_JINPI ";
        String urlPrefix = OrderApi.getBazijingpiUrl();
        requestOrder("bazijingpi_default", "online_bazijingpi_default", 1, recordKey, urlPrefix);
    }

    /**
     * 请求 择业测算 订单
     */
    public void requestZeye() {
        String recordKey = "ONLINE_QIUZHI_BAODIAN";
        String urlPrefix = OrderApi.getZeyeUrl();
        requestOrder("zeye_default", "online_zeye_default", 2, recordKey, urlPrefix);
    }

    /**
     * 请求 轮回书 订单
     */
    public void requestLunhuishu() {
        String recordKey = "ONLINE_ZHUANSHI_SHU";
        String urlPrefix = OrderApi.getLunhuishuUrl();
        requestOrder("lunhuishu_default", "online_lunhuishu_default", 3, recordKey, urlPrefix);
    }

    /**
     * 请求 姓名详批 订单
     */
    public void requestXiangpi() {
        String recordKey = "ONLINE_XINGMING_MINGYUN";
        String urlPrefix = OrderApi.getXiangpiUrl();
        // Params type 4 is the one value that makes submitOrder send the user's name under the key
        // "name" instead of "username".
        requestOrder("xiangpi_default", "online_xiangpi_default", 4, recordKey, urlPrefix);
    }

    /**
     * 请求 感情运势 订单
     */
    public void requestGanqingYunshi() {
        String recordKey = "ONLINE_YINYUAN_CESHI";
        String urlPrefix = OrderApi.getGanqingUrl();
        requestOrder("ganqingyunshi_default", "online_ganqingyunshi_default", 5, recordKey, urlPrefix);
    }

    /**
     * 请求 透视婚姻 订单
     */
    public void requestToushiHunyin() {
        String recordKey = "ONLINE_WEILAI_HUNYIN";
        String urlPrefix = OrderApi.getToushiUrl();
        requestOrder("toushihunyin_default", "online_toushihunyin_default", 7, recordKey, urlPrefix);
    }

    /**
     * 请求流年
     */
    public void requestLiunian() {
        String recordKey = "ONLINE_LIUNIAN";
        String urlPrefix = OrderApi.getLiunianUrl();
        // As with every single-person product, an order id stored on the person under this key
        // skips the network request on later calls.
        requestOrder("liunian_default", "online_liunian_default", 9, recordKey, urlPrefix);
    }

    /**
     * 请求九星
     */
    public void requestJiuxing() {
        String recordKey = "ONLINE_JIUXING";
        String urlPrefix = OrderApi.getJiuxingUrl();
        requestOrder("jiuxing_default", "online_jiuxing_default", 11, recordKey, urlPrefix);
    }

    public void requestXindongBaobei() {
        String recordKey = "ONLINE_XINGDONG_BAOBEI";
        // Like the other single-person requests, this depends on setParams and setPerson having
        // been called first.
        String urlPrefix = OrderApi.getXindongBaobeiUrl();
        requestOrder("xindongbaobei_default", "online_xindongbaobei_default", 12, recordKey, urlPrefix);
    }
}
