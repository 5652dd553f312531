/*
 * Builds the order and reading requests sent to the server and holds the result URL prefixes. The
 * submit methods build an HttpRequest from the person, record or WebIntentParams values and run it
 * through HttpManager. The caller's listener gets the response, and the caller's tag is attached
 * so cancelRequest can stop the request. The prefix getters end in "order_id=" so callers can
 * append the id that comes back in the response.
 */
package com.velviria.mmconline.data.order;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.base.http.HttpListener;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.util.LogUtil;
import oms.mmc.web.WebIntentParams;

/**
 * <h2>提交订单的Api</h2>
 */
public class OrderApi {

    public static OrderApi getInstance() {
        // The single instance is created once, when getInstance first loads the holder class.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder {

        private static final OrderApi instance = new OrderApi();
    }

    private OrderApi() {
    }

    // 获取语言
    public static String getLocaleTag(Context context) {
        // Joins the language and country codes, for example "zh" and "CN" become "zh_CN". If the
        // country is empty, only the language is returned, such as "zh".
        Locale locale = context.getResources().getConfiguration().locale;
        String lang = locale.getLanguage();
        String region = locale.getCountry();
        return lang + (TextUtils.isEmpty(region) ? "" : "_" + region);
    }

    /**
     * 大板使用的在线测算接口
     *
     * @param context Context
     * @param person  需要测算的用户
     * @return 大板的接口
     */
    public static String buildPersonUrl(Context context, PersonMap person) {
        // With a null person, the URL carries only the fixed base query.
        StringBuilder builder = new StringBuilder("http://almanac.example/wap/personal.html?inside=alc_android");
        if (person != null) {
            builder.append("&name=").append(person.getName());
            // The person's time is treated as milliseconds, and dividing by 1000 gives whole
            // seconds, so 1500 ms is sent as 1.
            builder.append("&bir=").append(person.getDateTime() / 1000);
            builder.append("&date=").append(new Date().getTime() / 1000);
            builder.append("&sex=").append(person.getGender());
            builder.append("&islunar=").append(person.getType());
            builder.append("&lang=").append(getLocaleTag(context));
        }
        LogUtil.debug("[Yunshi] url = " + builder.toString());
        return builder.toString();
    }

    public static String getRegisterUrl() {
        // Both submitOrder and submitHehunOrder post to this endpoint. Only the returned order id
        // differs per product.
        return "https://forecast.example/api/v1/orders/register";
    }

    public static String getBazijingpiUrl() {
        return "https://forecast.example/forecastbazijingpibundle/result.html?order_id=";
    }

    public static String getZeyeUrl() {
        return "https://forecast.example/forecastzeyebundle/result.html?order_id=";
    }

    public static String getLunhuishuUrl() {
        return "https://forecast.example/forecastlunhuishubundle/result.html?order_id=";
    }

    public static String getXiangpiUrl() {
        return "https://forecast.example/bazixiangpi/order?order_id=";
    }

    public static String getGanqingUrl() {
        return "https://forecast.example/forecastganqingyunshibundle/result.html?order_id=";
    }

    public static String getHehunUrl() {
        return "https://forecast.example/bazihehun/order?order_id=";
    }

    public static String getToushiUrl() {
        return "https://forecast.example/forecasttoushihunyinbundle/result.html?order_id=";
    }

    public static String getYunshiUrl() {
        return "https://forecast.example/baziyunshi/order?order_id=";
    }

    public static String getYunshiTwUrl() {
        // Identical to getYunshiUrl except for a language parameter placed before order_id, so
        // appending the id still works.
        return "https://forecast.example/baziyunshi/order?lang=zh-tw&order_id=";
    }

    public static String getLiunianUrl() {
        return "https://forecast.example/liunian/order?order_id=";
    }

    public static String getJiuxingUrl() {
        return "https://forecast.example/forecastjiuxingbundle/order.html?order_id=";
    }

    public static String getXindongBaobeiUrl() {
        return "https://forecast.example/forecastxindongbaobeibundle/order.html?order_id=";
    }

    /**
     * 取消请求
     *
     * @param context Context，请求是通过哪个组件发起就传哪个组件的Context
     * @param tag     请求的Tag
     */
    public void cancelRequest(Context context, Object tag) {
        // A null tag is ignored, because HttpManager cancels by tag and a null tag has nothing to
        // match.
        if (tag != null) {
            HttpManager.getInstance(context).cancel(tag);
        }
    }

