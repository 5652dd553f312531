// Stand-in for the lingfu servers (api.buynum.example: how many people requested a fu; api.order.example: the fu
// order endpoint, where a burnt fu's orders are deleted): a small HTTP server on 127.0.0.1 that works on the
// order server's orders (one store, OrderServer.orders): it counts the paid 请符 orders of a fu by its name and
// deletes a burnt fu's orders there. start() points both hosts at it through HttpManager's host override; stop()
// undoes that.
package oms.mmc.fu.core.server;

import com.sun.net.httpserver.HttpExchange;
import com.velviria.base.http.server.LoopbackServer;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.module.order.PaymentOrderInfo;
import oms.mmc.fu.core.module.order.PaymentParams;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.util.ContextHolder;

public class FuServer extends LoopbackServer {

    public static final String BUY_NUM_HOST = "api.buynum.example";
    public static final String ORDER_HOST = "api.order.example";

    /** 订单：订单服务器的那一份 */
    public final Map<String, OrderServer.Order> orders = OrderServer.orders;
    /** 收到的请求路径，按先后 */
    public final List<String> calls = Collections.synchronizedList(new ArrayList<String>());

    public static FuServer start() throws IOException {
        FuServer s = new FuServer();
        s.listen(BUY_NUM_HOST, ORDER_HOST);
        return s;
    }

    /** 放入别人的一个已付灵符订单 (action: 1 请符, 2 开光, 3 加持) */
    public void addOrder(String orderId, String fuName, int action) throws JSONException {
        OrderServer.Order order = new OrderServer.Order(orderId, new JSONObject().put("serverid", serverId(fuName, action)));
        order.paid = true;
        orders.put(orderId, order);
    }

    /** 符名与动作的服务ID，按应用的符名表与 PaymentOrderInfo */
    private static String serverId(String fuName, int action) {
        Resources res = ContextHolder.getContext().getResources();
        for (int type = 1; type <= ArrayResourceIds.FU_NAME_ARRAYS.length; type++) {
            String[] names = res.getStringArray(ArrayResourceIds.FU_NAME_ARRAYS[type - 1]);
            for (int id = 0; id < names.length; id++) {
                if (names[id].equals(fuName)) {
                    return PaymentOrderInfo.getResourceKey(type, id, PaymentParams.PayType.valueOf(action));
                }
            }
        }
        return null;
    }

    @Override
    protected void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        calls.add(path);
        Map<String, String> params = parse(exchange.getRequestURI().getRawQuery());
        params.putAll(parse(readBody(exchange.getRequestBody())));
        int code = 200;
        String body;
        try {
            if (path.equals("/" + BUY_NUM_HOST + "/api/v1/getBuyNum")) {
                String serverId = serverId(decode(params.get("amulet_name")), 1);
                int n = 0;
                synchronized (orders) {
                    for (OrderServer.Order order : orders.values()) {
                        n += order.paid && order.content.optString("serverid").equals(serverId) ? 1 : 0;
                    }
                }
                body = new JSONObject().put("status", 1).put("buy_num", n).toString();
            } else if (path.equals("/" + ORDER_HOST + "/api/v1/fuorder")) {
                JSONObject request = new JSONObject(decode(params.get("content")));
                if (request.optInt("type") == 2) {
                    JSONArray ids = request.getJSONArray("order_array");
                    code = deleteOrders(ids) ? 200 : 404;
                    body = new JSONObject().put("status", code == 200 ? 1 : 0).toString();
                } else {
                    code = 400;
                    body = "{\"status\":0}";
                }
            } else {
                code = 404;
                body = "{\"status\":0}";
            }
        } catch (JSONException | IllegalArgumentException | NullPointerException e) {
            code = 400;
            body = "{\"status\":0}";
        }
        byte[] bytes = body.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        OutputStream os = exchange.getResponseBody();
        os.write(bytes);
        os.close();
    }

    /** 全部订单都持有时才删除 */
    private boolean deleteOrders(JSONArray ids) throws JSONException {
        synchronized (orders) {
            for (int i = 0; i < ids.length(); i++) {
                if (!orders.containsKey(ids.getString(i))) {
                    return false;
                }
            }
            for (int i = 0; i < ids.length(); i++) {
                orders.remove(ids.getString(i));
            }
        }
        return true;
    }

    /** 请求内容是 UTF-8 文本的 Base64 */
    private static String decode(String text) throws IOException {
        return text == null ? null : new String(Base64.getDecoder().decode(text), "UTF-8");
    }

}
