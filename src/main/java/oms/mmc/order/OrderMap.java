package oms.mmc.order;

import java.io.Serializable;
import java.util.TreeMap;
import java.util.UUID;

/**
 * 一条订单记录：所属人的指纹、产品 ID、创建时间，加上任意键值。
 */
public class OrderMap implements Serializable {

    private static final long serialVersionUID = 1L;

    private String orderId;
    private String fingerPrint;
    private String appId;
    private long createTime;
    private final TreeMap<String, Serializable> values = new TreeMap<String, Serializable>();

    /**
     * @param fingerPrint 所属人的指纹（或一个时间标识）
     * @param appId       产品 ID
     */
    public static OrderMap newInstance(String fingerPrint, String appId) {
        OrderMap map = new OrderMap();
        map.orderId = UUID.randomUUID().toString();
        map.fingerPrint = fingerPrint;
        map.appId = appId;
        map.createTime = System.currentTimeMillis();
        return map;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getFingerPrint() {
        return fingerPrint;
    }

    public String getAppId() {
        return appId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void putInt(String key, int value) {
        values.put(key, value);
    }

    public void putLong(String key, long value) {
        values.put(key, value);
    }

    public void putString(String key, String value) {
        values.put(key, value);
    }

    public int getInt(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).intValue() : 0;
    }

    public long getLong(String key) {
        Object v = values.get(key);
        return v instanceof Number ? ((Number) v).longValue() : 0L;
    }

    public String getString(String key) {
        return getString(key, null);
    }

    public String getString(String key, String def) {
        Object v = values.get(key);
        return v instanceof String ? (String) v : def;
    }

    @Override
    public String toString() {
        return "OrderMap{orderId=" + orderId + ", fingerPrint=" + fingerPrint + ", appId=" + appId
                + ", createTime=" + createTime + ", values=" + values + "}";
    }
}
