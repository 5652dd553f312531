/*
 * Builds display objects for lingfu charms from this app's locally stored order records, and
 * updates or deletes those records. findLingFus reads the rows returned by queryOrders and keeps
 * those whose flags match a query charm's type and id. It folds every row with the same fu id into
 * one LingFu, combining status bits, first-action times and the latest time. updateOrderLabel and
 * deleteOrder pick rows by type, id and fu id. deleteOrder removes local rows only after the
 * server confirms the deletion through sendDeleteOrders and postOrderRequest.
 */
package oms.mmc.fu.core.module.order;

import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpResponse;
import com.velviria.base.http.error.HttpError;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.encode.ContentEncoder;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.bean.UserLabel;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.PaySigner;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 灵符订单工具类,根据数据库查询结果封装灵符对象
 */
public class LingFuOrderUtil {

    /** 所有订单的查询  */
    public static List<OrderMap> queryOrders(Context context) {
        // Rows are scoped by the app_id string resource, so every lookup in this class sees only
        // this app's orders.
        String appId = context.getString(R.string.app_id);
        List<OrderMap> result = OrderDao.queryOrders(context, appId);
        return result;
    }

    /*从订单查询结果中封装灵符对象*/
    public static List<LingFu> findLingFus(final Context context, final LingFu lingFuQuery, final List<OrderMap> orderMaps) {
        // Each OrderEntry holds the merged LingFu for one distinct fu id. The list keeps the order
        // in which each fu id first appears, and that order carries through to the returned list.
        List<OrderEntry> orderEntries = new ArrayList<OrderEntry>();
        for (OrderMap map : orderMaps) {
            final int flags = map.getInt("OrderMap_key_order_flags");
            final String fuId = map.getString("OrderMap_key_order_fuid");
            final String label = map.getString("OrderMap_key_order_label");
            final int jiachiNumber = map.getInt("jiachiNumber");
            final long firstJiachiTime = map.getLong("firstJiachiTime");
            final long firstQingFu = map.getLong("firstQingFu");
            final long firstKaiGuang = map.getLong("firstKaiGuang");
            long orderTime = map.getLong("lastTime");
            final LingFu lingFu = new LingFu();
            lingFu.setFlags(flags);/*设置订单总状态*/
            lingFu.setFuId(fuId);
            lingFu.jiachiNumber = jiachiNumber;
            lingFu.firstJiachiTime = firstJiachiTime;
            lingFu.firstBuyTime = firstQingFu;
            lingFu.firstKaiGuangTime = firstKaiGuang;
            lingFu.lastTime = orderTime;
            /*寻找是否存在订单*/
            if (lingFuQuery.getType() == lingFu.getType() && lingFuQuery.getId() == lingFu.getId()) {
                boolean exist = false;
                // A linear scan keyed on fuId makes later rows for an already seen fu update the
                // existing entry instead of adding a duplicate.
                for (OrderEntry entry : orderEntries) {/*判断列表中是否已有该符*/
                    if (fuId.equals(entry.fuId)) {
                        exist = true;
                        if (lingFu.isQingfu()) {/*将灵符置为请符*/
                            entry.lingFu.setQingfu();
                        }
                        if (lingFu.isKaiguang()) {/*将灵符置为开光*/
                            entry.lingFu.setKaiguang();
                        }
                        if (lingFu.isJiachi()) {/*将灵符置为加持*/
                            entry.lingFu.setJiachi();
                        }
                        // Only one of the jiachi, kaiguang and qingfu branches runs, with jiachi
                        // taking priority. A count of 0 becomes 1; otherwise the row's count
                        // replaces the entry's. Example: entry from a qingfu row (count 0), then a
                        // jiachi row with count 3 gives the entry count 1, not 3.
                        if (lingFu.isJiachi()) {
                            if (entry.lingFu.jiachiNumber == 0) {
                                entry.lingFu.jiachiNumber = 1;
                            } else {
                                final int zleft = lingFu.jiachiNumber;
                                entry.lingFu.jiachiNumber = zleft;
                            }
                            // A first time already set on the entry is never overwritten. If
                            // unset, the row's own first time is used, or failing that the row's
                            // lastTime. Example: qingfu row at lastTime 100, then jiachi row with
                            // firstJiachiTime 0 at lastTime 200, gives firstBuyTime 100 and
                            // firstJiachiTime 200.
                            final long jthunumber = entry.lingFu.firstJiachiTime;
                            if (jthunumber == 0) {
                                final long zjthu = lingFu.firstJiachiTime;
                                if (zjthu == 0) {
                                    entry.lingFu.firstJiachiTime = lingFu.lastTime;
                                } else {
                                    entry.lingFu.firstJiachiTime = zjthu;
                                }
                            }
                        } else if (lingFu.isKaiguang()) {
                            final long kaiguangtime = entry.lingFu.firstKaiGuangTime;
                            if (kaiguangtime == 0) {
                                final long zkaiguang = lingFu.firstKaiGuangTime;
                                if (zkaiguang == 0) {
                                    entry.lingFu.firstKaiGuangTime = lingFu.lastTime;
                                } else {
                                    entry.lingFu.firstKaiGuangTime = zkaiguang;
                                }
                            }
                        } else if (lingFu.isQingfu()) {
                            final long qingfutime = entry.lingFu.firstBuyTime;
                            if (qingfutime == 0) {
                                final long zqingfu = lingFu.firstBuyTime;
                                if (zqingfu == 0) {
                                    entry.lingFu.firstBuyTime = lingFu.lastTime;
                                } else {
                                    entry.lingFu.firstBuyTime = zqingfu;
                                }
                            }
                        }
                        // The entry keeps the largest lastTime seen among its rows, so the merged
                        // charm reflects its most recent order.
                        if (lingFu.lastTime > entry.lingFu.lastTime) {
                            final long zlastTime = lingFu.lastTime;
                            if (zlastTime == 0) {
                                entry.lingFu.lastTime = map.getCreateTime();
                            } else {
                                entry.lingFu.lastTime = zlastTime;
                            }
                        }
                        // Stops the scan after the matching entry, since fu ids in the list are
                        // unique.
                        break;
                    }
                }
                // 灵符不存在
                if (!exist) {
                    // 加入到列表中
                    final OrderEntry entry = new OrderEntry();
                    final Resources res = context.getResources();
                    // The type decoded from the flags is treated as 1-based, picking the string
                    // array at index type-1. The id indexes into that array, so a type or id
                    // outside the resource ranges throws.
                    final String[] names = res.getStringArray(ArrayResourceIds.FuStringArrays.TYPE_ARRAYS[LingFu.getType(flags) - 1]);
                    lingFu.fuName = names[LingFu.getId(flags)];
                    /*generate fu time*/
                    if (lingFu.lastTime == 0) {
                        // Rows with no stored lastTime fall back to the record's creation time.
                        // The first-time fallbacks below then use this value.
                        lingFu.lastTime = map.getCreateTime();
                    }
                    entry.lingFu = lingFu;
                    entry.fuId = fuId;
                    // Here entry.lingFu is the same object as lingFu, so each first-time check
                    // reads and writes one field. A zero first time simply becomes lastTime.
                    if (entry.lingFu.isJiachi()) {
                        if (entry.lingFu.jiachiNumber == 0) {
                            entry.lingFu.jiachiNumber = 1;
                        } else {
                            final int zlet = lingFu.jiachiNumber;
                            entry.lingFu.jiachiNumber = zlet;
                        }
                        final long jthunumber = entry.lingFu.firstJiachiTime;
                        if (jthunumber == 0) {
                            final long firsttime = lingFu.firstJiachiTime;
                            if (firsttime == 0) {
                                entry.lingFu.firstJiachiTime = lingFu.lastTime;
                            } else {
                                entry.lingFu.firstJiachiTime = firsttime;
                            }
                        }
                    } else if (entry.lingFu.isKaiguang()) {
                        final long kaiguangtime = entry.lingFu.firstKaiGuangTime;
                        if (kaiguangtime == 0) {
                            final long zkaiguang = lingFu.firstKaiGuangTime;
                            if (zkaiguang == 0) {
                                entry.lingFu.firstKaiGuangTime = lingFu.lastTime;
                            } else {
                                entry.lingFu.firstKaiGuangTime = zkaiguang;
                            }
                        }
                    } else if (entry.lingFu.isQingfu()) {
                        final long qingfutime = entry.lingFu.firstBuyTime;
                        if (qingfutime == 0) {
                            final long zqingfu = lingFu.firstBuyTime;
                            if (zqingfu == 0) {
                                entry.lingFu.firstBuyTime = lingFu.lastTime;
                            } else {
                                entry.lingFu.firstBuyTime = zqingfu;
                            }
                        }
                    }
                    try {
                        // Only the row that creates the entry supplies the user label; labels on
                        // rows merged later are ignored. Malformed JSON is logged and leaves the
                        // label unset.
                        if (!TextUtils.isEmpty(label)) {
                            final UserLabel userLb = UserLabel.toUserLabel(new JSONObject(label));
                            entry.lingFu.userLabel = userLb;
                        }
                    } catch (final JSONException e) {
                        LogUtil.e("[findLingFus] json to userlabel err." + e.getMessage());
                    }
                    orderEntries.add(entry);
                }
            }
        }
        // Drops the fu ids and returns only the merged charms, one per distinct fu id.
        return toLingFus(orderEntries);
    }

