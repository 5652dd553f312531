/*
 * Reports whether an order is already stored by loading orders with the same fingerprint and
 * matching their "time" values; an empty list gives false.
 */
package oms.mmc.util;

import android.content.Context;

import java.util.List;

import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;

public class OrderChecker {
	public static boolean containsOrder(Context context, OrderMap orderMap) {
		String fingerPrint = orderMap.getFingerPrint();
		List<OrderMap> orders = OrderDao.getOrdersByFingerPrint(context, fingerPrint);
		long time = orderMap.getLong("time");
		for (OrderMap order : orders) {
			long l = order.getLong("time");
			if (l == time) {
				return true;
			}
		}
		return false;
	}
}
