/*
 * Brings the local lingfu order store in line with the orders held on the payment server, working
 * on a background thread. A run first migrates legacy local orders into the order database once
 * and uploads them, then fetches the server's order data for this device and merges its
 * "dadefuyun" entries into local records. A digest saved under "od_last_mark" lets a run skip
 * merging when the server data has not changed. The localOrders field, filled during migration, is
 * read again by applyChanges, and syncLock serializes whole runs.
 */
package oms.mmc.fu.core.module.order;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.bazi.UmengConfig;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.legacy.store.LegacyOrderStore;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 异步同步服务器存储订单管理器
 * 
 */
public class OrderSyncManager implements ArrayResourceIds {
	/**
	 * Lazily created singleton; the context passed on the first call is kept for every later
	 * caller.
	 */
	private static OrderSyncManager instance = null;
	/**
	 * Used only as a monitor; being static, it makes migration plus sync from every start2 call
	 * run one at a time.
	 */
	private static volatile int[] syncLock = new int[0];

	public static OrderSyncManager getInstance(Context context) {
		if (instance == null) {
			instance = new OrderSyncManager(context);
		}
		return instance;
	}

	/**
	 * Shared field read when a run finishes, so the callback passed to the latest start2 call
	 * receives the result.
	 */
	private OrderSyncCallback callback;
	private OrderManager payController = null;
	private Context context = null;
	private SharedPreferences preferences = null;
	/**
	 * Stays set after migration, so applyChanges appends these legacy orders again on any later
	 * run in this process that writes changes.
	 */
	private List<OrderMap> localOrders = null;

	private OrderSyncManager(Context context) {
		this.context = context;
		this.payController = OrderManager.getInstance(context);
		// "od_setting" keeps the server data digest ("od_last_mark") and the migration-done flag
		// ("od_updated").
		preferences = context.getSharedPreferences("od_setting", Context.MODE_PRIVATE);
	}