    /**
     * Unwraps the entries in list order.
     */
    private static List<LingFu> toLingFus(final List<OrderEntry> orderEntrys) {
        final List<LingFu> lingfulist = new ArrayList<LingFu>();
        for (final OrderEntry entry : orderEntrys) {
            lingfulist.add(entry.lingFu);
        }
        return lingfulist;
    }

    /**
     * deleteOrder reports through these. Success follows server and local deletion, failure
     * follows an HTTP error, and legacy means a matched order lacks a server order id.
     */
    public interface DeleteOrderListener {
        public void onDeleteFailed();
        public void onDeleteSuccess();
        public void onLegacyOrder();
    }

    /**
     * Pairs a merged charm with the fu id used as its deduplication key while findLingFus runs.
     */
    private static class OrderEntry {
        public LingFu lingFu;
        public String fuId;
    }

    /**
     * Sends the encoded content with its signature and the app key as form parameters to the order
     * URL. The response or error goes to the given callback.
     */
    private static void postOrderRequest(final Context context, String content, String sign, HttpCallback<String> callback) {
        final HttpRequest.Builder builder = new HttpRequest.Builder(ArrayResourceIds.Urls.ORDER_URL);
        builder.setMethod(1);
        builder.setContentType("application/x-www-form-urlencoded; charset=UTF-8");
        builder.addParam("content", content);
        builder.addParam("sign", sign);
        builder.addParam("appkey", PaySigner.getAppKey());
        final HttpManager httpManager = HttpManager.getInstance(context);
        httpManager.execute(builder.build(), callback);
    }

