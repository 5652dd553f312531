/*
 * Wraps an IabHelper to run in-app billing for three caller-supplied SKU groups: consumable,
 * non-consumable and subscription. Callers construct it, call startSetup, forward
 * onActivityResult, start purchases with startPurchase and call dispose at the end; startPurchase
 * refuses to run until IabHelper reports setup done. After a successful setup it registers a
 * purchases-updated receiver and queries the inventory, delivering owned non-consumables and
 * subscriptions and consuming owned consumables before delivering them. Results reach the
 * PayResultListener through deliverPurchase, notifyPayError, notifyPayCancel and
 * notifyPayFinished, and each async listener returns early once dispose has set mHelper to null.
 */
package oms.mmc.pay.gmpay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.R;
import oms.mmc.pay.PayResultListener;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;

/**
 * 实现Google Money的支付流程以及 订阅的功能
 *
 */
public class GmPayHelper implements IabBroadcastReceiver.Listener {
    public static final String TAG = GmPayHelper.class.getSimpleName();

    private Context mContext;
    /**
     * Set to null by dispose; each of the four listener fields below checks for null so callbacks
     * arriving after disposal are dropped.
     */
    private IabHelper mHelper;
    /**
     * Created and registered only after a successful setup, so it stays null if setup failed or
     * never ran; dispose unregisters it only when set.
     */
    private IabBroadcastReceiver mBroadcastReceiver;


    /**
     * May be null; deliverPurchase and every notify method then do nothing.
     */
    private PayResultListener mPayListener;


    /**
     * Each array may be null or empty, and every use checks for null before looping. SKUs are
     * matched with equals, so a SKU listed in more than one array is handled by whichever check
     * runs first.
     */
    private final String[] mConsumableSkus;
    private final String[] mNonConsumableSkus;
    private final String[] mSubscriptionSkus;


    /**
     * Null means every owned consumable found by an inventory query is consumed; otherwise the
     * filter decides for the whole batch at once.
     */
    private PurchaseFilter mPurchaseFilter;

    /**
     * 创建Google Money帮助类
     *
     * @param context              Context
     * @param consumableSkus       可消耗的计费点
     * @param unconsumableSkus     不可消耗的计费点
     * @param subscriptionSkus     订阅的计费点
     * @param payResultListener    支付执行的状态
     * @param skusChecks_OnceTimes 决定是否消耗查询到的可消耗商品
     */
    public GmPayHelper(Context context, String[] consumableSkus, String[] unconsumableSkus, String[] subscriptionSkus,
                       PayResultListener payResultListener, PurchaseFilter skusChecks_OnceTimes) {
        // 判断Manifest里参数。
        String key = AppHelper.getMetaData(context, "GM_KEY");
        // Without the GM_KEY meta-data construction fails with IllegalArgumentException; the key
        // is then handed to IabHelper.
        if (TextUtils.isEmpty(key)) {
            throw new IllegalArgumentException("请检查你的Manifest里是否设置了GM_KEY的mete-data!");
        }

        // 上下文
        mContext = context;
        // 可以消耗的商品
        mConsumableSkus = consumableSkus;
        // 不可消耗的商品
        mNonConsumableSkus = unconsumableSkus;
        // 订阅的商品
        mSubscriptionSkus = subscriptionSkus;
        // 支付的监听
        mPayListener = payResultListener;

        // Construction only creates the IabHelper below; nothing connects until startSetup is
        // called.
        mPurchaseFilter = skusChecks_OnceTimes;

        // 创建初始化的核心类
        mHelper = new IabHelper(mContext, key);
    }

    private void showToastResource(int resId) {
        String message = mContext.getString(resId);
        showToast(message);
    }

    private void logInfo(String message) {
        PayLog.info(TAG, message);
    }

