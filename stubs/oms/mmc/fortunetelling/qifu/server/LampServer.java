// Stand-in for the prayer-lamp server (lamp.example): a small HTTP server on 127.0.0.1 that keeps the
// lamp catalogue, the orders created and renewed through it and the wishes it is sent, and answers the
// app's list, list/user, create, renewals and update calls. start() points lamp.example at it through
// HttpManager's host override; stop() undoes that.
package oms.mmc.fortunetelling.qifu.server;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LampServer extends LoopbackServer {

    public static final String HOST = "lamp.example";

    /** 灯目录的版本与内容 ({lamp_id, name, profile, desc, effect, type, image, thumb, flag, sort, pays}) */
    public volatile String version = "1";
    public final List<JSONObject> catalogue = Collections.synchronizedList(new ArrayList<JSONObject>());
    /** 订单：list_id -> {list_id, order_id, lamp_id, user_id, device_id, create_time, begin_time, end_time(秒), inuse, god_name, wish_*} */
    public final Map<String, JSONObject> orders = Collections.synchronizedMap(new LinkedHashMap<String, JSONObject>());
    /** 收到的请求路径 (如 "/api/create")，按先后 */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
    /** 为 true 时所有请求回答 500 */
    public volatile boolean failAll;

    private int nextId = 1;

    public static LampServer start() throws IOException {
        LampServer s = new LampServer();
        s.listen(HOST);
        return s;
    }

    /** 加一盏目录中的灯，四档 30/90/180/365 天 */
    public JSONObject addLamp(String lampId, String name, int flag) {
        try {
            JSONArray pays = new JSONArray();
            int[] days = {30, 90, 180, 365};
            String[] prices = {"30", "88", "168", "328"};
            for (int i = 0; i < days.length; i++) {
                pays.put(new JSONObject().put("pay_id", "qfmd" + days[i]).put("price", prices[i]).put("explain", days[i]));
            }
            JSONObject lamp = new JSONObject().put("lamp_id", lampId).put("name", name).put("profile", name)
                    .put("desc", name).put("effect", name).put("type", 1).put("image", "").put("thumb", "")
                    .put("flag", flag).put("sort", catalogue.size() + 1).put("pays", pays);
            catalogue.add(lamp);
            return lamp;
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String prefix = "/" + HOST;
        if (path.startsWith(prefix)) {
            path = path.substring(prefix.length());
        }
        calls.add(path);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(exchange.getRequestBody())));
        int code = 200;
        String body;
        try {
            if (failAll) {
                code = 500;
                body = "{\"status\":\"0\"}";
            } else if (path.equals("/api/list")) {
                body = list();
            } else if (path.equals("/api/list/user")) {
                body = userLamps(params);
            } else if (path.equals("/api/create")) {
                body = create(params);
            } else if (path.equals("/api/renewals")) {
                body = renew(params);
            } else if (path.equals("/api/update")) {
                body = update(params);
            } else {
                code = 404;
                body = "{\"status\":\"0\"}";
            }
        } catch (JSONException e) {
            code = 500;
            body = "{\"status\":\"0\"}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    private String list() throws JSONException {
        JSONArray content = new JSONArray();
        synchronized (catalogue) {
            for (JSONObject lamp : catalogue) {
                content.put(lamp);
            }
        }
        return new JSONObject().put("status", "1").put("version", version).put("content", content).toString();
    }

    private String userLamps(Map<String, String> p) throws JSONException {
        JSONArray content = new JSONArray();
        String deviceId = p.get("device_id");
        synchronized (orders) {
            for (JSONObject order : orders.values()) {
                if (deviceId == null || deviceId.equals(order.optString("device_id"))) {
                    content.put(order);
                }
            }
        }
        return new JSONObject().put("status", "1").put("content", content).toString();
    }

    /** 新灯：list_id 沿用平台订单号；同一订单号再次提交时返回已有的灯 */
    private synchronized String create(Map<String, String> p) throws JSONException {
        String orderId = p.get("order_id");
        String listId = orderId == null || orderId.length() == 0 ? "L" + (nextId++) : orderId;
        JSONObject order = orders.get(listId);
        if (order == null) {
            long now = System.currentTimeMillis() / 1000L;
            long seconds = parseLong(p.get("renewal_time"));
            order = new JSONObject().put("list_id", listId).put("order_id", orderId).put("lamp_id", p.get("lamp_id"))
                    .put("user_id", p.get("user_id")).put("device_id", p.get("device_id"))
                    .put("create_time", now).put("begin_time", now).put("end_time", now + seconds)
                    .put("inuse", "0").put("god_name", "");
            orders.put(listId, order);
        }
        return new JSONObject().put("status", "1").put("list_id", listId).put("content", order).toString();
    }

    /** 续灯：未过期的从原到期时间续，已过期的从现在续 */
    private synchronized String renew(Map<String, String> p) throws JSONException {
        String listId = p.get("list_id");
        JSONObject order = listId == null ? null : orders.get(listId);
        if (order == null) {
            return new JSONObject().put("status", "0").put("list_id", listId).toString();
        }
        long now = System.currentTimeMillis() / 1000L;
        long end = Math.max(order.optLong("end_time"), now);
        order.put("end_time", end + parseLong(p.get("renewal_time")));
        order.put("renewal_order_id", p.get("order_id"));
        return new JSONObject().put("status", "1").put("list_id", listId).put("content", order).toString();
    }

    /** 愿望：保存在订单上 */
    private synchronized String update(Map<String, String> p) throws JSONException {
        String listId = p.get("list_id");
        JSONObject order = listId == null ? null : orders.get(listId);
        if (order == null) {
            return new JSONObject().put("status", 0).toString();
        }
        String[] keys = {"wish_name", "wish_bless", "wish_content", "wish_sex", "wish_birthday", "wish_address"};
        for (String key : keys) {
            if (p.containsKey(key)) {
                order.put(key, p.get(key));
            }
        }
        if (p.containsKey("wish_islunar")) {
            order.put("wish_islunar", "1".equals(p.get("wish_islunar")));
        }
        return new JSONObject().put("status", 1).put("content", order).toString();
    }

    private static long parseLong(String s) {
        try {
            return s == null ? 0L : Long.parseLong(s.trim());
        } catch (NumberFormatException e) {
            return 0L;
        }
    }

}
