/*
 * Talks to the order server over HTTP. It creates orders, pulls back a user's past orders, uploads
 * local orders, reports GM purchases and fetches prize lists. One shared instance holds the
 * application context and the prize and web-order extras: setOrderExtras stores them and
 * requestOrder merges them into the order body. requestOrder, sendGooglePayData and
 * requestFreeOrder answer through callbacks decided in onFinish; recoverOrderData and
 * validateOrders block on HttpManager.execute. Every reply goes through parseResponse, and only
 * code 1 counts as success.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.error.HttpError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.pay.util.PayLog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单服务器的客户端：创建订单、恢复订单、上传本地订单、GM购买数据与优惠礼包。
 * 服务器的回复为 {"code":1,"content":"..."}，code 为 1 表示成功。
 */
public class OrderManager {
    private static final String TAG = OrderManager.class.getSimpleName();

    private static OrderManager instance;

    /**
     * Uses the application context when one exists, so the process-wide instance does not keep an
     * Activity alive.
     */
    private final Context context;

    /** 下一次创建订单时附带的优惠礼包与网页订单 */
    private String prize;
    private String onlineOrderId;
    private int onlineOrderType;

    private OrderManager(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /**
     * The first caller's context is the one kept, and later calls ignore their argument;
     * synchronized stops two threads from creating two instances.
     */
    public static synchronized OrderManager getInstance(Context context) {
        if (instance == null) {
            instance = new OrderManager(context);
        }
        return instance;
    }

    /**
     * 生成订单请求的内容，MMCPayController 在支付回调时从中读取 productid、serverid、servicecontent
     */
    public static JSONObject buildOrderContent(String version, String productId, String serverId,
                                               String serviceContent, String channel, String payType,
                                               String appId, String deviceId, String country,
                                               String subject, String body, int payMode) {
        // Android's JSONObject.put removes the key when the value is null, so null arguments are
        // left out of the body rather than sent as null. A JSONException is logged, and the partly
        // filled object is still returned.
        JSONObject object = new JSONObject();
        try {
            object.put("version", version);
            object.put("productid", productId);
            object.put("serverid", serverId);
            object.put("servicecontent", serviceContent);
            object.put("channel", channel);
            object.put("paytype", payType);
            object.put("appid", appId);
            object.put("deviceid", deviceId);
            object.put("country", country);
            object.put("subject", subject);
            object.put("body", body);
            object.put("paymode", payMode);
        } catch (JSONException e) {
            PayLog.error(TAG, "buildOrderContent", e);
        }
        return object;
    }

    /**
     * The JSON is sent as a single form field named content; requestOrder passes a 7000 timeout
     * and 1 retry.
     */
    public static HttpRequest createPostRequest(String json, String url, int timeout, int retries) {
        return new HttpRequest.Builder(url)
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(timeout, retries, 1.0f)
                .addParam("content", json)
                .build();
    }

    /**
     * Never returns null. An empty or non-JSON body yields code 0, so isSuccess() is false; a
     * missing content or msg becomes null, and a missing code becomes 0. Example:
     * {"code":1,"content":"abc"} gives success with content "abc" and message null.
     */
    public static ResponseData parseResponse(String body) {
        ResponseData data = new ResponseData();
        if (TextUtils.isEmpty(body)) {
            return data;
        }
        try {
            JSONObject object = new JSONObject(body);
            data.code = object.optInt("code", 0);
            data.content = object.optString("content", null);
            data.message = object.optString("msg", null);
        } catch (JSONException e) {
            PayLog.error(TAG, "parseResponse: " + body, e);
        }
        return data;
    }

    public static ResponseData createEmptyResponse() {
        return new ResponseData();
    }

    /**
     * The extras are not cleared after an order is sent, so they apply to every later requestOrder
     * until this is called again.
     */
    public void setOrderExtras(String prize, String onlineOrderId, int onlineOrderType) {
        this.prize = prize;
        this.onlineOrderId = onlineOrderId;
        this.onlineOrderType = onlineOrderType;
    }

    /**
     * Leaves the body unchanged when neither a prize nor a web order ID is set, or when the body
     * is not a JSON object. Otherwise all three extras are added: a null prize or order ID drops
     * that key, while onlineordertype is always written, as 0 if it was never set.
     */
    private String addOrderExtras(String orderContent) {
        if (TextUtils.isEmpty(prize) && TextUtils.isEmpty(onlineOrderId)) {
            return orderContent;
        }
        try {
            JSONObject object = new JSONObject(orderContent);
            object.put("prizeid", prize);
            object.put("onlineorderid", onlineOrderId);
            object.put("onlineordertype", onlineOrderType);
            return object.toString();
        } catch (JSONException e) {
            return orderContent;
        }
    }

    /**
     * 向服务器创建订单。listener 收到 (订单回复内容, 状态)：0 需要重试，1 正常支付，2 免单
     */
    public void requestOrder(Activity activity, String orderContent, final MMCPayController.PayResultListener listener) {
        // The body is the caller's order content plus any stored extras. The outcome is decided in
        // onFinish, not onSuccess, so a transport error and a bad reply both end in the same
        // status 0 branch.
        HttpRequest request = createPostRequest(addOrderExtras(orderContent), PaySigner.getAddUrl(), 7000, 1);
        HttpManager.getInstance(context).sendRequest(request, new HttpCallback<String>() {
            // Starts as an empty response with code 0, so onFinish treats a request that never
            // reached onSuccess as a failure.
            ResponseData response = createEmptyResponse();

            @Override
            public void onSuccess(String result) {
                response = parseResponse(result);
            }

            @Override
            public void onError(HttpError error) {
                PayLog.error(TAG, "requestOrder: " + error);
            }

            @Override
            public void onFinish() {
                // A success code with empty content still counts as a failure here.
                if (!response.isSuccess() || TextUtils.isEmpty(response.getContent())) {
                    listener.onResult(null, 0);
                    return;
                }
                // status defaults to 1 when the content has no status field or is not JSON. In the
                // second case the raw content is still passed on, and
                // PayHelper.getOrderIdFromResult then uses it as the order ID. Example: content
                // {"orderid":"A1","status":2} reaches the listener with status 2, a free order.
                int status = 1;
                try {
                    status = new JSONObject(response.getContent()).optInt("status", 1);
                } catch (JSONException e) {
                    PayLog.error(TAG, "requestOrder status", e);
                }
                listener.onResult(response.getContent(), status);
            }
        }, activity);
    }

    /**
     * 从服务器取回该用户在此产品下的已购订单（在后台线程调用）；没有订单时列表为空，回复失败时返回 null
     */
    public DataContentData recoverOrderData(String orderId, String serverId, String user, String productId, String channel) {
        // Runs synchronously through HttpManager.execute, so it must be called off the main
        // thread.
        HttpRequest request = new HttpRequest.Builder(PaySigner.getRecoverUrl())
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(7000, 1, 1.0f)
                .addParam("appkey", PaySigner.getAppKey())
                .addParam("user", user)
                .addParam("productid", productId)
                .addParam("channel", channel)
                .build();
        ResponseData response = parseResponse(HttpManager.getInstance(context).execute(request, (Object) null));
        // A failed code or empty content gives null. A reply with zero orders is different: it
        // gives a DataContentData with an empty list.
        if (!response.isSuccess() || TextUtils.isEmpty(response.getContent())) {
            return null;
        }
        try {
            JSONObject object = new JSONObject(response.getContent());
            // getJSONArray throws when orders is missing, and the catch below turns that into
            // null. An order whose servicecontent does not parse is dropped instead of failing the
            // whole list.
            JSONArray orders = object.getJSONArray("orders");
            List<OrderContentData> list = new ArrayList<OrderContentData>();
            for (int i = 0; i < orders.length(); i++) {
                JSONObject order = orders.getJSONObject(i);
                MMCPayController.ServiceContent content = MMCPayController.ServiceContent.parse(order.optString("servicecontent"));
                if (content != null) {
                    list.add(new OrderContentData(order.optString("importtype"), order.optString("ordersn"), content));
                }
            }
            // productid falls back to the requested one, and a missing md5 becomes an empty string
            // through optString.
            return new DataContentData(object.optString("productid", productId), object.optString("md5"), list);
        } catch (JSONException e) {
            PayLog.error(TAG, "recoverOrderData", e);
            return null;
        }
    }

    /**
     * 把本地的订单上传到服务器（在后台线程调用）
     */
    public void validateOrders(String productId, String orderId, String serverId, String user, List<OrderInfo> orders) {
        // Each local order becomes one JSON object in an array sent as the content field; if a put
        // fails, the error is logged and the object is still added.
        JSONArray array = new JSONArray();
        for (OrderInfo info : orders) {
            JSONObject object = new JSONObject();
            try {
                object.put("orderid", info.orderId);
                object.put("user", info.user);
                object.put("productid", info.productId);
                object.put("serverid", info.serverId);
                // A null service content is sent as an empty string instead of being left out.
                object.put("servicecontent", info.serviceContent == null ? "" : info.serviceContent.toEncodedString());
            } catch (JSONException e) {
                PayLog.error(TAG, "validateOrders", e);
            }
            array.put(object);
        }
        HttpRequest request = new HttpRequest.Builder(PaySigner.getValidateUrl())
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(7000, 1, 1.0f)
                .addParam("productid", productId)
                .addParam("user", user)
                .addParam("content", array.toString())
                .build();
        // The reply is only logged; the method returns nothing and queues nothing, unlike
        // sendGooglePayData.
        ResponseData response = parseResponse(HttpManager.getInstance(context).execute(request, (Object) null));
        PayLog.info(TAG, "validateOrders success=" + response.isSuccess());
    }

    /**
     * 提交GM购买数据；服务器未确认时存入任务队列，联网后由 SaveOrderService 重发
     */
    public void sendGooglePayData(int responseCode, String purchaseData, String signature, String flag, final SaveCallback callback) {
        // A null signature or flag becomes an empty string, so those two keys always hold a string
        // in both the request and any stored task.
        final HashMap<String, String> params = new HashMap<String, String>();
        params.put("responsecode", String.valueOf(responseCode));
        params.put("purchasedata", purchaseData);
        params.put("signature", signature == null ? "" : signature);
        params.put("flag", flag == null ? "" : flag);
        HttpRequest request = new HttpRequest.Builder(PaySigner.getGoogleUrl())
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(7000, 1, 1.0f)
                .addParams(params)
                .build();
        // success stays false unless onSuccess ran with a code-1 reply, so a transport error also
        // leads to queueing.
        HttpManager.getInstance(context).sendRequest(request, new HttpCallback<String>() {
            boolean success;

            @Override
            public void onSuccess(String result) {
                success = parseResponse(result).isSuccess();
            }

            @Override
            public void onFinish() {
                if (!success) {
                    // The key comes from the purchase data alone, as "gm" followed by its hex
                    // hashCode, so resending the same purchase yields the same key. The same
                    // params map is stored, so a resend posts exactly these fields to the same GM
                    // URL.
                    String key = "gm" + Integer.toHexString(params.get("purchasedata").hashCode());
                    new OrderTaskQueue(context).saveOrderTask(new OrderTask(key, PaySigner.getGoogleUrl(), "post", params));
                }
                // The callback is optional and runs after any queueing; it gets false when the
                // task was queued.
                if (callback != null) {
                    callback.onResult(success);
                }
            }
        });
    }

    /**
     * 获取用户可用的优惠礼包（分页）；listener 收到 (礼包列表内容, 1 成功 / 0 失败)
     */
    public void requestFreeOrder(String appId, String userId, String productId, int page, String channel,
                                 String serverId, final MMCPayController.PayResultListener listener) {
        HttpRequest request = new HttpRequest.Builder(PaySigner.getPrizeUrl())
                .setMethod(HttpRequest.POST)
                .setRetryPolicy(7000, 1, 1.0f)
                .addParam("appid", appId)
                .addParam("userid", userId)
                .addParam("productid", productId)
                .addParam("page", page)
                .addParam("channel", channel)
                .addParam("serverid", serverId)
                .build();
        HttpManager.getInstance(context).sendRequest(request, new HttpCallback<String>() {
            ResponseData response = createEmptyResponse();

            @Override
            public void onSuccess(String result) {
                response = parseResponse(result);
            }

            @Override
            public void onFinish() {
                // Status 1 needs only code 1; the content may still be null, so listeners must
                // check it.
                if (response.isSuccess()) {
                    listener.onResult(response.getContent(), 1);
                } else {
                    listener.onResult(null, 0);
                }
            }
        });
    }

    public interface SaveCallback {
        void onResult(boolean success);
    }

    /**
     * The fields are package-private and set only by parseResponse; a fresh instance has code 0
     * and reads as a failure.
     */
    public static class ResponseData {
        int code;
        String content;
        String message;

        public boolean isSuccess() {
            return code == 1;
        }

        public String getContent() {
            return content;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * 恢复得到的订单数据
     */
    public static class OrderRecoverData {
        /**
         * In recoverOrderData results, the list holds only orders whose service content parsed,
         * and dataMd5 is "" when the reply had none.
         */
        private final String productId;
        private final String dataMd5;
        private final List<OrderContentData> orderContentDatas;

        public OrderRecoverData(String productId, String dataMd5, List<OrderContentData> orderContentDatas) {
            this.productId = productId;
            this.dataMd5 = dataMd5;
            this.orderContentDatas = orderContentDatas;
        }

        public String getProductId() {
            return productId;
        }

        public String getDataMd5() {
            return dataMd5;
        }

        public List<OrderContentData> getOrderContentDatas() {
            return orderContentDatas;
        }
    }

    /**
     * OrderRecoverData 的另一个名字（PaySyncManager 使用）
     */
    public static class DataContentData extends OrderRecoverData {
        /**
         * Adds nothing to OrderRecoverData; recoverOrderData returns this subtype.
         */
        public DataContentData(String productId, String dataMd5, List<OrderContentData> orderContentDatas) {
            super(productId, dataMd5, orderContentDatas);
        }
    }

    /**
     * One recovered order as recoverOrderData builds it; importType and orderSn are empty strings
     * when the reply lacks them.
     */
    public static class OrderContentData {
        private final String importType;
        private final String orderSn;
        private final MMCPayController.ServiceContent serviceContent;

        public OrderContentData(String importType, String orderSn, MMCPayController.ServiceContent serviceContent) {
            this.importType = importType;
            this.orderSn = orderSn;
            this.serviceContent = serviceContent;
        }

        public String getImportType() {
            return importType;
        }

        public String getOrderSn() {
            return orderSn;
        }

        public MMCPayController.ServiceContent getServiceContent() {
            return serviceContent;
        }
    }

    /**
     * One local order for validateOrders; serviceContent may be null.
     */
    public static class OrderInfo {
        final String orderId;
        final String user;
        final String productId;
        final String serverId;
        final MMCPayController.ServiceContent serviceContent;

        public OrderInfo(String orderId, String user, String productId, String serverId,
                         MMCPayController.ServiceContent serviceContent) {
            this.orderId = orderId;
            this.user = user;
            this.productId = productId;
            this.serverId = serverId;
            this.serviceContent = serviceContent;
        }
    }
}
