/*
 * Serializable order record extending ValueMap; newInstance is the only place that sets the id,
 * owner fingerprint, app ID and creation time, which have getters only.
 */
package oms.mmc.order;

import java.util.UUID;

import oms.mmc.user.ValueMap;

/**
 * 一条订单记录：所属人的指纹、产品 ID、创建时间，加上任意键值。
 */
public class OrderMap extends ValueMap {

    /**
     * A fixed serialVersionUID lets rows serialized earlier still deserialize after compatible
     * changes to the class, instead of failing on a recomputed UID.
     */
    private static final long serialVersionUID = 1L;

    private String orderId;
    private String fingerPrint;
    private String appId;
    private long createTime;

    /**
     * @param fingerPrint 所属人的指纹（或一个时间标识）
     * @param appId       产品 ID
     */
    public static OrderMap newInstance(String fingerPrint, String appId) {
        OrderMap map = new OrderMap();
        // A random UUID gives each new order its own id, which the unique order_id column
        // requires.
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

    @Override
    public String toString() {
        return "OrderMap{orderId=" + orderId + ", fingerPrint=" + fingerPrint + ", appId=" + appId
                + ", createTime=" + createTime + ", values=" + values + "}";
    }
}