    /**
     * Persistence is delegated entirely to OrderDao.
     */
    public static void saveOrders(Context context, List<OrderMap> orderMaps) {
        OrderDao.saveOrders(context, orderMaps);
    }

    private static void sendDeleteOrders(final Context context, final List<OrderMap> delOrderMap, final OrderDeleteCallback<String> callback) {
        final ArrayList<String> orderIds = new ArrayList<String>();
        // Any order with an empty id stops the whole batch: onNoServerId is called and nothing is
        // sent. An empty list passes through and still produces a request with an empty
        // order_array.
        for (int i = 0; i < delOrderMap.size(); i++) {
            String orderId = delOrderMap.get(i).getString("OrderMap_key_order_orderid", ""); /*订单id*/
            if (orderId == "" || TextUtils.isEmpty(orderId)) {
                callback.onNoServerId();
                return;/*不做删除处理*/
            } else {
                orderIds.add(orderId);
            }
        }
        try {
            // The payload is {"order_array": [ids], "type": 2}, serialized before encoding.
            final JSONObject jobjecr = new JSONObject();
            final JSONArray ordeArray = new JSONArray();
            for (int i = 0; i < orderIds.size(); i++) {
                ordeArray.put(i, orderIds.get(i));
            }
            jobjecr.put("order_array", ordeArray);
            jobjecr.put("type", 2);
            // The signature is computed over the encoded content, not the raw JSON, so both travel
            // together to the server.
            final String content = ContentEncoder.encode(jobjecr.toString());
            final String sign = PaySigner.sign(content);
            LogUtil.d("[delete order][makeDateToDeleteOrderToServer][组装删除服务器订单信息为]"
                    + jobjecr.toString());
            postOrderRequest(context, content, sign, callback);
        } catch (final JSONException e) {
            // On a JSON failure only a warning is logged. No callback method runs, so the caller's
            // listener is never notified.
            LogUtil.warn("[delete order][makeDateToDeleteOrderToServer][组装删除服务器订单信息失败：]"
                    + e.getMessage());
        }
    }

    public static void updateOrderLabel(Context context, LingFu lingFu, String fuId) {
        LogUtil.d("[updateOrder] fuId= " + fuId + ", fu=>>\n" + lingFu);

        // One LingFu is reused and reset for each row, serving only to decode the row's flags into
        // a type and id.
        LingFu findLf = null;/*将订单查询结果转化成灵符*/
        List<OrderMap> updateOrderMaps = new ArrayList<OrderMap>();
        for (OrderMap orderMap : queryOrders(context)) {
            if (findLf == null) {
                findLf = new LingFu();
            }
            findLf.reset();
            final int flags = orderMap.getInt("OrderMap_key_order_flags");
            findLf.setFlags(flags);//相应标记
            final String tfuId = orderMap.getString("OrderMap_key_order_fuid");//符id
            // A row matches only when type, id and fu id all agree, so other charms of the same
            // kind keep their labels.
            if (findLf.getType() == lingFu.getType() && findLf.getId() == lingFu.getId() && tfuId.equals(fuId)) {
                updateOrderMaps.add(orderMap);/*依据参数添加符合条件的订单*/
            }
        }
        for (OrderMap map : updateOrderMaps) {
            // Every matching row gets the same label JSON, so lingFu.userLabel must be set. Each
            // row is then rewritten in full through updateOrderRecord.
            map.putString("OrderMap_key_order_label", lingFu.userLabel.toJson().toString());
            updateOrderRecord(context, map);
        }
    }