    /**
     * <h2>大板的在线测算</h2>
     *
     * @param context  Context
     * @param person   需要测算的人
     * @param callback 结果回调
     * @param tag      用于取消请求的Tag
     */
    public void submitPersonOrder(Context context, PersonMap person, HttpListener<String> callback, Object tag) {
        // person must be non-null, since its fields are read unconditionally. The parameters match
        // those added by buildPersonUrl, but here they are sent as a request to a separate
        // endpoint.
        HttpRequest request = new HttpRequest.Builder("https://almanac.example/api/v3/haul.json")
                 .setMethod(0)
                 .setRetryPolicy(5000, 0, 1.0f)
                 .addParam("name", person.getName())
                 .addParam("bir", String.valueOf(person.getDateTime() / 1000))
                 .addParam("date", String.valueOf(new Date().getTime() / 1000))
                 .addParam("sex", String.valueOf(person.getGender()))
                 .addParam("islunar", String.valueOf(person.getType()))
                 .addParam("lang", getLocaleTag(context))
                 .build();
        HttpManager.getInstance(context).execute(request, callback, tag);
    }

    /**
     * <h2>请求订单</h2>
     *
     * @param context  Context
     * @param params   WebIntentParams
     * @param callback HttpListener
     * @param tag      用于取消的Tag
     */
    public void submitOrder(Context context, WebIntentParams params, HttpListener<String> callback, Object tag) {
        // The birthday is sent as ten digits (year, month, day, hour) in the device's default time
        // zone. Minutes and seconds are dropped.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
        String birthday = formatter.format(new Date(params.getBirthday()));
        HttpRequest.Builder builder = new HttpRequest.Builder(getRegisterUrl());

        // Only params type 4 sends the name under "name"; every other type uses "username".
        String nameKey = (params.getParamsType() == 4) ? "name" : "username";

        // An empty or null email is sent as "" with send_email 0. Any non-empty email is sent with
        // send_email 1.
        HttpRequest request = builder.setMethod(1).setRetryPolicy(2500, 1, 1.0f)
                .addParam(nameKey, params.getUsername())
                .addParam("gender", params.getGender())
                .addParam("birthday", birthday)
                .addParam("pay_point", params.getPayPoint())
                .addParam("email", TextUtils.isEmpty(params.getEmail()) ? "" : params.getEmail())
                .addParam("send_email", TextUtils.isEmpty(params.getEmail()) ? 0 : 1)
                .addParam("channel", TextUtils.isEmpty(params.getChannel()) ? "" : params.getChannel())
                .build();
        HttpManager.getInstance(context).execute(request, callback, tag);
    }

    /**
     * 合婚订单请求
     *
     * @param context  Context
     * @param params   WebIntentParams
     * @param record   RecordMap
     * @param callback HttpListener
     * @param tag      Cancel Tag
     */
    public void submitHehunOrder(Context context, WebIntentParams params, RecordMap record, HttpListener<String> callback, Object tag) {
        PersonMap erhen = null; // 二号
        PersonMap yihao = null; // 一号
        // Splits the couple by gender. Any non-zero gender fills the man fields and gender 0 fills
        // the woman fields. If two persons share a gender, the later one replaces the earlier.
        for (PersonMap person : record.getPersons()) {
            if (person.getGender() != 0) {
                yihao = person;
            } else {
                erhen = person;
            }
        }

        // If either side is missing, no request is executed, so the callback is never called.
        if (erhen != null && yihao != null) {
            SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHH", Locale.getDefault());
            String yihao_birthday = formatter.format(new Date(yihao.getDateTime()));
            String erhen_birthday = formatter.format(new Date(erhen.getDateTime()));

            HttpRequest request = new HttpRequest.Builder(getRegisterUrl()).setMethod(1).setRetryPolicy(2500, 1, 1.0f)
                    .addParam("man_name", yihao.getName())
                    .addParam("man_bir", yihao_birthday)
                    .addParam("woman_name", erhen.getName())
                    .addParam("woman_bir", erhen_birthday)
                    .addParam("pay_point", params.getPayPoint())
                    .addParam("email", TextUtils.isEmpty(params.getEmail()) ? "" : params.getEmail())
                    .addParam("send_email", TextUtils.isEmpty(params.getEmail()) ? 0 : 1)
                    .addParam("channel", TextUtils.isEmpty(params.getChannel()) ? "" : params.getChannel())
                    .build();
            HttpManager.getInstance(context).execute(request, callback, tag);
        }
    }
}
