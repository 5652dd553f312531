// Stand-in for the app maker's order server (pay.fortune.example, reached through PaySigner's URLs):
// a small HTTP server on 127.0.0.1 that keeps a product list (the app's own pay ids and prices) and the
// orders it creates. Orders are created unpaid; one becomes paid only when a billing stand-in completes
// its payment (after a test's own setPaid), as the payment provider's server tells this one. Restore
// answers the paid orders of the asking user and product. The orders are one store with FuServer's. It
// never answers the free-order status, has no coupons, and cannot verify Google purchases.
// start() points pay.fortune.example at it through HttpManager's host override; stop() undoes that.
package oms.mmc.pay.server;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import android.content.Context;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.codec.ByteCodec;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.component.LampPayManager;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.module.order.PaymentOrderInfo;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.fu.core.module.price.DefaultPriceCalculator;
import oms.mmc.pay.TaisuiPayHelper;
import oms.mmc.util.ContextHolder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderServer extends LoopbackServer {

    public static final String HOST = "pay.fortune.example";

    public static class Product {
        public final String serverId, name, content;
        public final float price;

        public Product(String serverId, String name, String content, float price) {
            this.serverId = serverId;
            this.name = name;
            this.content = content;
            this.price = price;
        }
    }

    public static class Order {
        public final String orderId;
        public final JSONObject content;
        public volatile boolean paid;

        public Order(String orderId, JSONObject content) {
            this.orderId = orderId;
            this.content = content;
        }
    }

    /** 商品（按服务ID） */
    public final Map<String, Product> products = Collections.synchronizedMap(new LinkedHashMap<String, Product>());
    /** 网页订单号对应的服务ID */
    public final Map<String, String> onlineOrders = Collections.synchronizedMap(new HashMap<String, String>());
    /** 创建的订单（与 FuServer 同一份，每次 start 清空） */
    public static final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** 上传的本地订单 */
    public final List<JSONObject> uploaded = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** 收到的请求路径 */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private int nextId = 1;

    /** 启动并放入应用的计费点：太岁点灯、祈福明灯、灵符的请符/开光/加持 */
    public static OrderServer start() throws IOException {
        OrderServer s = new OrderServer();
        orders.clear();
        for (int i = 0; i < TaisuiPayHelper.payItemIds.length; i++) {
            s.add(TaisuiPayHelper.payItemIds[i], "太岁点灯" + TaisuiPayHelper.dayCounts[i] + "天",
                    TaisuiPayHelper.defaultPrices[i]);
        }
        Context context = ContextHolder.getContext();
        String[] days = context.getResources().getStringArray(R.array.qingdeng_buy_days);
        for (int i = 0; i < LampPayManager.productIds.length; i++) {
            s.add(LampPayManager.productIds[i], "祈福明灯" + days[i], LampPayManager.prices[i]);
        }
        for (int type = 1; type <= ArrayResourceIds.FU_NAME_ARRAYS.length; type++) {
            int count = context.getResources().getStringArray(ArrayResourceIds.FU_NAME_ARRAYS[type - 1]).length;
            for (int id = 0; id < count; id++) {
                for (PaymentParams.PayType payType : PaymentParams.PayType.values()) {
                    s.add(PaymentOrderInfo.getResourceKey(type, id, payType), PaymentOrderInfo.getOrderTexts(context, type, id,
                            payType)[0], new DefaultPriceCalculator().getPrice(type, id, payType));
                }
            }
        }
        s.listen(HOST);
        return s;
    }

    private void add(String serverId, String name, float price) {
        products.put(serverId, new Product(serverId, name, name, price));
    }

    /** 支付方的服务器通知该订单已付（计费替身完成一次支付时） */
    public static void paid(String orderId) {
        Order order = orders.get(orderId);
        if (order != null) {
            order.paid = true;
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/" + HOST;
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        requests.add(path);
        Map<String, String> params = parse(readBody(exchange.getRequestBody()));
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            params.putAll(parse(query));
        }
        String reply;
        try {
            reply = answer(path, params);
        } catch (JSONException e) {
            reply = fail("bad request: " + e.getMessage());
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream os = exchange.getResponseBody();
        os.write(body);
        os.close();
    }

    private String answer(String path, Map<String, String> params) throws JSONException {
        if ("/order/product".equals(path)) {
            JSONObject request = new JSONObject(params.get("content"));
            JSONArray ids = request.optJSONArray("server_ids");
            return productReply(ids == null ? null : ids.optString(0), request.optString("prize_id", null));
        }
        if ("/order/online".equals(path)) {
            JSONObject request = new JSONObject(params.get("content"));
            return productReply(onlineOrders.get(request.optString("order_id")), null);
        }
        if ("/order/add".equals(path)) {
            JSONObject content = new JSONObject(params.get("content"));
            Product product = products.get(content.optString("serverid"));
            String orderId;
            synchronized (this) {
                orderId = "mmc" + System.currentTimeMillis() + (nextId++);
            }
            orders.put(orderId, new Order(orderId, content));
            JSONObject reply = new JSONObject();
            reply.put("orderid", orderId);
            reply.put("status", 1);
            reply.put("price", product == null ? 0 : product.price);
            return ok(reply);
        }
        if ("/order/check".equals(path)) {
            Order order = orders.get(params.get("ordersn"));
            if (order == null) {
                return fail("no such order");
            }
            return order.paid ? ok(new JSONObject().put("orderid", order.orderId)) : fail("unpaid");
        }
        if ("/order/recover".equals(path)) {
            String productId = params.get("productid");
            String importType = AppConfig.appCode.equals(productId) ? "baitaisui"
                    : ArrayResourceIds.Product.ID.equals(productId) ? "dadefuyun" : "online";
            JSONArray list = new JSONArray();
            synchronized (orders) {
                for (Order order : orders.values()) {
                    if (order.paid && productId.equals(order.content.optString("productid"))
                            && params.get("user").equals(order.content.optString("deviceid"))) {
                        list.put(new JSONObject().put("importtype", importType).put("ordersn", order.orderId)
                                .put("servicecontent", order.content.optString("servicecontent")));
                    }
                }
            }
            return ok(new JSONObject().put("md5", ByteCodec.toFingerprint(list.toString())).put("orders", list));
        }
        if ("/order/validate".equals(path)) {
            JSONArray array = new JSONArray(params.get("content"));
            for (int i = 0; i < array.length(); i++) {
                uploaded.add(array.getJSONObject(i));
            }
            return ok(new JSONObject().put("count", array.length()));
        }
        if ("/order/prize".equals(path)) {
            int page = Integer.parseInt(params.containsKey("page") ? params.get("page") : "1");
            return ok(new JSONObject().put("current_page", page).put("total_page", 0).put("lists", new JSONArray()));
        }
        if ("/order/google".equals(path)) {
            return fail("purchase not verified");
        }
        return fail("unknown path " + path);
    }

    private String productReply(String serverId, String prizeId) throws JSONException {
        Product product = serverId == null ? null : products.get(serverId);
        if (product == null) {
            return fail("no product " + serverId);
        }
        JSONObject reply = new JSONObject();
        reply.put("product_name", product.name);
        reply.put("product_content", product.content);
        reply.put("product_num", "1");
        reply.put("price_original", String.format(java.util.Locale.US, "%.2f", product.price));
        reply.put("server_id", product.serverId);
        return ok(reply);
    }

    private static String ok(JSONObject content) throws JSONException {
        return new JSONObject().put("code", 1).put("content", content.toString()).toString();
    }

    private static String fail(String message) {
        try {
            return new JSONObject().put("code", 0).put("msg", message).toString();
        } catch (JSONException e) {
            return "{\"code\":0}";
        }
    }

}