    /**
     * Maps an IabResult response code to a string resource and toasts it. A null result maps to
     * -1, and any code with no case here (for example -1005 or 1, which purchaseListener treats as
     * a cancel) leaves resId at -1, so no toast is shown.
     */
    private void showErrorFromResult(IabResult result) {
        int response = result != null ? result.response : -1;

        int resId = -1;
        switch (response) {
            case -1010:
                resId = R.string.com_velviria_pay_gm_error_code_m1010;
                break;
            case -1009:
                resId = R.string.com_velviria_pay_gm_error_code_m1009;
                break;
            case -1008:
                resId = R.string.com_velviria_pay_gm_error_code_m1008;
                break;
            case -1007:
                resId = R.string.com_velviria_pay_gm_error_code_m1007;
                break;
            case -1006:
                resId = R.string.com_velviria_pay_gm_error_code_m1006;
                break;
            case -1004:
                resId = R.string.com_velviria_pay_gm_error_code_m1004;
                break;
            case -1003:
                resId = R.string.com_velviria_pay_gm_error_code_m1003;
                break;
            case -1002:
                resId = R.string.com_velviria_pay_gm_error_code_m1002;
                break;
            case -1001:
                resId = R.string.com_velviria_pay_gm_error_code_m1001;
                break;
            case 3:
                resId = R.string.com_velviria_pay_gm_error_code_3;
                break;
            case 4:
                resId = R.string.com_velviria_pay_gm_error_code_4;
                break;
            case 5:
                resId = R.string.com_velviria_pay_gm_error_code_5;
                break;
            case 6:
                resId = R.string.com_velviria_pay_gm_error_code_6;
                break;
            case 7:
                resId = R.string.com_velviria_pay_gm_error_code_7;
                break;
            case 8:
                resId = R.string.com_velviria_pay_gm_error_code_8;
                break;
        }
        if (resId != -1) {
            showToastResource(resId);
        }
    }

    private void logError(String message) {
        PayLog.error(TAG, message);
    }