    public static void deleteOrder(final Context context, final LingFu lingFuQuery, final String fuId, final DeleteOrderListener listener) {
        LogUtil.d("[deleteOrder] fuId= " + fuId + ", fu=>>\n" + lingFuQuery);
        // Rows are selected with the same type, id and fu id test as updateOrderLabel.
        LingFu findLf = null;/*将订单查询结果转化成灵符*/
        List<OrderMap> deleteOrderMaps = new ArrayList<OrderMap>();
        for (OrderMap orderMap : queryOrders(context)) {
            if (findLf == null) {
                findLf = new LingFu();
            }
            findLf.reset();
            final int flags = orderMap.getInt("OrderMap_key_order_flags");
            findLf.setFlags(flags);
            final String tfuId = orderMap.getString("OrderMap_key_order_fuid");//符id
            if (findLf.getType() == lingFuQuery.getType() && findLf.getId() == lingFuQuery.getId() && tfuId.equals(fuId)) {
                deleteOrderMaps.add(orderMap);
            }
        }
        final List<OrderMap> delOrderMap = deleteOrderMaps;
        final List<OrderMap> serverOrderList = new ArrayList<OrderMap>();
        // Rows whose order id is "0" are left out of the server request and only logged. They stay
        // in delOrderMap, so they are still deleted locally once the server call succeeds.
        for (OrderMap orderMap : deleteOrderMaps) {
            String id = orderMap.getString("OrderMap_key_order_orderid");/*订单id*/
            if (id.equals("0")) {
                LogUtil.d("[delete order]" + orderMap.toString());
            } else {
                serverOrderList.add(orderMap);
            }
        }
        /*send delete orders to server*/
        sendDeleteOrders(context, serverOrderList, new OrderDeleteCallback<String>() {

            @Override
            public void onSuccess(final String pResult) {
                // Local rows are removed only here, after the server reports success, so a failed
                // or legacy outcome leaves the local data unchanged.
                deleteLocalOrders(context, delOrderMap);/*同步删除本地订单*/
                LogUtil.d("[delete order][服务器删除的订单列表]" + serverOrderList.toString());
                LogUtil.d("[delete order][本地删除的订单列表]" + delOrderMap.toString());
                listener.onDeleteSuccess();
            }

            @Override
            public void onResponse(HttpResponse pEx) {
            }

            @Override
            public void onError(HttpError pErr) {
                // No local rows are touched on an HTTP error.
                LogUtil.d("[delete order][删除服务器订单失败]");
                listener.onDeleteFailed();
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onNoServerId() {
                // Reached when a matched order has an empty server id, before any request is sent.
                LogUtil.d("[delete order][订单存在旧订单（没有服务器订单ID）]");
                listener.onLegacyOrder();
            }
        });

    }

    /* 用订单的全部值更新数据库记录 */
    public static void updateOrderRecord(Context context, OrderMap orderMap) {
        System.out.println(orderMap.getOrderId());
        // Rebuilds the full column values from the map, keeping its creation time and stamping the
        // current time, then updates the row whose order_id matches.
        final OrderDao orderDao = OrderDao.getInstance(context);
        orderDao.update(OrderDao.ORDER_URI,
                OrderDao.buildValues(orderMap.getOrderId(), orderMap, orderMap.getFingerPrint(), orderMap.getAppId(), orderMap.getCreateTime(),
                        System.currentTimeMillis()), "order_id = ?", new String[] {orderMap.getOrderId()});
    }

    private static void deleteLocalOrders(Context context, List<OrderMap> list) {
        // Issues one delete per order, matched by order_id.
        for (int i = 0; i < list.size(); i++) {
            final OrderDao orderDao = OrderDao.getInstance(context);
            orderDao.delete(OrderDao.ORDER_URI, "order_id = ?", new String[] {list.get(i).getOrderId()});
        }
    }

    /**
     * Adds the no-server-id outcome to the HTTP callback so sendDeleteOrders can report it through
     * the same object it passes to postOrderRequest.
     */
    public abstract static class OrderDeleteCallback<T> extends HttpCallback<String> {

        /** 订单缺少服务器订单ID时回调 */
        public abstract void onNoServerId();

    }

}
