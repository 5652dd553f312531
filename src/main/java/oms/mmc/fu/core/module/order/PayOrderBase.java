/*
 * Base for modules that buy lingfu actions. pay() applies the chosen action to the LingFu, updates
 * its jiachi counter and timestamps, packs them into a ServiceContent JSON, and either treats a
 * free QING as paid at once or hands off to the subclass's startPay. The four-argument
 * onPaySuccess parses that JSON back and inserts an OrderMap with the same keys OrderSyncManager
 * reads, then notifies success with the action value. Failure and cancel overloads that carry an
 * order id notify listeners; the overloads without one do nothing.
 */
package oms.mmc.fu.core.module.order;

import android.os.Bundle;
import android.util.Log;

import oms.mmc.base.BaseOrderModule;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.MMCPayController;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买灵符的基类
 * 
 */
public abstract class PayOrderBase extends BaseOrderModule implements ArrayResourceIds, MMCPayController.PayCallbackWithOrder {
    /**
     * Builds only payid and fuid, with type 1 as in pay(); a put failure is printed and the
     * partial content is still returned.
     */
    public static MMCPayController.ServiceContent createServiceContent(String pid, int lid) {
        JSONObject object = new JSONObject();
        try {
            object.put("payid", pid);
            object.put("fuid", lid);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new MMCPayController.ServiceContent(1, object.toString());
    }

    @Override
    public void onModuleCreate(Bundle savedInstanceState) {
        super.onModuleCreate(savedInstanceState);
    }

    /**
     * The overloads without an order id are left empty; results are handled by those that carry
     * one.
     */
    @Override
    public void onPaySuccess(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {
    }

    @Override
    public void onPaySuccess(String orderId, String productid, String serverid,
            MMCPayController.ServiceContent serviceContent) {
        // Expects the JSON built by pay(); getInt and getLong throw on missing keys, so content
        // without "action" and the timestamps falls into the catch, and no order is saved and no
        // success is sent.
        String serviceJson = serviceContent.getContent();
        LogUtil.d("[OnPayLinstener]", "serviceContent = " + serviceJson);
        LogUtil.d("[OnPayLinstener]", orderId + "");
        // 此处做交易完成的操作 产生 log 并保存
        long firstBuyTime;
        long lastTime;
        final long firstjiachiTime;
        long firstKaiGuangTime ;
        // 加持包和第一次进行灵符捐赠和开光的结合用 OrderMap 通过OrderDao 进行添加到数据库
        try {
            JSONObject object = new JSONObject(serviceJson);
            int fuid = object.getInt("fuid");
            String payid = object.getString("payid");
            int action = object.getInt("action");
            int jiachiNumber = object.getInt("jiachiNumber");
            firstjiachiTime = object.getLong("firstJiachiTime");
            firstBuyTime = object.getLong("firstQingFu");
            firstKaiGuangTime = object.getLong("firstKaiGuang");
            lastTime = object.getLong("lastTime");
            LingFu lingfu = new LingFu();
            lingfu.setFlags(fuid);
            LogUtil.d("lingfu= " + lingfu + ", action= " + action + ", payid=" + payid);
            // The record uses the same keys that OrderSyncManager writes, so purchases and synced
            // orders can be matched by payid and flags.
            OrderMap newInstance = OrderMap.newInstance(String.valueOf(System.currentTimeMillis()),
                    getHostContext().getString(R.string.app_id));
            newInstance.putInt("OrderMap_key_order_flags", fuid);
            newInstance.putString("OrderMap_key_order_fuid", payid);
            newInstance.putString("OrderMap_key_order_orderid", orderId);
            newInstance.putLong("firstJiachiTime", firstjiachiTime);
            newInstance.putLong("lastTime", lastTime);
            newInstance.putLong("firstQingFu", firstBuyTime);
            newInstance.putLong("firstKaiGuang", firstKaiGuangTime);
            newInstance.putInt("jiachiNumber", jiachiNumber);
            OrderDao.insertOrder(getHostContext(), newInstance);
            // The action value is passed as text, so listeners can tell which step was paid for.
            notifyPaySuccess(String.valueOf(action));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPayFailure(String orderId, String productid, String serverid,
            MMCPayController.ServiceContent serviceContent) {
        Log.i("OnPayLinstener", "setOnPayLinstenerproductid = " + productid + "serverid = " + serverid
                + "serviceContent = " + serviceContent);
        notifyPayFailed();
    }

    @Override
    public void onPayFailure(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {

    }

    @Override
    public void onPayCancel(String orderId, String productid, String serverid,
            MMCPayController.ServiceContent serviceContent) {
        notifyPayCancelled();
    }

    @Override
    public void onPayCancel(String productid, String serverid, MMCPayController.ServiceContent serviceContent) {

    }

    /**
     * 支付并获取网络订单
     */
    public void pay(final PaymentParams params) {

        JSONObject object = new JSONObject();
        // The caller's LingFu is changed in place before the payment result is known.
        LingFu lingfu = params.fu;
        try {
            // 对灵符进行操作
            switch (params.type) {
            case QING:
                lingfu.setQingfu();
                break;

            case KAIGUANG:
                lingfu.setKaiguang();
                break;

            case JIACHI:
                lingfu.setJiachi();
                break;

            default:
                break;
            }
            // 判断是否是加持包，判断第一次加持的时间,对第一次加持之后第一次加持表期当前日期加时间存放
            if (lingfu.isJiachi()) {
                // 如果加持次数为0，则说明没有加持过
                if (lingfu.jiachiNumber != 0) {
                    // Each jiachi buy extends a 60-day window counted from firstJiachiTime.
                    // Example: first jiachi 100 days ago with jiachiNumber 1 gives 100 > 60, so
                    // the count resets to 1 from now; with jiachiNumber 2, 100 < 120 and the count
                    // becomes 3.
                    long time = lingfu.firstJiachiTime;
                    long nowTime = System.currentTimeMillis();
                    // 这个时间大于加持包时限
                    long term = 1000L * 60 * 60 * 24 * 60;
                    // The int count times the long term is computed as a long, so a large count
                    // does not overflow.
                    if ((nowTime - time) > (lingfu.jiachiNumber * term)) {
                        lingfu.jiachiNumber = 1;
                        lingfu.firstJiachiTime = System.currentTimeMillis();
                    } else {
                        lingfu.jiachiNumber += 1;
                    }
                } else {
                    lingfu.jiachiNumber = 1;
                    lingfu.firstJiachiTime = System.currentTimeMillis();
                }
            }
            // 判断是否为第一次买灵符
            if (lingfu.isQingfu() && !lingfu.isJiachi() && !lingfu.isKaiguang()) {
                lingfu.firstBuyTime = System.currentTimeMillis();
            }
            // 判断是否为第一次开光并且记录开光的时间
            if (lingfu.isQingfu() && lingfu.isKaiguang() && !lingfu.isJiachi()) {
                lingfu.firstKaiGuangTime = System.currentTimeMillis();
            }
            // 记录上一次操作灵符的时间
            lingfu.lastTime = System.currentTimeMillis();
            // These keys must match what onPaySuccess and OrderSyncManager read back.
            object.put("payid", params.id);
            object.put("fuid", lingfu.flags);
            object.put("action", params.type.getValue());
            object.put("firstJiachiTime", lingfu.firstJiachiTime);
            object.put("jiachiNumber", lingfu.jiachiNumber);
            object.put("firstQingFu", lingfu.firstBuyTime);
            object.put("firstKaiGuang", lingfu.firstKaiGuangTime);
            object.put("lastTime", lingfu.lastTime);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        final MMCPayController.ServiceContent serviceContent = new MMCPayController.ServiceContent(1,
                object.toString());

        String[] orderTexts = PaymentOrderInfo.getOrderTexts(getHostActivity(), lingfu.getType(), lingfu.getId(),
                params.type);
        // The first order text becomes the app-tagged shop name and the second the shop content.
        params.shopName = AppUtil.buildAppTag(getHostContext(), null, orderTexts[0]);
        params.shopContent = orderTexts[1];
        final String serverid = PaymentOrderInfo.getResourceKey(lingfu.getType(), lingfu.getId(), params.type);

        LogUtil.d("[pay] service id= " + serverid);

        // 获得灵符是否免费与订单的类型是否为免费,免费则运行只能购买清符
        if (lingfu.isFree() && PaymentParams.PayType.QING == params.type) {
            onPaySuccess("", getProductId(), serverid, serviceContent);
        } else {
            startPay(getProductId(), serverid, serviceContent, params);
        }

    }

    /**
     * Subclasses may override this; the default is the same Product.ID that OrderSyncManager
     * syncs.
     */
    protected String getProductId() {
        return ArrayResourceIds.Product.ID;
    }

    /**
     * 
     * @param productId
     *            产品id
     * @param serverid
     *            服务id
     * @param serviceContent
     *            服务器内容
     * @param params
     *            订单的参数
     */
    protected abstract void startPay(String productId, String serverid, MMCPayController.ServiceContent serviceContent,
            PaymentParams params);

}
