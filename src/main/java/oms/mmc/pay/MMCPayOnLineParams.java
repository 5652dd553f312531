/*
 * One payment method for the payment screen, plus two ways to get a list of them: parsing the
 * online config JSON or building the built-in default. The list keeps the order of the JSON array,
 * or of the adds below.
 */
package oms.mmc.pay;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一种支付方式：payType 1 支付宝，2 微信，3 银联，4 Google Play；recommend 1 推荐排在前面。
 * 列表来自在线配置（默认 key "payment"）：[{"payType":"1","payName":"支付宝","recommend":"1"}, ...]
 */
public class MMCPayOnLineParams {
    public String payType;
    public String payName;
    public String recommend = "0";

    public MMCPayOnLineParams(String payType, String payName, String recommend) {
        this.payType = payType;
        this.payName = payName;
        this.recommend = recommend;
    }

    /**
     * Returns null on malformed JSON, which differs from an empty list for an empty array. Entries
     * without payType are skipped, a missing payName becomes "" and a missing recommend becomes
     * "0". Example: [{"payType":"2"},{"payName":"x"}] yields one entry with type "2", name "" and
     * recommend "0".
     */
    public static List<MMCPayOnLineParams> parseList(String json) {
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        try {
            JSONArray array = new JSONArray(json);
            for (int i = 0; i < array.length(); i++) {
                JSONObject object = array.getJSONObject(i);
                String type = object.optString("payType");
                if (TextUtils.isEmpty(type)) {
                    continue;
                }
                list.add(new MMCPayOnLineParams(type, object.optString("payName"),
                        object.optString("recommend", "0")));
            }
        } catch (JSONException e) {
            return null;
        }
        return list;
    }

    /**
     * Types 1 to 3 are always present, with type 1 marked recommended; a fourth entry, type 4, is
     * added only when gmPayEnabled is set.
     */
    public static List<MMCPayOnLineParams> getDefaultList(Context context, boolean gmPayEnabled) {
        List<MMCPayOnLineParams> list = new ArrayList<MMCPayOnLineParams>();
        list.add(new MMCPayOnLineParams("1", context.getString(R.string.com_velviria_pay_mode_alipay), "1"));
        list.add(new MMCPayOnLineParams("2", context.getString(R.string.com_velviria_pay_mode_wechat), "0"));
        list.add(new MMCPayOnLineParams("3", context.getString(R.string.com_velviria_pay_mode_unionpay), "0"));
        if (gmPayEnabled) {
            list.add(new MMCPayOnLineParams("4", context.getString(R.string.com_velviria_pay_mode_gmpay), "0"));
        }
        return list;
    }
}
