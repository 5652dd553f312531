/*
 * Runs the lamp purchase and renewal payment flow. purchaseLamp picks the product id, price and
 * day override for a day type, builds a JSON service content and passes it to the subclass's pay.
 * When payment succeeds, onPaySuccess waits two seconds, reads the lamp id and day type back from
 * that content, asks LampApiClient to create or renew the lamp, and records the order locally.
 * State moves between these steps through static fields, so purchaseLamp must run before the
 * success callback. payCallback retries a failed server update once, then stores a fail order and
 * reports status 0 through handlePayResult.
 */
package oms.mmc.fortunetelling.qifu.component;

import android.app.Activity;
import android.util.Log;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.error.HttpError;
import com.velviria.core.log.Logger;

import java.util.Timer;
import java.util.TimerTask;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.FailOrderDao;
import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.fortunetelling.qifu.widget.WaitingDialog;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.MMCPayController;
import oms.mmc.pay.service.SaveOrderService;
import oms.mmc.payment.BasePayManager;
import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LampPayManager extends BasePayManager implements MMCPayController.PayCallbackWithOrder {

    /**
     * Set only by purchaseLamp; onPaySuccess and the retry in payCallback both read it to choose
     * between createLamp and renewLamp.
     */
    private static boolean isNewLamp = false;

    /**
     * These statics carry one purchase from onPaySuccess into payCallback. orderId keys the server
     * update: the platform id for a new lamp, or the stored list_id for a renewal. currentOrderId
     * is the platform id of a renewal.
     */
    private static String lampId;
    private static String orderId;
    /**
     * Read once when the class initialises, then sent in every service content and fail record.
     */
    private static String userId = LampConfig.PAIMA_ID.status;
    private static String currentOrderId;//平台的订单号 唯一标识
    /**
     * Day count from the lamp's server pay entry, where zero means use the day-type default;
     * purchaseLamp resets it before each purchase.
     */
    private static int explainDays;
    /**
     * Days bought, set in onPaySuccess and multiplied by 86,400 to give the seconds sent to the
     * server and saved in a fail order.
     */
    private static int buyDays;
    /**
     * Indexed by day type 0 to 3 (30, 90, 180, 365 days) in parallel with prices; purchaseLamp
     * indexes both directly, so i must stay in that range.
     */
    public static final String[] productIds = {
            "com.ggwan.lingjimiaoshuan.qfmd30",
            "com.ggwan.lingjimiaoshuan.qfmd90",
            "com.ggwan.lingjimiaoshuan.qfmd180",
            "com.ggwan.lingjimiaoshuan.qfmd365",
    };
    public static final float[] prices = { 30F, 88F, 168F, 328F};

    /**
     * @param isNewLamp 是否是新灯（否则为续费）
     */
    private static MMCPayController.ServiceContent buildServiceContent(Activity activity, Lamp lamp, int i, boolean isNewLamp) {
        // Builds the JSON that travels with the payment and comes back in onPaySuccess, where
        // lamp_id and dayType are read again. A JSONException stops filling at the failing key but
        // still returns the partly built object.
        JSONObject object = new JSONObject();
        try {
            object.put("lampName", lamp.getLampName());
            object.put("lamp_id", lamp.getLampId());
            object.put("dayType", i);
            object.put("list_id", lamp.getOrderId());
            object.put("device_id", BuildFlags.getDeviceId(activity));

            // Explain days win over the day type; otherwise 0 gives 30, 1 gives 90, 2 gives 180
            // and any other value gives 365. Example: i = 1 with explainDays 0 gives 90 days, so
            // renewal_time is 7,776,000 seconds.
            int days = explainDays != 0 ? explainDays : i == 0 ? 30 : i == 1 ? 90 : i == 2 ? 180 : 365;
            object.put("renewal_time", days * 24 * 60 * 60);
            object.put("user_id", userId);
            // The uploaded content carries 0x01 for a new lamp and 0x02 for a renewal.
            object.put("type", isNewLamp ? 0x01 : 0x02);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MMCPayController.ServiceContent(1, object.toString());
    }

    /**
     * Key of the local order record, e.g. orderId "A1" becomes "new_lamp_A1"; renewals use the
     * same prefix with their list id.
     */
    private static String newLampTag(String orderId) {
        return "new_lamp_" + orderId;
    }


    /**
     * 支付成功的回调
     *
     * @param s              开放平台的订单号
     * @param s2             用户所用的支付渠道
     * @param serviceContent 我们上传的数据
     */
    @Override
    public void onPaySuccess(String s, String s2, final MMCPayController.ServiceContent serviceContent) {
    }


    /**
     * 支付成功的回调,带payCode
     *
     * @param orderID        开放平台的订单号
     * @param channelID      用户所用的支付渠道
     * @param serviceContent 我们上传的数据
     */
    @Override
    public void onPaySuccess(final String orderID, String channelID, final String payCode, final MMCPayController.ServiceContent serviceContent) {
        // The dialog is created only when none is showing; payCallback dismisses it and sets it to
        // null once the update settles.
        if (loadingDialog == null) {
            loadingDialog = new WaitingDialog(getActivity(), getContext().getResources().getString(R.string.qingdeng_buy_tips));
            loadingDialog.show();
        }
        //延迟2000ms后向服务器更新订单
        new Timer().schedule(new TimerTask() {
            // Runs on the Timer's background thread after the delay, so the server call and the
            // database insert happen off the thread that delivered the payment result.
            @Override
            public void run() {
                try {
                    JSONObject contentJson = new JSONObject(serviceContent.getContent());
                    lampId = contentJson.optString("lamp_id");
                    int i = contentJson.optInt("dayType");
                    // explainDays comes from the static set at purchase, not from the content.
                    // Example: dayType 2 with explainDays 0 gives 180 days, sent as 15,552,000
                    // seconds.
                    buyDays = i == 0 ? 30 : i == 1 ? 90 : i == 2 ? 180 : 365;
                    if (explainDays != 0) {
                        buyDays = explainDays;
                    }
                    // When isNewLamp is true this branch calls createLamp with the platform order
                    // id, and otherwise it calls renewLamp with the stored list_id plus the
                    // platform id. Keep these branches aligned with the retry in
                    // payCallback.onError.
                    if (isNewLamp) {
                        orderId = orderID;
                        LampApiClient.getInstance().createLamp(orderId, lampId, buyDays * 24 * 60 * 60, payCallback);
                    } else {
                        // A renewal keys the request by the lamp's existing list id and passes the
                        // new platform id as currentOrderId.
                        orderId = contentJson.optString("list_id");
                        currentOrderId = orderID;
                        LampApiClient.getInstance().renewLamp(orderId, currentOrderId, buyDays * 60 * 24 * 60, payCallback);
                    }
                    // 将订单插入到OMS数据库中
                    OrderMap orderMap = OrderMap.newInstance(newLampTag(orderId), "qifumingdeng");
                    orderMap.putString("paycode", payCode);
                    OrderDao.insertOrder(getContext().getApplicationContext(), orderMap);
                    LogUtil.debug("\u652f\u4ed8\u6210\u529f\uff0c\u8ba2\u5355\u63d2\u5165\u6210\u529f~");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        }, 2000);

    }


    /**
     * 失败的回调
     */
    @Override
    public void onPayFailure(String s, String s2, MMCPayController.ServiceContent serviceContent) {
        // Both failure overloads ignore their arguments and go to the same inherited handler.
        handlePayFailure();
    }

    /**
     * 失败的回调,带payCode
     */
    @Override
    public void onPayFailure(String s, String s2, String s3, MMCPayController.ServiceContent serviceContent) {
        handlePayFailure();
    }

    /**
     * 取消的回调
     */
    @Override
    public void onPayCancel(String s, String s2, MMCPayController.ServiceContent serviceContent) {
        // Both cancel overloads likewise go to handlePayCancel.
        handlePayCancel();
    }

    /**
     * 取消的回调,带payCode
     *
     * @param s              订单号
     * @param s2             支付通道
     */
    @Override
    public void onPayCancel(String s, String s2, String s3, MMCPayController.ServiceContent serviceContent) {
        handlePayCancel();
    }

    public void purchaseLamp(Lamp lamp, int i, boolean isNewLamp) {
        // The flag is static, so it is shared by every instance.
        LampPayManager.isNewLamp = isNewLamp;
        String productID = productIds[i];
        Float productPrice = prices[i];
        // Reset first so an explain override from an earlier purchase cannot carry into this one.
        explainDays = 0;
        try {
            JSONArray array = new JSONArray(lamp.getPays());
            // When the lamp carries server pays, entry i replaces the default product id, price
            // and explain days. A missing entry keeps the defaults, and a missing or non-numeric
            // price keeps the default price.
            if (array.length() > 0 && array.optJSONObject(i) != null) {
                JSONObject object = array.optJSONObject(i);
                productID = object.optString("pay_id");
                productPrice = (float) object.optDouble("price", productPrice);
                // optInt gives 0 when "explain" is absent, which keeps the day-type default.
                explainDays = object.optInt("explain");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Built after the overrides, so explainDays already shapes renewal_time.
        MMCPayController.ServiceContent lampServiceContent = buildServiceContent(getActivity(), lamp, i, isNewLamp);//拼接购买时服务器上传的信息
        //支付
        pay(LampConfig.PAIMA_ID.appId, productID, lampServiceContent,
                productPrice/*商品的具体价格*/,
                lamp.getLampName()/*商品名称*/,
                lamp.getLampName()/*商品描述*/,
                true, null
        );
        // Clearing this flag arms the single retry in payCallback.onError.
        LampPreferences.setRequestSuccess(getActivity(), false);
    }

    /**
     * Created by onPaySuccess; payCallback dismisses and clears it on success or on the final
     * failure.
     */
    private WaitingDialog loadingDialog;

    /**
     * Handles both the first server update and its retry. The first error finds the flag false, so
     * it restarts SaveOrderService, waits three seconds, resends the same request and sets the
     * flag. The next error finds the flag true and gives up.
     */
    private HttpCallback<String> payCallback = new HttpCallback<String>() {
        @Override
        public void onError(HttpError error) {
            if (Logger.enabled) {
                Log.e("QiFuPayManager.class", "\u66f4\u65b0\u8a02\u55ae\u51fa\u73fe\u7570\u5e38,\u7e7c\u7e8c\u4e0a\u50b3,\u51fa\u9519\u539f\u56e0\uff1a" + error.message);
            }
            // True only after one retry was sent: close the dialog, clear the flag, store the fail
            // order and report status 0.
            if (LampPreferences.isRequestSuccess(getActivity())) {
                loadingDialog.dismiss();
                loadingDialog = null;
                LampPreferences.setRequestSuccess(getActivity(), false);
                // Arguments go in as (currentOrderId = orderId, oldOrderId = currentOrderId,
                // isCreate = isNewLamp), matching the order of the FailOrderDao parameters.
                FailOrderDao.saveFailOrder(orderId, currentOrderId, lampId, buyDays * 24 * 60 * 60, userId, isNewLamp);
                // Same shape as the failure reply built in onSuccess, so handlePayResult sees one
                // format for every failure.
                JSONObject failJson = new JSONObject();
                try {
                    failJson.put("status", "0");
                    failJson.put("list_id", orderId);
                    handlePayResult(failJson.toString());
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                SaveOrderService.start(getActivity());
                try {
                    // Blocks the thread that delivered the error for three seconds before
                    // resending.
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                if (isNewLamp) {
                    LampApiClient.getInstance().createLamp(orderId, lampId, buyDays * 24 * 60 * 60, payCallback);
                } else {
                    LampApiClient.getInstance().renewLamp(orderId, currentOrderId, buyDays * 24 * 60 * 60, payCallback);
                }
                // Set after the resend, so an error from the retry takes the give-up branch.
                LampPreferences.setRequestSuccess(getActivity(), true);
            }
        }

        @Override
        public void onSuccess(String results) {
            if (Logger.enabled) {
                Log.d("QiFuPayManager.class", "\u66f4\u65b0\u8a02\u55ae\u6210\u529f:" + results);
            }
            loadingDialog.dismiss();
            loadingDialog = null;
            try {
                JSONObject object = new JSONObject(results);
                // Only status "1" passes the server reply through; any other or missing status
                // becomes a status 0 reply carrying the list id.
                if ((object.optString("status")).equals("1")) {
                    handlePayResult(results);
                } else {
                    JSONObject failJson = new JSONObject();
                    failJson.put("status", "0");
                    failJson.put("list_id", orderId);
                    handlePayResult(failJson.toString());
                }

            } catch (Exception e) {

            }

        }
    };


    /**
     * 调起支付
     */
    public abstract void pay(String appKey, String psID, MMCPayController.ServiceContent serviceContent, float price, String productName, String productDesc, boolean showUi, String result);

}
