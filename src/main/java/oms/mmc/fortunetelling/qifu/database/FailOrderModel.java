/*
 * ActiveAndroid "failOrder" table; LampPayManager writes a row when a create or renew update gives
 * up after its retry.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

/**
 * 更新或生成订单失败时缓存的表
 *
 */
@Table(name = "failOrder", id = "_id")
public class FailOrderModel extends Model {
    @Column(name = "currentOrderId")
    public String currentOrderId;

    @Column(name = "oldOrderId")
    public String oldOrderId;

    @Column(name = "lampId")
    public String lampId;

    /**
     * Holds seconds, not days: LampPayManager passes buyDays × 86,400.
     */
    @Column(name = "buyDay")
    public long buyDay;

    @Column(name = "userId")
    public String userId;

    @Column(name = "isCreate")
    public boolean isCreate;
}
