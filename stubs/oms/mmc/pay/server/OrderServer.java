// Stand-in for the app maker's order server (pay.fortune.example, reached through PaySigner's URLs):
// a small HTTP server on 127.0.0.1 that keeps a product list and the orders it creates. Orders are
// created unpaid and nothing here pays them (the billing stand-ins answer unpaid); it never answers
// the free-order status, has no orders to restore, no coupons, and cannot verify Google purchases.
// start() points pay.fortune.example at it through HttpManager's host override; stop() undoes that.
package oms.mmc.pay.server;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.pay.TaisuiPayHelper;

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

        Order(String orderId, JSONObject content) {
            this.orderId = orderId;
            this.content = content;
        }
    }

    /** 商品（按服务ID） */
    public final Map<String, Product> products = Collections.synchronizedMap(new LinkedHashMap<String, Product>());
    /** 网页订单号对应的服务ID */
    public final Map<String, String> onlineOrders = Collections.synchronizedMap(new HashMap<String, String>());
    /** 创建的订单 */
    public final Map<String, Order> orders = Collections.synchronizedMap(new LinkedHashMap<String, Order>());
    /** 上传的本地订单 */
    public final List<JSONObject> uploaded = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** 收到的请求路径 */
    public final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private int nextId = 1;

    /** 启动并放入太岁点灯的计费点 */
    public static OrderServer start() throws IOException {
        OrderServer s = new OrderServer();
        for (int i = 0; i < TaisuiPayHelper.payItemIds.length; i++) {
            String name = "太岁点灯" + TaisuiPayHelper.dayCounts[i] + "天";
            s.products.put(TaisuiPayHelper.payItemIds[i], new Product(TaisuiPayHelper.payItemIds[i], name, name,
                    TaisuiPayHelper.defaultPrices[i]));
        }
        s.listen(HOST);
        return s;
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
            return ok(new JSONObject().put("md5", "").put("orders", new JSONArray()));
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
