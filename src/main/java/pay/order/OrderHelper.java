/*
 * Converts between the server's order JSON and plain field holders: ProductInfo parses one product
 * object, while PayRequest is built from PayIntentParams and serialised into the request body.
 * fromParams decides which of two request shapes is used, and toJson emits fields according to
 * whether orderId is filled in, so a request taken through both keeps the shape chosen first.
 */
package pay.order;

import android.content.Context;
import android.text.TextUtils;

import java.util.Locale;

import oms.mmc.pay.PayIntentParams;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 支付流程的订单帮助类
 *
 */
public class OrderHelper {
    // 服务端订单中品项的字段
    public static class ProductInfo {
        // 商品名称
        public String productName;
        // 商品内容
        public String productContent;
        // 商品个数
        public String productNum;
        // 商品的原价
        public String priceOriginal;
        // 商品的折扣价格
        public String priceDiscount;
        // 商品折扣的内容
        public String discountContent;
        // 购买商品的服务器ID
        public String serverId;

        /**
         * Returns null instead of throwing when the text is not JSON or lacks product_name,
         * product_content or price_original, which are read with getString; the other four fields
         * use optString and become empty strings when absent.
         */
        public static ProductInfo fromJson(String orderInfo) {
            ProductInfo productInfo = null;
            try {
                productInfo = new ProductInfo();
                JSONObject jsonObject = new JSONObject(orderInfo);

                productInfo.productName = jsonObject.getString("product_name");
                productInfo.productContent = jsonObject.getString("product_content");
                productInfo.productNum = jsonObject.optString("product_num");
                productInfo.priceOriginal = jsonObject.getString("price_original");
                productInfo.priceDiscount = jsonObject.optString("price_discount");
                productInfo.discountContent = jsonObject.optString("discount_content");
                productInfo.serverId = jsonObject.optString("server_id");

            } catch (Exception e) {
                e.printStackTrace();
                productInfo = null;
            }

            return productInfo;
        }
    }

    /**
     * 订单请求字段
     *
     */
    public static class PayRequest {
        // app_id
        public String appId;
        // server_ids
        public String[] serverIds;
        // prize_id
        public String prizeId;

        // order_id
        public String orderId;
        // pay_point
        public String payPoint;

        /**
         * Returns the JSON text, or null if anything inside the try throws, for example when
         * orderId is empty and serverIds is null.
         */
        public static String toJson(Context context, PayRequest request) {
            JSONObject jsonObject = new JSONObject();
            String params = null;

            try {
                jsonObject.put("app_id", request.appId);

                // 没有订单号，一定要有serverIds，prizeId字段参数
                if (!TextUtils.isEmpty(request.orderId)) {
                    jsonObject.put("order_id", request.orderId);
                    JSONArray payPointArray = new JSONArray();
                    // pay_point is sent as a one-element array even though the request holds a
                    // single value.
                    payPointArray.put(request.payPoint);
                    jsonObject.put("pay_point", payPointArray);

                } else {
                    JSONArray serverIdsArray = new JSONArray();
                    for (int i = 0; i < request.serverIds.length; i++) {
                        serverIdsArray.put(request.serverIds[i]);
                    }
                    jsonObject.put("server_ids", serverIdsArray);

                    if (!TextUtils.isEmpty(request.prizeId)) {
                        jsonObject.put("prize_id", request.prizeId);
                    }
                }

                jsonObject.put("terminal_type", "1");
                // Language is language and country joined by a hyphen, so a zh_CN locale yields
                // zh-CN, and a locale without a country yields a trailing hyphen such as en-.
                Locale locale = context.getResources().getConfiguration().locale;
                String language = locale.getLanguage() + "-" + locale.getCountry();
                jsonObject.put("language", language);

                params = jsonObject.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }

            return params;
        }

        public static PayRequest fromParams(PayIntentParams params) {
            PayRequest request = new PayRequest();
            request.appId = params.appId;

            // 有订单号且模式为1时，用订单号和pay_point，否则用server_ids和prize_id
            if (!TextUtils.isEmpty(params.orderId) && params.orderIdMode == 1) {
                request.orderId = params.orderId;
                request.payPoint = params.payPoint;
            } else {
                // serviceId becomes the only entry of serverIds; for example orderId A1 with
                // orderIdMode 0 lands here, so the order id is dropped and toJson then writes
                // server_ids.
                request.serverIds = new String[]{params.serviceId};
                request.prizeId = params.prize;
            }

            return request;
        }
    }

}
