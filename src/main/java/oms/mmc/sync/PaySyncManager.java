/*
 * Recovers past orders from the order service in the background, stores those for this product
 * locally, then tells a listener whether anything new arrived. A single shared instance keeps the
 * first Context it was given. startSync saves the listener and starts an AsyncTask whose result is
 * passed to listener.onChanged on the main thread.
 */
package oms.mmc.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.preference.PreferenceManager;

import oms.mmc.bazi.ChangeListener;
import oms.mmc.bazi.UmengConfig;
import oms.mmc.config.AppConfig;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.TaisuiPayHelper;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.util.LogUtil;

public class PaySyncManager {
	private final String productId = "baitaisui";
	private static PaySyncManager instance;
	private SharedPreferences prefs;
	Context context;
	private ChangeListener listener;

	private PaySyncManager(Context context) {
		this.context = context;
		prefs = PreferenceManager.getDefaultSharedPreferences(this.context);
	}

	public static PaySyncManager getInstance(Context context) {
		synchronized (PaySyncManager.class) {
			if (instance == null) {
				// Only the Context from the first call is kept; later arguments are ignored.
				instance = new PaySyncManager(context);
			}
		}
		return instance;
	}

	public void startSync(ChangeListener listener) {
		// The listener is a shared field, so a second startSync before the first finishes sends
		// both results to the newer listener.
		this.listener = listener;
		new SyncTask().execute();
	}

	private class SyncTask extends AsyncTask<Void, Void, Boolean> {

		protected Boolean syncInBackground(Void... params) {
			OrderManager.DataContentData data = OrderManager.getInstance(context).recoverOrderData(null, null,
					AppHelper.getDeviceInfo(context), AppConfig.appCode, UmengConfig.getUmengChannel(context));

			// 判断data
			if (data == null) {
				LogUtil.log("marlow 回复失败--------->data:" + data);
				return false;
			} else {
				if (data.getOrderContentDatas().size() == 0)
					return false;
				LogUtil.log("marlow --------->data:" + data);
				// 统计data数据中属于本产品的条目数
				int count = 0;
				for (OrderManager.OrderContentData contentData : data.getOrderContentDatas()) {
					// Orders are saved before the hash check, so data that matches the stored hash
					// is still written again.
					if (productId.equals(contentData.getImportType())) {
						TaisuiPayHelper.saveOrderPerson(context,
								contentData.getServiceContent());
						count++;
					}
				}
				LogUtil.log("marlow --------->count:" + count);
				if (count > 0) {
					String lastKey = prefs.getString("qflast_async_key", null);
					// true needs at least one baitaisui order and a data hash different from the
					// stored one; the new hash is saved so the same data later returns false.
					if (lastKey != null && lastKey.equals(data.getDataMd5())) {
						LogUtil.log("marlow 已经同步过了！");
						return false;
					} else {
						prefs.edit()
								.putString("qflast_async_key", data.getDataMd5())
								.commit();
					}
					
					return true;
				}
				return false;
			}
		}

		protected void dispatchResult(Boolean result) {
			if (listener != null) {
				listener.onChanged(result);
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			return syncInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			dispatchResult(result);
		}

	}

}
