/*
 * Resends orders that have not reached the server, on the IntentService worker thread, and only
 * when a network is available. It first lets OrderTaskQueue resume its queued requests. Then, for
 * each GM offline order, it decodes the stored purchase data and sends it with
 * OrderManager.sendGooglePayData. An entry is removed from the offline store only after a
 * successful send, or when its stored value is empty.
 */
package oms.mmc.pay.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.Map;

import oms.mmc.pay.CryptoUtil;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.OrderTaskQueue;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;

import org.json.JSONObject;

/**
 * 把未送达服务器的订单补交：OrderTaskQueue 中的请求与 GM 离线订单（"oms.mmc.off"）
 */
public class SaveOrderService extends IntentService {
    private static final String TAG = SaveOrderService.class.getSimpleName();

    public SaveOrderService() {
        super("SaveOrderService");
    }

    public static void start(Context context) {
        // A null context is ignored instead of starting the service.
        if (context == null) {
            return;
        }
        context.startService(new Intent(context, SaveOrderService.class));
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (!AppHelper.isNetworkAvailable(this)) {
            // With no network, nothing is sent and no entry is removed, so everything waits for
            // the next start.
            return;
        }
        new OrderTaskQueue(this).resumeOrders();

        Map<String, String> offline = MMCPayController.getOfflineOrders(this);
        for (final Map.Entry<String, String> entry : offline.entrySet()) {
            try {
                // Each value is JSON whose "gmcontent" field is itself a JSON string holding the
                // encoded purchase data, the signature and the response code.
                JSONObject saved = new JSONObject(entry.getValue());
                JSONObject gm = new JSONObject(saved.getString("gmcontent"));
                // The purchase data is stored encoded; it is decoded with CryptoUtil and read as
                // UTF-8 before sending.
                String purchaseData = new String(CryptoUtil.decode(gm.getString("INAPP_PURCHASE_DATA")), "UTF-8");
                String signature = gm.optString("INAPP_DATA_SIGNATURE");
                int code = gm.optInt("RESPONSE_CODE");
                // The application context is used for the removal in the callback, which may run
                // after this intent has been handled.
                final Context context = getApplicationContext();
                OrderManager.getInstance(this).sendGooglePayData(code, purchaseData, signature, null,
                        new OrderManager.SaveCallback() {
                            @Override
                            public void onResult(boolean success) {
                                if (success) {
                                    MMCPayController.removeOfflineOrder(context, entry.getKey());
                                }
                            }
                        });
            } catch (Exception e) {
                PayLog.error(TAG, "离线订单解析出错:" + entry.getKey(), e);
                // Entries that fail to parse but still hold a value are kept and retried on the
                // next run; only empty values are dropped.
                if (TextUtils.isEmpty(entry.getValue())) {
                    MMCPayController.removeOfflineOrder(this, entry.getKey());
                }
            }
        }
    }
}