	/**
	 * 开始从服务器更新订单信息
	 */
	public void start2(OrderSyncCallback syncCallback) {
		this.callback = syncCallback;
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Holding the lock across both steps means a sync never starts before migration
				// has finished and uploaded the legacy orders.
				synchronized (syncLock) {
					if (!isMigrationDone()) {
						migrateLegacyOrders();
					}

					syncFromServer((String) null);
				}
			}
		}).start();

	}

	private void syncFromServer(String username) {
		LogUtil.d("");
		// A null or empty username, as passed by start2, falls back to the device info string as
		// the server-side user key.
		String usr = username != null && !username.isEmpty() ? username : AppHelper.getDeviceInfo(context);

		String channel = UmengConfig.getUmengChannel(context);

		LogUtil.d("[order async] dade productid= " + Product.ID);

		// A null result ends the run with onNoOrders and leaves the saved digest unchanged.
		OrderManager.OrderRecoverData data = payController.recoverOrderData(null, null, usr, Product.ID, channel);
		if (data == null) {
			System.out.println("[order async] 订单数据为空");
			LogUtil.d("[order async] 订单数据为空");
			callback.onNoOrders();
			return;
		}

		String dataMd5 = preferences.getString("od_last_mark", null);
		// An equal digest means this exact server data was merged before, so the run reports
		// success without touching the database.
		if (dataMd5 != null && dataMd5.equals(data.getDataMd5())) {
			System.out.println("[order async] 已经同步过这个版本的订单了");
			LogUtil.d("[order async] 已经同步过这个版本的订单了");
			callback.onChanged(true);
			return;
		}

		try {
			List<OrderManager.OrderContentData> datas = data.getOrderContentDatas();
			List<OrderMap> newOrders = new ArrayList<OrderMap>();
			for (OrderManager.OrderContentData orderContentData : datas) {
				String importtype = orderContentData.getImportType();
				// Only orders imported with type "dadefuyun" belong to this app; others are
				// skipped.
				if (!"dadefuyun".equals(importtype)) {
					LogUtil.d("[order async] not target importtype: " + importtype);
					continue;
				}

				String jsonText = orderContentData.getServiceContent().getContent();
				LogUtil.d("[order async] 找到订单记录=>>\n" + jsonText);

				// Malformed JSON throws and aborts the whole run before the digest is saved, so
				// the next run retries the same data.
				JSONObject jsonObject = new JSONObject(jsonText);
				// The opt getters return 0 or an empty string for missing keys, so server records
				// built from createServiceContent load with zero timestamps.
				int fuid = jsonObject.optInt("fuid");
				String pid = jsonObject.optString("payid");
				String orderColumn = orderContentData.getOrderSn();
				long qingfuTime = jsonObject.optLong("firstQingFu");
				long kaiguangTime = jsonObject.optLong("firstKaiGuang");
				long firstJiachiTime = jsonObject.optLong("firstJiachiTime");
				long lastTime = jsonObject.optLong("lastTime");
				int jiachiNumber = jsonObject.optInt("jiachiNumber");
				OrderMap orderMap = OrderMap.newInstance(String.valueOf(System.currentTimeMillis()), context.getString(R.string.app_id));
				// JSON "fuid" is stored as the flags and "payid" under the fuid key, the same
				// mapping onPaySuccess uses.
				orderMap.putInt("OrderMap_key_order_flags", fuid);
				orderMap.putString("OrderMap_key_order_fuid", pid);
				orderMap.putString("OrderMap_key_order_orderid", orderColumn);
				orderMap.putLong("firstQingFu", qingfuTime);
				orderMap.putLong("firstKaiGuang", kaiguangTime);
				orderMap.putLong("firstJiachiTime", firstJiachiTime);
				orderMap.putLong("lastTime", lastTime);
				orderMap.putInt("jiachiNumber", jiachiNumber);

				newOrders.add(orderMap);
			}

			if (newOrders.size() != 0) {
				LogUtil.d("[order async]组装新增和更新的订单，订单数" + newOrders.size());
				List<OrderMap> oldOrders = LingFuOrderUtil.queryOrders(context);
				List<OrderMap> toInserct = new ArrayList<OrderMap>();
				List<OrderMap> toUpdate = new ArrayList<OrderMap>();
				// A server order matches a local one when both the payid (fuid key) and the flags
				// are equal; only the server order id is copied onto the local record, which then
				// goes to the update list.
				for (OrderMap newOrder : newOrders) {
					if (oldOrders.size() != 0) {
						boolean need = true;
						for (OrderMap old : oldOrders) {
							if (old.getString("OrderMap_key_order_fuid").equals(
									newOrder.getString("OrderMap_key_order_fuid"))
									&& old.getInt("OrderMap_key_order_flags") == newOrder
											.getInt("OrderMap_key_order_flags")) {
								LogUtil.d("[order async]本地有订单需要更新");
								need = false;
								// update
								old.putString("OrderMap_key_order_orderid",
										newOrder.getString("OrderMap_key_order_orderid"));
								toUpdate.add(old);

								break;
							}
						}

						if (need) {
							// add
							toInserct.add(newOrder);
						}
					} else {
						// With no local orders every server order is new, so the whole list is
						// inserted and the loop stops.
						toInserct = newOrders;
						break;
					}
				}

				applyChanges(toInserct, toUpdate);
			}

			// The digest is saved after any successful merge, even when no order matched the
			// import type.
			preferences.edit().putString("od_last_mark", data.getDataMd5()).commit();

			callback.onChanged(true);
		} catch (JSONException e) {
			LogUtil.error("[order async] 同步订单时发生错误!!\n", e);
			callback.onChanged(false);
		}
	}

	/**
	 * 插入更新过的订单
	 */
	private void applyChanges(List<OrderMap> toInsert, List<OrderMap> toRemove) {
		LogUtil.d("[order async] 开始更新订单到数据库");
		// Migrated legacy orders are added to the insert batch, after the "DADELINGFU" records are
		// cleared.
		if (localOrders != null && localOrders.size() != 0) {
			LogUtil.d("[order async] 旧订单转为新订单");
			OrderDao.removeOrders(context, "DADELINGFU");
			toInsert.addAll(localOrders);
		}

		// The second list holds matched records whose order id was replaced; each is written back
		// through updateOrderRecord.
		if (toRemove != null && toRemove.size() != 0) {
			LogUtil.d("[order async] 将没有服务器订单ID的订单删除");
			OrderDao.removeOrders(context, "DADELINGFU");
			for (OrderMap orderMap : toRemove) {
				LingFuOrderUtil.updateOrderRecord(context, orderMap);
			}
		}

		if (toInsert.size() != 0) {
			LogUtil.d("[order async] 插入同步后的订单");
			LingFuOrderUtil.saveOrders(context, toInsert);
			// Refreshes cached lingfu data so screens see the newly saved orders.
			FuDataManager.getInstance(context).refresh();
		}
	}

	/**
	 * 迁移本地的操作数据库已经更新旧的订单数据
	 */
	private boolean isMigrationDone() {
		// With no legacy database file there is nothing to migrate, so the flag is set at once.
		if (!context.getDatabasePath("oms_mmc_order.dat").exists()) {
			preferences.edit().putBoolean("od_updated", true).commit();
			return true;
		}

		return preferences.getBoolean("od_updated", false);
	}

	/**
	 * 迁移旧的本地订单数据到数据库中
	 */
	private void migrateLegacyOrders() {
		LogUtil.d("");
		// Legacy orders move to the new store, the old "DADELINGFU" records are removed, and the
		// orders are then uploaded to the server.
		localOrders = LegacyOrderStore.loadOrders(context);
		if (localOrders != null && localOrders.size() != 0) {
			LogUtil.d("");
			LingFuOrderUtil.saveOrders(context, localOrders);
			OrderDao.removeOrders(context, "DADELINGFU");

			FuDataManager.getInstance(context).refresh();

			// 将本地订单转为服务器订单
			uploadLocalOrders();
		}

		// 保存迁移成功的表示
		preferences.edit().putBoolean("od_updated", true).commit();
	}

	/**
	 * 将本地订单转为服务器订单
	 */
	private void uploadLocalOrders() {
		String usr = AppHelper.getDeviceInfo(context);
		List<OrderManager.OrderInfo> orderInfos = new ArrayList<OrderManager.OrderInfo>();
		// Each legacy order is registered as a QING purchase of its lingfu type and id, and all
		// are sent to the server in one validateOrders call.
		for (OrderMap orderMap : localOrders) {
			String pid = orderMap.getString("OrderMap_key_order_fuid");
			int flags = orderMap.getInt("OrderMap_key_order_flags");
			MMCPayController.ServiceContent serviceContent = PayOrderBase.createServiceContent(pid, flags);

			String serverid = PaymentOrderInfo.getResourceKey(LingFu.getType(flags), LingFu.getId(flags),
					PaymentParams.PayType.QING);
			OrderManager.OrderInfo orderInfo = new OrderManager.OrderInfo(null, usr, Product.ID, serverid, serviceContent);
			orderInfos.add(orderInfo);
		}

		if (!orderInfos.isEmpty()) {
			payController.validateOrders(Product.ID, null, null, usr, orderInfos);
		}
	}
}