    /**
     * Toast needs a Looper thread, so calls from a background thread are posted to the main
     * looper; on the main thread the toast is shown directly.
     */
    private void showToast(final String message) {
        if (Looper.getMainLooper().getThread() == Thread.currentThread()) {
            Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(mContext, message, Toast.LENGTH_LONG).show();
                }
            });
        }
    }

    /**
     * 注销handler
     */
    public void dispose() {
        if (mBroadcastReceiver != null) {
            mContext.unregisterReceiver(mBroadcastReceiver);
        }
        logInfo("Destroying helper.");
        // Nulling mHelper is what the async listeners test to ignore late callbacks, and it makes
        // a second dispose call skip this block.
        if (mHelper != null) {
            mHelper.dispose();
            mHelper = null;
        }
    }

    /**
     * 处理activity回馈
     *
     * @param requestCode 请求码
     * @param resultCode  数据码
     * @param data        数据
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        logInfo("[GMPay]onActivityResult(" + requestCode + "," + resultCode + "," + data);
        // Pass on the activity result to the helper for handling
        if (mHelper.handleActivityResult(requestCode, resultCode, data)) {
            logInfo("onActivityResult handled by IABUtil.");
        }
    }

    /**
     * 错误
     */
    public void notifyPayError(String purchaseToken, IabResult response) {
        if (mPayListener != null) {
            // The message is the numeric response as text, e.g. a -1008 result gives "-1008"; a
            // null result sends null. Callers pass the purchase's order id as purchaseToken, or
            // null when there is no purchase.
            String errorMsg = response == null ? null : String.valueOf(response.getResponse());
            mPayListener.onFailure(purchaseToken, errorMsg);
        }
    }

    public void deliverPurchase(Purchase purchase) {
        if (mPayListener != null) {
            // GmPayCallback listeners get purchase data, signature and amount; plain listeners get only
            // the order id.
            if (mPayListener instanceof GmPayCallback) {
                GmPayCallback callback = (GmPayCallback) mPayListener;
                String orderId = purchase.getOrderId();
                String data = purchase.getOriginalJson();
                String signature = purchase.signature;
                int payStatus = purchase.amount;
                callback.onPaySuccess(orderId, payStatus, data, signature);
            } else {
                mPayListener.onSuccess(purchase.getOrderId());
            }
        }
    }

    /**
     * 开启支付
     */
    public boolean startPurchase(Activity activity, String skus, int requestCode, String extraData) {
        // Returns true only when a purchase or subscription flow was launched without throwing;
        // each failure path shows a toast and returns false.
        boolean flag = false;
        /* Google Money初始化没有成功 */
        if (!mHelper.mSetupDone) {
            // Purchases are refused until IabHelper reports setup done, which only startSetup
            // begins.
            showToastResource(R.string.com_velviria_pay_cannot_connect_message);
            return flag;
        }

        // 都有可能是订阅的商品
        if (mSubscriptionSkus != null && mSubscriptionSkus.length > 0) {
            boolean isSubscription = false;
            for (int i = 0; i < mSubscriptionSkus.length; i++) {
                if (mSubscriptionSkus[i].equals(skus)) {
                    isSubscription = true;
                    break;
                }
            }

            if (isSubscription) {
                // A subscription SKU on a device without subscription support stops here instead
                // of falling back to an in-app purchase.
                if (!mHelper.subscriptionsSupported()) {
                    showToastResource(R.string.com_velviria_pay_subscription_not_support);
                    return flag;
                }
                try {
                    // 走订阅流程
                    mHelper.launchSubscriptionPurchaseFlow(activity, skus, requestCode, purchaseListener, extraData);
                } catch (Exception e) {
                    e.printStackTrace();
                    showToastResource(R.string.com_velviria_pay_cannot_pay_error);
                    return flag;
                }
                return true;
            }
        }

        // A true return only means the flow started; its outcome arrives later in
        // purchaseListener.
        try {
            // google pay
            mHelper.launchPurchaseFlow(activity, skus, requestCode, purchaseListener, extraData);
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
            showToastResource(R.string.com_velviria_pay_cannot_pay_error);
        }

        return flag;
    }

    /**
     * 初始化Google Money的支付
     */
    public void startSetup() {
        // 如果 Google Piay已经初始化了
        if (mHelper == null || mHelper.mSetupDone) {
            // Skipped after dispose or once IabHelper reports setup done, which keeps repeated
            // calls from starting setup again.
            return;
        }

        logInfo("Starting setup.");
        mHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
            @Override
            public void onIabSetupFinished(IabResult result) {

                logInfo("Setup finished.");

                if (!result.isSuccess()) {
                    // 初始化失败的情况
                    logError("Problem setting up in-app billing: " + result);
                    // On failure the listener gets only the finish signal, with no success or
                    // error call, so a caller waiting on the flow still sees it end.
                    showToastResource(R.string.com_velviria_pay_cannot_connect);
                    notifyPayFinished();
                    return;
                }
                // Stops if dispose ran while setup was pending, before a receiver is registered
                // for a discarded helper.
                if (mHelper == null) {
                    // 已经被销毁
                    return;
                }

                // IAB 是可以用的. 创建广播
                mBroadcastReceiver = new IabBroadcastReceiver(GmPayHelper.this);
                // Each broadcast with this action triggers onIabBroadcast, which re-runs the
                // inventory query.
                IntentFilter broadcastFilter = new IntentFilter("com.android.vending.billing.PURCHASES_UPDATED");
                mContext.registerReceiver(mBroadcastReceiver, broadcastFilter);

                // 查询已拥有的商品
                logInfo("Setup successful. Querying inventory.");
                try {
                    // The result lands in queryInventoryListener; if another async operation is
                    // running, the query is skipped with only a log entry.
                    mHelper.queryInventoryAsync(queryInventoryListener);
                } catch (IabHelper.IabAsyncInProgressException e) {
                    logError("Error querying inventory. Another async operation in progress.");
                }
            }
        });
    }

    /**
     * 用户发起的支付 取消
     */
    public void notifyPayCancel(Purchase purchase) {
        if (mPayListener != null) {
            // The order id is what reaches onCancel; a null purchase gives null.
            String purchaseToken = purchase != null ? purchase.getOrderId() : null;
            mPayListener.onCancel(purchaseToken);
        }
    }

    @Override
    public void onIabBroadcast() {
        // Every purchases-updated broadcast re-runs the full inventory handling, so owned
        // non-consumables and subscriptions are delivered again and notifyPayFinished fires again.
        logInfo("Received broadcast notification. Querying inventory.");
        try {
            mHelper.queryInventoryAsync(queryInventoryListener);
        } catch (IabHelper.IabAsyncInProgressException e) {
            logError("Error querying inventory. Another async operation in progress.");
        }
    }

    /**
     * 支付结束
     */
    public void notifyPayFinished() {
        if (mPayListener != null) {
            // A GmPayCallback receives onPayFinished instead of onFinish, never both.
            if (mPayListener instanceof GmPayCallback) {
                ((GmPayCallback) mPayListener).onPayFinished();
            } else {
                mPayListener.onFinish();
            }
        }
    }

    /**
     * 过滤查询到的可消耗购买，返回true时才消耗
     */
    public static interface PurchaseFilter {
        /**
         * Called once per inventory query with every owned consumable found; returning false
         * leaves the whole batch unconsumed and undelivered for that query.
         */
        public boolean accept(List<Purchase> purchase);
    }


    // Listener that's called when we finish querying the items and subscriptions we own
    IabHelper.QueryInventoryFinishedListener queryInventoryListener = new IabHelper.QueryInventoryFinishedListener() {
        // Handles the inventory in a fixed order: non-consumables delivered, owned consumables
        // consumed (subject to mPurchaseFilter), subscriptions delivered, then notifyPayFinished.
        // Consumption is started with consumeAsync and not awaited, so the finish signal is sent
        // without waiting for consumeMultiListener to deliver consumables.
        @Override
        public void onQueryInventoryFinished(IabResult result, PurchaseInventory inventory) {

            logInfo("Query inventory finished.");

            // Have we been disposed of in the meantime? If so, quit.
            if (mHelper == null) return;

            // 是否成功
            if (result.isFailure()) {
                // A failed query shows the mapped error toast and sends only the finish signal;
                // onFailure is not called.
                logError("Failed to query inventory: " + result);
                showErrorFromResult(result);
                notifyPayFinished();
                return;
            }

            logInfo("Query inventory was successful.");

            // 不可以消耗的 直接处理
            if (mNonConsumableSkus != null && mNonConsumableSkus.length > 0) {
                for (int i = 0; i < mNonConsumableSkus.length; i++) {
                    // Every owned non-consumable is delivered on each query, so a listener sees
                    // the same purchase again on later queries or broadcasts.
                    if (inventory.hasPurchase(mNonConsumableSkus[i])) {
                        Purchase nonConPurchase = inventory.getPurchase(mNonConsumableSkus[i]);
                        deliverPurchase(nonConPurchase);
                    }
                }
            }

            // 可以消耗的 都添加进来
            if (mConsumableSkus != null && mConsumableSkus.length > 0) {
                // Owned consumables are gathered so the filter and consumeAsync see one batch;
                // e.g. with consumables {"a","b","c"} and only "a" and "c" owned, the list is [a,
                // c].
                List<Purchase> consumes = new ArrayList<Purchase>();
                for (int i = 0; i < mConsumableSkus.length; i++) {
                    if (inventory.hasPurchase(mConsumableSkus[i])) {
                        Purchase consumPurchase = inventory.getPurchase(mConsumableSkus[i]);
                        consumes.add(consumPurchase);
                    }
                }

                if (!consumes.isEmpty()) {
                    // No filter means consume all; with a filter, a false return skips both
                    // consumption and delivery for the whole batch.
                    if (mPurchaseFilter != null) {
                        if (mPurchaseFilter.accept(consumes)) {
                            try {
                                mHelper.consumeAsync(consumes, consumeMultiListener);
                            } catch (IabHelper.IabAsyncInProgressException e) {
                                // If another async operation is running, the batch is neither
                                // consumed nor delivered; only an error is logged.
                                logError("Error consuming ... Another async operation in progress.");
                            }
                        }
                    } else {
                        try {
                            mHelper.consumeAsync(consumes, consumeMultiListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            logError("Error consuming ... Another async operation in progress.");
                        }
                    }
                }
            }

            // 订阅处理
            if (mSubscriptionSkus != null && mSubscriptionSkus.length > 0) {
                for (int i = 0; i < mSubscriptionSkus.length; i++) {
                    if (inventory.hasPurchase(mSubscriptionSkus[i])) {
                        Purchase subPurchase = inventory.getPurchase(mSubscriptionSkus[i]);
                        deliverPurchase(subPurchase);
                    }
                }
            }

            // Runs whether or not a consume batch was started above, so it does not mean
            // consumables have been delivered yet.
            notifyPayFinished();
        }

    };

    /**
     * Results pair with purchases by index: results.get(i) is the outcome for purchases.get(i).
     * Each success is delivered and each failure goes to notifyPayError; no finish signal is sent
     * here, since queryInventoryListener already sent it.
     */
    private IabHelper.OnConsumeMultiFinishedListener consumeMultiListener = new IabHelper.OnConsumeMultiFinishedListener() {
        @Override
        public void onConsumeMultiFinished(List<Purchase> purchases, List<IabResult> results) {
            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            logInfo("start multi consumption flow");

            for (int i = 0; i < purchases.size(); i++) {
                Purchase purchase = purchases.get(i);
                IabResult result = results.get(i);

                logInfo("Consumption finished. Purchase: " + purchase + ", result: " + result);

                // 需要消耗
                if (result.isSuccess()) {
                    // 可以的话，提供东西
                    logInfo("Consumption successful. Provisioning.");
                    deliverPurchase(purchase);
                } else {
                    logInfo("Error while consuming: " + result);
                    if (purchase != null) {
                        notifyPayError(purchase.getOrderId(), result);
                    } else {
                        notifyPayError(null, result);
                    }

                }
            }
            logInfo("End multi consumption flow.");
        }
    };


    // Callback for when a purchase is finished
    IabHelper.OnIabPurchaseFinishedListener purchaseListener = new IabHelper.OnIabPurchaseFinishedListener() {
        // Receives the outcome of flows launched by startPurchase.
        @Override
        public void onIabPurchaseFinished(IabResult result, Purchase purchase) {
            logInfo("Purchase finished: " + result + ", purchase: " + purchase);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            if (result.isFailure()) {
                logInfo("Error purchasing: " + result);
                showErrorFromResult(result);
                int response = result.getResponse();
                // Responses -1005 and 1 are reported as a cancel through onCancel; any other
                // failure becomes onFailure with the code as text, e.g. -1008 gives
                // onFailure(orderId or null, "-1008"). Neither path calls notifyPayFinished.
                if (response == -1005 || response == 1) {
                    notifyPayCancel(purchase);
                } else {
                    if (purchase != null) {
                        notifyPayError(purchase.orderId, result);
                    } else {
                        notifyPayError(null, result);
                    }
                }
                return;
            }

            // A success without a purchase object, or with an empty SKU just below, ends with no
            // listener call.
            if (purchase == null) {
                return;
            }

            logInfo("Purchase successful.");

            String skus = purchase.getSku();
            if (TextUtils.isEmpty(skus)) return;
            // 都需要消耗掉
            if (mConsumableSkus != null) {
                for (int i = 0; i < mConsumableSkus.length; i++) {
                    if (skus.equals(mConsumableSkus[i])) {
                        logInfo("Purchase 是可以消耗的");
                        try {
                            mHelper.consumeAsync(purchase, consumeListener);
                        } catch (IabHelper.IabAsyncInProgressException e) {
                            // If another async operation is running the consume is skipped, and
                            // this purchase is not delivered in this flow.
                            logError("Error consuming ... Another async operation in progress.");
                        }
                        return;
                    }
                }
            }

            if (mNonConsumableSkus != null) {
                // 不需要消耗
                for (int i = 0; i < mNonConsumableSkus.length; i++) {
                    if (skus.equals(mNonConsumableSkus[i])) {
                        logInfo("Purchase 是不可消耗的");
                        deliverPurchase(purchase);
                        return;
                    }
                }
            }

            if (mSubscriptionSkus != null) {
                // 需要回馈
                for (int i = 0; i < mSubscriptionSkus.length; i++) {
                    if (skus.equals(mSubscriptionSkus[i])) {
                        logInfo("Purchase 是订阅");
                        deliverPurchase(purchase);
                        return;
                    }
                }
            }
            // A paid SKU missing from all three arrays is only logged; the listener gets no
            // success, error or finish call.
            logError("支付成功，但在初始化的数组里找不到计费点!");
        }
    };


    // 消耗监听
    IabHelper.OnConsumeFinishedListener consumeListener = new IabHelper.OnConsumeFinishedListener() {
        // Handles the single-purchase consume started by purchaseListener: success delivers the
        // purchase, failure reports its order id and response code through notifyPayError.
        @Override
        public void onConsumeFinished(Purchase purchase, IabResult result) {
            logInfo("Consumption finished. Purchase: " + purchase + ", result: " + result);

            // if we were disposed of in the meantime, quit.
            if (mHelper == null) return;

            // 可以支持消耗 返还
            if (result.isSuccess()) {
                logInfo("Consumption successful. Provisioning.");
                deliverPurchase(purchase);
            } else {
                logInfo("Error while consuming: " + result);
                if (purchase != null) {
                    notifyPayError(purchase.getOrderId(), result);
                } else {
                    notifyPayError(null, result);
                }

            }
            logInfo("End consumption flow.");
        }
    };
}
