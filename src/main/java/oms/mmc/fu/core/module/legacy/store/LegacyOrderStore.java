/*
 * Reads orders saved under the old app id through OrderDao, and always returns a list, empty when
 * OrderDao gives null, so callers can iterate without a null check.
 */
package oms.mmc.fu.core.module.legacy.store;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;

/**
 * 旧版本保存在本地的灵符订单（旧应用标识 DADELINGFU 下的记录），供迁移到新订单表
 */
public class LegacyOrderStore {

	public static final String LEGACY_APP_ID = "DADELINGFU";

	public static List<OrderMap> loadOrders(Context context) {
		// 新旧标识相同时没有需要迁移的旧订单
		if (LEGACY_APP_ID.equals(context.getString(R.string.app_id))) {
			return new ArrayList<OrderMap>();
		}
		List<OrderMap> orders = OrderDao.queryOrders(context, LEGACY_APP_ID);
		return orders == null ? new ArrayList<OrderMap>() : orders;
	}
}
