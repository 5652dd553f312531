/*
 * Receives order sync results: onChanged from ChangeListener, or onNoOrders when the server
 * returns no order data.
 */
package oms.mmc.fu.core.module.order;

import oms.mmc.bazi.ChangeListener;

/**
 * 异步订单更新回调
 *
 */
public interface OrderSyncCallback extends ChangeListener {
    void onNoOrders();
}
