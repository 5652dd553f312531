/*
 * Coordinates in-app payments across Alipay, WeChat Pay, UnionPay and Google Play billing (the GM
 * flow), then reports each outcome to one PayCallback on the main thread. Each payWith method
 * records the active flow and builds a channel-specific order string. It then asks OrderManager
 * for a server order and branches on the returned orderId and statusCode into retry, free, offline
 * or normal payment. Every channel client created here shares one DefaultPayListener, which maps
 * an order id back to product, server id and ServiceContent by reading the encoded copy saved in
 * orderPrefs before payment. Offline orders live in a separate preference file reached through
 * static helpers, and GM launches wait until the listener's onPayFinished has run.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Random;

import oms.mmc.R;
import oms.mmc.pay.alipay.AlipayLauncher;
import oms.mmc.pay.alipay.AlipayOrderBuilder;
import oms.mmc.pay.gmpay.GmPayHelper;
import oms.mmc.pay.gmpay.GmPayUtils;
import oms.mmc.pay.service.SaveOrderService;
import pay.unionpay.UnionPayHandler;
import pay.unionpay.UnionPayUtils;
import oms.mmc.pay.util.PayLog;
import oms.mmc.pay.wxpay.WXPayController;
import oms.mmc.pay.wxpay.WXPayUtils;
import oms.mmc.util.LogUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付控制器，统一处理支付宝、微信、银联与GM支付
 *
 */
public class MMCPayController {
    /**
     * Log tag used by the controller and its nested types, including the static
     * ServiceContent.parse.
     */
    public static final String TAG = MMCPayController.class.getSimpleName();
    /**
     * 支付宝客户端
     */
    private AlipayLauncher aliPayClient;
    /**
     * 微信支付客户端
     */
    private WXPayController wxPayClient;
    /**
     * 银联支付客户端
     */
    private UnionPayHandler unionPayClient;
    /**
     * GM支付客户端
     */
    private GmPayHelper gmPayClient;

    private Context context;
    private OrderManager orderManager;
    private PayCallback callback;
    /**
     * Holds each order's content, encoded with CryptoUtil and keyed by order id. It is written
     * before a channel launches and read back by DefaultPayListener to rebuild the callback
     * arguments.
     */
    private SharedPreferences orderPrefs;
    /**
     * Separate store for WeChat orders. DefaultPayListener removes the order's entry on success,
     * failure or cancel, and WXPayUtils receives it alongside orderPrefs.
     */
    private SharedPreferences wechatOrderPrefs;

    /**
     * One instance is given to every channel client built by the getters, so all channel results
     * go through the same success, failure and cancel handling.
     */
    private DefaultPayListener payListener;
    /**
     * Extra observers handed to PayHelper and the order builders. addPayListener skips null, but
     * duplicates are kept and nothing here removes an entry.
     */
    private List<PayResultListener> payListeners = new ArrayList<>();

    /**
     * Set to true only in onPayFinished while a GM client exists. Until then GM launches are
     * parked in delayedTask instead of started.
     */
    private boolean gmReady = false;


    /**
     * Set at the start of each payWith method and read by onActivityResult to pick the client that
     * receives activity results. While it is NONE, results are not forwarded.
     */
    private MMCPayFlow payFlow = MMCPayFlow.NONE;


    private String appId;
    /**
     * The sit value of the most recent GM payment. When it is non-empty, a GM purchase success for
     * a non-gm payload waits for the server save before success is reported.
     */
    private String gmExtra;
    /**
     * Bound to the main looper, so the notify methods deliver callbacks on the UI thread whichever
     * thread produced the result.
     */
    private Handler handler;

    private boolean initialized = false;
    /**
     * Holds at most one parked GM launch. A newer GM order made while setup is unfinished replaces
     * it, and onPayFinished runs it once and then clears it.
     */
    private DelayedTask delayedTask;

    /**
     * 初始化支付客户端
     *
     * @param context  上下文
     * @param appId    appId
     * @param callback 支付回调
     */
    public MMCPayController(Context context, String appId, PayCallback callback) {
        // The static PayLog switch follows LogUtil.DEBUG, so payment logging appears only in debug
        // builds.
        PayLog.setEnabled(LogUtil.DEBUG);

        this.context = context;
        this.appId = appId;
        this.callback = callback;

        payListener = new DefaultPayListener();
        // The shared OrderManager from getInstance handles requestOrder, setOrderExtras and
        // sendGooglePayData for every channel.
        orderManager = OrderManager.getInstance(this.context);
        orderPrefs = context.getSharedPreferences("oms.mmc.mmcpaycontroller", Context.MODE_PRIVATE);


        wechatOrderPrefs = context.getSharedPreferences("oms.mmc.pay.wechat.save.new", Context.MODE_PRIVATE);
        handler = new Handler(Looper.getMainLooper());
    }

    /**
     * 本地存储获取
     *
     * @param orderId 订单号
     * @return
     */
    private String loadLocalOrder(String orderId) {
        // Returns the decoded order JSON stored under orderId. It returns null when no entry
        // exists or decoding throws, and each case is logged.
        String res = null;
        // 在支付的时候 会有一份存到本地的数据
        String orderString = orderPrefs.getString(orderId, null);
        // A missing entry and an empty entry are treated the same way.
        if (TextUtils.isEmpty(orderString)) {
            PayLog.error(TAG, "getServiceContentFromLocal没有找到对应订单号码的内容:" + orderId);
        } else {
            try {
                // The stored value is CryptoUtil-encoded, so its decoded bytes are read as UTF-8
                // to rebuild the JSON text saved at launch time.
                String decodeString = new String(CryptoUtil.decode(orderString), "UTF-8");
                PayLog.info(TAG, "支付完成之后从本地SP获取存放的订单信息 : " + decodeString);
                // clear() empties the whole orderPrefs file, not just this orderId. Any later
                // lookup of any order therefore returns null until something new is stored, which
                // is why the GM success path keeps its own copy in gmOrderContent.
                orderPrefs.edit().clear().apply();// 读取之后就清空
                res = decodeString;
            } catch (Exception e) {
                PayLog.error(TAG, "getServiceContentFromLocal出错订单id:" + orderId, e);
            }
        }
        return res;
    }

    /**
     * 获取离线订单信息
     *
     * @param context 上下文
     * @return
     */
    public static Map<String, String> getOfflineOrders(Context context) {
        // Returns every entry of the offline preference file, mapping order id to saved content.
        // The unchecked cast relies on the values being strings, which saveOfflineOrder writes.
        return (Map<String, String>) context.getSharedPreferences("oms.mmc.off",
                Context.MODE_PRIVATE).getAll();
    }

    /**
     * 加载GM支付
     *
     * @param context    上下文
     * @param gmPayClient  gm客户端支付
     * @param orderId      订单Id
     * @param statusCode   状态
     * @param orderContent 关联订单内容
     * @param productId    商品Id
     */
    private void launchGmPay(
            final Activity context,
            final GmPayHelper gmPayClient,
            final String orderId,
            final int statusCode,
            final String orderContent,
            final String productId
    ) {

        // Saves the order, notifies the extra listeners and then starts the Google purchase with
        // orderId attached. A false return from startPurchase goes to the shared listener as a
        // failure for this order.
        final Activity activity = context;
        // 支付回调时需要用到订单内容，所以需要提前保存
        orderPrefs.edit().putString(orderId, CryptoUtil.encode(orderContent)).apply();
        PayHelper.notifyPayModeListeners(payListeners, orderId, statusCode);


        // 此为支付回调中的requestCode--onActivityResult
        int requestCode = activity.hashCode() + 868 + new Random().nextInt(100);

        if (!gmPayClient.startPurchase(
                activity,
                productId,
                requestCode,
                orderId
        )) {
            // onFailure reads the content saved just above, so the failure callback still carries
            // the product and server ids.
            payListener.onFailure(orderId, null);
        }

    }

    /**
     * 支付成功之后删除本地的缓存数据
     *
     * @param context 上下文
     * @param orderId 订单id
     */
    public static void removeOfflineOrder(Context context, String orderId) {
        // Empty ids are ignored, and removing a key that is absent leaves the file unchanged.
        if (!TextUtils.isEmpty(orderId)) {
            context.getSharedPreferences("oms.mmc.off", Context.MODE_PRIVATE)
                    .edit()
                    .remove(orderId)
                    .apply();
        }
    }

    /**
     * 存储一份离线订单
     *
     * @param context      上下文
     * @param orderId      订单请求返回的
     * @param orderContent 订单内容
     */
    public static void saveOfflineOrder(Context context, String orderId, String orderContent) {
        if (TextUtils.isEmpty(orderId)) {
            return;
        }
        // Nothing is stored for content that is empty or that is the literal text null, such as a
        // null that was concatenated into a string.
        if (TextUtils.isEmpty(orderContent) || "null".equals(orderContent)) {
            return;
        }
        PayLog.info(TAG, "设置离线数据：" + orderContent);
        context.getSharedPreferences("oms.mmc.off", Context.MODE_PRIVATE)
                .edit()
                .putString(orderId, orderContent)
                .apply();

    }

    /**
     * 移除微信订单
     *
     * @param orderId 订单id
     */
    private void removeWechatOrder(String orderId) {
        if (!TextUtils.isEmpty(orderId)) {
            PayLog.info(TAG, "删除微信支付的信息订单号:" + orderId);
            // The entry is removed only if it holds a non-empty value. An absent or empty entry is
            // left in place.
            if (!TextUtils.isEmpty(wechatOrderPrefs.getString(orderId, ""))) {
                wechatOrderPrefs.edit().remove(orderId).apply();
            }
        }
    }


    /**
     * 生成支付宝对象
     *
     * @param context
     * @return
     */
    public AlipayLauncher getAliPayClient(Activity context) {
        // Created once and cached. Later calls return the first instance and ignore the activity
        // they pass.
        if (aliPayClient == null) {
            aliPayClient = new AlipayLauncher(context, payListener);
        }

        return aliPayClient;
    }

    /**
     * 获取GM支付客户端
     *
     * @param context         上下文
     * @param skuConsumable   需要消耗的类型
     * @param skuNonConsumble 不需要消耗的类型
     * @param skuSubs         返回订阅的类型
     * @return GMPay
     */
    public GmPayHelper getGmPayClient(
            final Activity context,
            final String[] skuConsumable,
            final String[] skuNonConsumble,
            final String[] skuSubs
    ) {
        // Delegates with no purchase filter.
        return getGmPayClient(context, skuConsumable, skuNonConsumble, skuSubs, null);
    }

    /**
     * 获取GM支付客户端
     *
     * @param context           上下文
     * @param skuConsumable     需要消耗的类型
     * @param skuNonConsumable  不需要消耗的类型
     * @param skuSubs           返回订阅的类型
     * @param purchaseFilter    购买过滤处理
     * @return                  GMPay
     */
    public GmPayHelper getGmPayClient(
            final Activity context,
            final String[] skuConsumable,
            final String[] skuNonConsumable,
            final String[] skuSubs,
            final GmPayHelper.PurchaseFilter purchaseFilter
    ) {
        // The SKU arrays and filter take effect only on the first call. After that the cached
        // helper is returned unchanged and startSetup is not called again.
        if (gmPayClient == null) {
            gmPayClient = new GmPayHelper(
                    context,
                    skuConsumable,
                    skuNonConsumable,
                    skuSubs,
                    payListener,
                    purchaseFilter
            );
            // Setup completion is not awaited here. GM launches check gmReady instead, and only
            // onPayFinished sets it.
            gmPayClient.startSetup();
        }

        return gmPayClient;
    }

    /**
     * 摧毁此支付客户端
     */
    public void onDestroy() {
        // Only the WeChat and GM clients get a teardown call. The Alipay and UnionPay clients are
        // left as they are.
        if (wxPayClient != null) {
            wxPayClient.unregisterApp();
        }
        if (gmPayClient != null) {
            gmPayClient.dispose();
        }

    }

    /**
     * 回调
     *
     * @param requestCode 请求code
     * @param resultCode  返回code
     * @param data        数据内容
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        // 只转发给当前支付流程对应的客户端
        if (gmPayClient != null && payFlow == MMCPayFlow.GMPAY) {
            // payFlow holds a single value, so at most one of these two clients receives the
            // result. During Alipay and WeChat flows nothing is forwarded.
            gmPayClient.onActivityResult(requestCode, resultCode, data);
        }
        if (unionPayClient != null && payFlow == MMCPayFlow.UNIONPAY) {
            unionPayClient.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * 支付宝支付
     *
     * @param context   上下文
     * @param aliClient 支付宝客户端
     * @param productId 产品Id
     * @param serverId  服务Id
     * @param content   关联内容
     * @param price     价格
     * @param name      商品名字
     * @param desc      商品描述
     * @param userName  用户名字
     */
    public void payWithAlipay(
            final Activity context,
            final AlipayLauncher aliClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final float price,
            final String name,
            final String desc,
            final String userName
    ) {
        // Delegates with no Alipay merchant id and pay mode 1.
        payWithAlipay(context, aliClient, productId, serverId, content, price, name, desc, userName, null, 1);
    }

    /**
     * * 支付宝支付
     *
     * @param context         上下文
     * @param aliClient       支付客户端
     * @param productId       产品Id
     * @param serverId        服务Id
     * @param content         关联内容
     * @param price           价格
     * @param name            商品名字
     * @param desc            商品描述
     * @param userName        用户名字
     * @param aliMerchantId   商家Id
     * @param payMode         支付模式
     */
    public void payWithAlipay(
            final Activity context,
            final AlipayLauncher aliClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final float price,
            final String name,
            final String desc,
            final String userName,
            final String aliMerchantId,
            final int payMode
    ) {
        // Recorded first so that onActivityResult stops forwarding to a GM or UnionPay client from
        // an earlier payment.
        payFlow = MMCPayFlow.ALIPAY;

        // The same orderContent is reused for the order request, for any retry dialog and, in the
        // normal case, for handleAlipayNotify.
        final String orderContent = AlipayOrderBuilder.buildOrderContent(
                context,
                appId,
                productId,
                serverId,
                content,
                name,
                desc,
                userName,
                aliMerchantId,
                payMode
        );

        PayLog.info(
                TAG,
                "[AliPay] [Order] [Add] 支付第一步请求添加订单时候开发者生成的ServiceContent内容:\n" + content.getContent()
        );
        // requestOrder replies through onResult. The branch taken depends on whether an orderId
        // came back and whether statusCode is 0, 1 or 2.
        orderManager.requestOrder(
                context,
                orderContent,
                new PayResultListener() {

                    @Override
                    public void onResult(String orderId, int statusCode) {
                        Activity activity = context;
                        // If the activity is null or finishing, a failure with every argument null
                        // is reported and nothing is launched.
                        if (activity != null && !activity.isFinishing()) {
                            // For example, an empty orderId, or statusCode 3 with an id, counts as
                            // no usable order. With a merchant id the user is offered a retry;
                            // without one the order is built locally through createOrder.
                            if (TextUtils.isEmpty(orderId)
                                    || !(statusCode == 0 ||
                                    statusCode == 1 ||
                                    statusCode == 2)
                                    ) {
                                if (!TextUtils.isEmpty(aliMerchantId)) {
                                    PayLog.info(TAG, "[AliPay] 支付宝支付重试");
                                    // this is the current listener, so a retried request comes
                                    // back to this same onResult and is branched again.
                                    PayHelper.showRetryDialog(
                                            activity,
                                            orderContent,
                                            this,
                                            orderManager,
                                            MMCPayController.this
                                    );
                                } else {
                                    PayLog.info(TAG, "[AliPay] 支付宝离线支付");
                                    AlipayOrderBuilder.createOrder(
                                            activity,
                                            aliClient,
                                            statusCode,
                                            productId,
                                            serverId,
                                            content,
                                            price,
                                            name,
                                            desc,
                                            MMCPayController.this.appId,
                                            orderPrefs,
                                            payListeners
                                    );
                                }
                            } else {
                                // With a valid order id, statusCode 0 still leads to the retry
                                // dialog, 2 to the free path and 1 to the normal Alipay launch.
                                if (statusCode == 0) {
                                    PayLog.info(TAG, "[AliPay] 支付宝支付重试");
                                    PayHelper.showRetryDialog(
                                            activity,
                                            orderContent,
                                            this,
                                            orderManager,
                                            MMCPayController.this
                                    );
                                } else if (statusCode == 2) {
                                    PayLog.info(TAG, "[AliPay] 支付宝免单");
                                    // payFree receives the listeners and this controller, so a
                                    // free order is settled without opening Alipay.
                                    PayHelper.payFree(
                                            orderId,
                                            statusCode,
                                            productId,
                                            serverId,
                                            content,
                                            payListeners,
                                            MMCPayController.this
                                    );
                                } else {
                                    PayLog.info(TAG, "[AliPay] 支付宝正常支付");
                                    try {
                                        // handleAlipayNotify gets orderPrefs, the store that
                                        // DefaultPayListener later reads by order id.
                                        AlipayOrderBuilder.handleAlipayNotify(
                                                activity,
                                                aliClient,
                                                orderId,
                                                statusCode,
                                                orderContent,
                                                orderPrefs,
                                                payListeners
                                        );
                                    } catch (Exception exp) {
                                        PayLog.error(TAG, "[AliPay] alipay方法执行出错", exp);
                                        exp.printStackTrace();
                                        // Any exception from the launch is reported as a failure
                                        // carrying product, server id and content but no order id.
                                        notifyPayFailure(null, productId, serverId, content, null);
                                    }
                                }
                            }
                        } else {
                            notifyPayFailure((String) null, (String) null, (String) null, (ServiceContent) null, (String) null);
                        }
                    }
                }
        );
    }


    /**
     * 银联支付
     *
     * @param context      上下文
     * @param client       银联客户端
     * @param productId    产品Id
     * @param serverId     服务Id
     * @param content      关联内容
     * @param productName  商品名字
     * @param productDesc  商品描述
     * @param unionPayMode
     */
    public void payWithUnionPay(
            final Activity context,
            final UnionPayHandler client,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String productName,
            final String productDesc,
            final String unionPayMode
    ) {
        // Delegates with no UnionPay merchant and pay mode 1.
        payWithUnionPay(context, client, productId, serverId, content, productName, productDesc, unionPayMode, null, 1);
    }

    /**
     * 银联支付
     *
     * @param context          上下文
     * @param client           银联客户端
     * @param productId        产品Id
     * @param serverId         服务Id
     * @param content          关联内容
     * @param productName      商品名字
     * @param productDesc      商品描述
     * @param unionPayMode
     * @param unionPayMerchant 商家Id
     * @param payMode          支付模式
     */
    public void payWithUnionPay(
            final Activity context,
            final UnionPayHandler client,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String productName,
            final String productDesc,
            final String unionPayMode,
            final String unionPayMerchant,
            final int payMode
    ) {
        // Routes later onActivityResult calls to the UnionPay client.
        payFlow = MMCPayFlow.UNIONPAY;
        final Activity activity = context;

        final String orderContent = UnionPayUtils.buildOrderString(
                activity,
                appId,
                productId,
                serverId,
                content,
                unionPayMode,
                unionPayMerchant,
                payMode
        );
        PayLog.info(TAG, "[UnionPay] [Order] [Add] 支付第一步请求添加订单时候开发者生成的ServiceContent内容:\n" + content.getContent());
        orderManager.requestOrder(activity, orderContent, new PayResultListener() {
            @Override
            public void onResult(String orderId, int statusCode) {
                // A finishing activity ends the flow with no callback at all, unlike the Alipay
                // and WeChat paths, which report a failure.
                if (activity.isFinishing()) {
                    return;
                }
                // Only an empty orderId leads to a retry. Any status other than 2, including 0,
                // takes the normal UnionPay path.
                if (TextUtils.isEmpty(orderId)) {
                    PayLog.info(TAG, "[UnionPay] UnionPay支付重试");
                    PayHelper.showRetryDialog(
                            activity,
                            orderContent,
                            this,
                            orderManager,
                            MMCPayController.this
                    );
                } else {
                    if (statusCode == 2) {
                        PayLog.info(TAG, "[UnionPay] UnionPay免费支付");
                        PayHelper.payFree(
                                orderId,
                                statusCode,
                                productId,
                                serverId,
                                content,
                                payListeners,
                                MMCPayController.this
                        );
                    } else {
                        PayLog.info(TAG, "[UnionPay] UnionPay正常支付");
                        try {
                            // handleNotify receives orderPrefs and the listeners, so the result
                            // can later be mapped back by order id.
                            UnionPayUtils.handleNotify(
                                    activity,
                                    client,
                                    orderId,
                                    statusCode,
                                    orderContent,
                                    orderPrefs,
                                    payListeners
                            );
                        } catch (Exception exp) {
                            PayLog.error(TAG, "[UnionPay] unipay执行出错", exp);
                            // A launch exception becomes a failure callback without an order id.
                            notifyPayFailure(null, productId, serverId, content, null);
                        }

                    }
                }
            }
        });
    }

    /**
     * GM支付
     *
     * @param context   上下文
     * @param gmClient  GM客户端
     * @param productId 产品Id
     * @param serverId  服务Id
     * @param content   关联内容
     * @param skuName   商品名字
     */
    public void payWithGmPay(
            final Activity context,
            final GmPayHelper gmClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String skuName
    ) {
        // Delegates with no goods extra.
        payWithGmPay(context, gmClient, productId, serverId, content, skuName, null);
    }

    /**
     * GM支付
     *
     * @param context    上下文
     * @param gmClient   GM客户端
     * @param productId  产品Id
     * @param serverId   服务Id
     * @param content    关联内容
     * @param skuName    商品名字
     * @param goodsExtra
     */
    public void payWithGmPay(
            final Activity context,
            final GmPayHelper gmClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String skuName,
            final String goodsExtra
    ) {
        // Delegates with sit null and pay mode 1. As a result gmExtra is cleared, and a failed
        // order request falls through to the offline path.
        payWithGmPay(context, gmClient, productId, serverId, content, skuName, goodsExtra, null, 1);
    }

    /**
     * 使用google支付来支付
     *
     * @param context 当前activity
     * @param gmPayClient 使用GM支付的客户端
     * @param productId 产品Id
     * @param serverId  自定服务Id
     * @param content   自定义内容
     * @param skuName   接入GM当中包含的sku设置
     * @param goodsExtra 商品其他信息
     */
    public void payWithGmPay(
            final Activity context,
            final GmPayHelper gmPayClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String skuName,
            final String goodsExtra,
            final String sit,
            final int payMode
    ) {
        // Routes later onActivityResult calls to the GM client.
        payFlow = MMCPayFlow.GMPAY;

        // Kept in a field because the purchase result arrives later in DefaultPayListener, which
        // checks it to decide how success is reported.
        gmExtra = sit;

        final Activity activity = context;
        final String orderContent = GmPayUtils.buildPayParams(
                activity,
                appId,
                productId,
                serverId,
                content,
                goodsExtra,
                sit,
                payMode
        );

        PayLog.info(TAG, "[GMPay] [Order] [Add] 支付第一步请求添加订单时候开发者生成的ServiceContent内容:\n" + content.getContent());
        orderManager.requestOrder(activity, orderContent, new PayResultListener() {
            @Override
            public void onResult(final String orderId, final int statusCode) {
                // As with UnionPay, a finishing activity returns with no callback.
                if (activity.isFinishing()) {
                    return;
                }

                final String realOrderId;
                // For example, an empty orderId with sit set shows the retry dialog and returns.
                // With sit empty, a local id from createOrderId is used and the purchase still
                // goes ahead.
                if (TextUtils.isEmpty(orderId) || !(statusCode == 0 ||
                        statusCode == 1 ||
                        statusCode == 2)) {
                    // 未取到订单号或状态异常：有sit时重试，否则走离线支付
                    if (!TextUtils.isEmpty(sit)) {
                        PayHelper.showRetryDialog(activity, orderContent, this, orderManager, MMCPayController.this);
                        return;
                    } else {
                        PayLog.info(TAG, "[GMPay] GM离线支付");
                        realOrderId = GmPayUtils.createOrderId();
                    }
                } else {
                    // Free orders return at once, so no Google purchase starts.
                    if (statusCode == 2) {
                        PayLog.info(TAG, "[GMPay] GM免费支付");
                        PayHelper.payFree(orderId, statusCode, productId,
                                serverId, content, payListeners, MMCPayController.this);
                        return;
                    } else {
                        PayLog.info(TAG, "[GMPay] GM正常支付");
                        // The purchase id is taken from the server result through
                        // PayHelper.getOrderIdFromResult rather than used as it came back.
                        realOrderId = PayHelper.getOrderIdFromResult(orderId);
                    }
                }

                // An empty id is only logged: nothing is launched and no callback fires.
                if (TextUtils.isEmpty(realOrderId)) {
                    PayLog.info(TAG, "[GMPay] getOrderIdFromResult 为空");
                }
                else {
                    // When GM setup has already finished, the launch happens immediately and any
                    // earlier parked task is dropped. Otherwise the user sees an init toast and
                    // the launch waits for onPayFinished.
                    if (gmReady) {
                        delayedTask = null;
                        launchGmPay(activity, gmPayClient, realOrderId,
                                statusCode, orderContent, skuName);
                    } else {
                        Toast.makeText(activity, R.string.com_velviria_pay_init, Toast.LENGTH_LONG).show();
                        // The tag must equal the one onPayFinished checks; with a different tag
                        // the task would never run.
                        delayedTask = new DelayedTask("5") {
                            @Override
                            public void run() {
                                launchGmPay(activity, gmPayClient, realOrderId,
                                        statusCode, orderContent, skuName);
                            }
                        };
                    }
                }
            }
        });
    }


    /**
     * Delegates with no WeChat merchant id and pay mode 1.
     */
    public void payWithWechat(
            final Activity context,
            final WXPayController wxClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String productName,
            final String productDesc,
            final boolean isBuyVirtualCurrency,
            final String wechatPayMode
    ) {
        payWithWechat(context, wxClient, productId, serverId, content, productName, productDesc, isBuyVirtualCurrency, wechatPayMode, null, 1);
    }

    /**
     * 使用微信支付来支付
     *
     * @param context             当前activity
     * @param wxClient            微信支付客户端，用来设置返回
     * @param productId           产品Id，这是内部产品需求定义的id
     * @param serverId            自定义服务Id
     * @param content             自定义内容
     * @param productName         您所售卖的商品名称，例：充值500钻石
     * @param productDesc         您所售卖的商品描述
     * @param isBuyVirtualCurrency 是否为购买虚拟货币
     * @param wechatPayMode
     * @param payMode             支付模式
     */
    public void payWithWechat(
            final Activity context,
            final WXPayController wxClient,
            final String productId,
            final String serverId,
            final ServiceContent content,
            final String productName,
            final String productDesc,
            final boolean isBuyVirtualCurrency,
            final String wechatPayMode,
            final String wechatMchId,
            final int payMode
    ) {
        // WeChat results are not forwarded by onActivityResult; setting the flow only stops
        // forwarding to the other clients.
        payFlow = MMCPayFlow.WECHAT;

        // The virtual-currency flag goes into the order content and is passed again to
        // handleOrderResponse.
        final String orderContent = WXPayUtils.buildOrderContent(
                context,
                appId,
                productId,
                serverId,
                content,
                productName,
                productDesc,
                isBuyVirtualCurrency,
                wechatPayMode,
                wechatMchId,
                payMode
        );
        PayLog.info(TAG, "[WXPay] [Order] [Add] 支付第一步请求添加订单时候开发者生成的ServiceContent内容:\n" + content.getContent());

        final Activity activity = context;
        orderManager.requestOrder(
                activity,
                orderContent,
                new PayResultListener() {
                    @Override
                    public void onResult(String orderId, int statusCode) {
                        // A null or finishing activity is reported as a failure with every
                        // argument null.
                        if (activity != null && !activity.isFinishing()) {
                            // As with UnionPay, only an empty orderId leads to a retry. Statuses 0
                            // and 1 both take the normal path.
                            if (TextUtils.isEmpty(orderId)) {
                                PayLog.info(TAG, "[WXPay] 微信支付重试");
                                PayHelper.showRetryDialog(
                                        activity,
                                        orderContent,
                                        this,
                                        orderManager,
                                        MMCPayController.this
                                );
                            } else {
                                if (statusCode == 2) {
                                    PayLog.info(TAG, "[WXPay] 微信支付免费");
                                    PayHelper.payFree(
                                            orderId,
                                            statusCode,
                                            productId,
                                            serverId,
                                            content,
                                            payListeners,
                                            MMCPayController.this
                                    );
                                } else {
                                    PayLog.info(TAG, "[WXPay] 微信正常支付");
                                    try {
                                        // Unlike the other channels, WeChat also receives
                                        // wechatOrderPrefs, whose entry DefaultPayListener removes
                                        // once the payment ends.
                                        WXPayUtils.handleOrderResponse(
                                                activity,
                                                wxClient,
                                                orderId,
                                                statusCode,
                                                orderContent,
                                                isBuyVirtualCurrency,
                                                orderPrefs,
                                                wechatOrderPrefs,
                                                payListeners
                                        );
                                    } catch (Exception exp) {
                                        PayLog.error(TAG, "[WXPay] wxpay方法执行出错", exp);
                                        exp.printStackTrace();
                                        // A launch exception becomes a failure callback carrying
                                        // product, server id and content.
                                        notifyPayFailure(null, productId, serverId, content, null);
                                    }
                                }

                            }
                        } else {


                            notifyPayFailure((String) null, (String) null, (String) null, (ServiceContent) null, (String) null);
                        }
                    }
                }
        );
    }

    public void post(Runnable run) {
        // Every notify method goes through this, so callbacks always run later on the main thread
        // and never inline in the caller.
        handler.post(run);
    }

    /**
     * Uses the order-aware overload when the callback implements PayCallbackWithOrder; otherwise
     * the order id is dropped. A null callback makes the posted task do nothing.
     */
    public void notifyPaySuccess(final String orderId, final String productId, final String serverId, final ServiceContent content) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback instanceof PayCallbackWithOrder) {
                        ((PayCallbackWithOrder) callback).onPaySuccess(orderId, productId, serverId, content);
                    } else {
                        callback.onPaySuccess(productId, serverId, content);
                    }
                }
            }
        });
    }

    /**
     * Uses the same dispatch as notifyPaySuccess, choosing the order-aware overload when it is
     * available.
     */
    public void notifyPayFailure(final String orderId, final String productId, final String serverId, final ServiceContent content, String reason) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback instanceof PayCallbackWithOrder) {
                        ((PayCallbackWithOrder) callback).onPayFailure(orderId, productId, serverId, content);
                    } else {
                        callback.onPayFailure(productId, serverId, content);
                    }
                }
            }
        });
    }

    /**
     * 支付页的支付入口：优惠礼包与网页订单号随订单一起提交
     */
    public void startAlipay(Activity context, AlipayLauncher client, String productId, String serverId,
                            ServiceContent content, String merchantId, String name, String desc,
                            String prize, String onlineOrderId, int onlineOrderType) {
        // The extras are handed to OrderManager before payWithAlipay issues its order request.
        orderManager.setOrderExtras(prize, onlineOrderId, onlineOrderType);
        // Passes price 0 and no user name. merchantId decides between retry and offline when no
        // usable order comes back.
        payWithAlipay(context, client, productId, serverId, content, 0, name, desc, null, merchantId, 1);
    }

    public void startWechatPay(Activity context, WXPayController client, String productId, String serverId,
                               ServiceContent content, String name, String desc, String wechatPayMode,
                               String prize, String onlineOrderId, int onlineOrderType) {
        orderManager.setOrderExtras(prize, onlineOrderId, onlineOrderType);
        // Not a virtual-currency purchase, and no WeChat merchant id.
        payWithWechat(context, client, productId, serverId, content, name, desc, false, wechatPayMode, null, 1);
    }

    public void startUnionPay(Activity context, UnionPayHandler client, String productId, String serverId,
                              ServiceContent content, String name, String desc,
                              String prize, String onlineOrderId, int onlineOrderType) {
        orderManager.setOrderExtras(prize, onlineOrderId, onlineOrderType);
        // The UnionPay mode is fixed to 00, with no merchant and pay mode 1.
        payWithUnionPay(context, client, productId, serverId, content, name, desc, "00", null, 1);
    }

    public void startGmPay(Activity context, GmPayHelper client, String productId, String serverId,
                           ServiceContent content, String skuName,
                           String prize, String onlineOrderId, int onlineOrderType) {
        orderManager.setOrderExtras(prize, onlineOrderId, onlineOrderType);
        // Takes the six-argument GM overload, so sit is null, gmExtra is cleared and no goods
        // extra is sent.
        payWithGmPay(context, client, productId, serverId, content, skuName);
    }

    public void addPayListener(PayResultListener listener) {
        // Null listeners are skipped so the notify loops in PayHelper never receive a null entry.
        if (listener != null) {
            payListeners.add(listener);
        }
    }

    /**
     * 获取微信支付客户端
     *
     * @param context activity
     * @return WXPayController
     */
    public WXPayController getWechatPayClient(Activity context) {
        // Created once and cached. Later calls return the first instance whatever activity they
        // pass.
        if (wxPayClient == null) {
            wxPayClient = new WXPayController(context, payListener);
        }
        return wxPayClient;
    }

    /**
     * Uses the same dispatch as notifyPaySuccess, choosing the order-aware overload when it is
     * available.
     */
    public void notifyPayCancel(final String orderId, final String productId, final String serverId, final ServiceContent content) {
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    if (callback instanceof PayCallbackWithOrder) {
                        ((PayCallbackWithOrder) callback).onPayCancel(orderId, productId, serverId, content);
                    } else {
                        callback.onPayCancel(productId, serverId, content);
                    }
                }
            }
        });
    }

    /**
     * 获取银联支付客户端
     *
     * @param context activity
     * @return UnionPayHandler
     */
    public UnionPayHandler getUnionPayClient(Activity context) {
        // Created once and cached. Later calls return the first instance whatever activity they
        // pass.
        if (unionPayClient == null) {
            unionPayClient = new UnionPayHandler(context, payListener);
        }
        return unionPayClient;
    }

    /**
     * 支付结果监听
     */
    private class DefaultPayListener implements PaymentListener {

        /**
         * Decoded order content read during a GM success. It is kept because that read empties
         * orderPrefs, which leaves onSuccess with nothing to find. It is assigned only in the
         * gm-payload branch and never reset, so it stays as the fallback for later successes.
         */
        private String gmOrderContent = null;

        @Override
        public void onPayStart() {

        }

        @Override
        public void onCancel(String orderId) {
            // Without an order id, the cancel is reported with every argument null.
            if (TextUtils.isEmpty(orderId)) {
                PayLog.error(TAG, "支付取消，返回的订单号为空");
                notifyPayCancel(null, null, null, null);
            } else {
                // The WeChat entry is removed first, whichever channel produced the cancel.
                removeWechatOrder(orderId);
                // 拿到订单号码，到本地查询本地的订单详情
                String orderString = loadLocalOrder(orderId);
                if (TextUtils.isEmpty(orderString)) {
                    PayLog.error(TAG, "支付取消，从本地拿到的订单信息为空");
                    notifyPayCancel(orderId, null, null, null);
                } else {
                    try {
                        // The productid, serverid and servicecontent fields must all exist.
                        // getString throws on a missing field, and the cancel is then reported
                        // with only the order id.
                        JSONObject json = new JSONObject(orderString);// 本地返回格式是已经解码过的
                        String productId = json.getString("productid");
                        String serverId = json.getString("serverid");
                        String contentStr = json.getString("servicecontent");
                        // servicecontent is itself encoded, so ServiceContent.parse decodes it and
                        // may return null.
                        notifyPayCancel(orderId, productId, serverId, ServiceContent.parse(contentStr));
                    } catch (JSONException e1) {
                        PayLog.error(TAG, "onPayCancel解析本地的订单信息出错!", e1);
                        notifyPayCancel(orderId, null, null, null);
                    }
                }
            }
        }


        /**
         * GM支付成功回调，purchaseData为GM返回的购买数据JSON
         */
        @Override
        public void onPaySuccess(String orderId, int statusCode, String purchaseData, String signature) {
            // Without an order id, a failure with every argument null is reported and purchaseData
            // is not read.
            if (TextUtils.isEmpty(orderId)) {
                PayLog.error(TAG, "GM支付成功，但是返回的订单号为空");
                notifyPayFailure((String) null, (String) null, (String) null, (ServiceContent) null, (String) null);
            } else {
                PayLog.info(TAG, "GM支付成功！！！");
                // json解析purchaseData，通过developerPayload字段获取订单号码去查询本地对应订单信息
                try {
                    // purchaseData must be JSON. A parse error at any step below is reported as a
                    // failure carrying only the order id.
                    JSONObject data = new JSONObject(purchaseData);
                    String developerPayload = data.optString("developerPayload");
                    String orderIdInObject = data.optString("orderId");
                    // A payload containing gm is handled locally: the Google data is encoded and
                    // stored offline together with the order content, and success is reported
                    // without any server call.
                    if (developerPayload.contains("gm")) {
                        JSONObject gmLocalObject = new JSONObject();
                        // Only the purchase JSON is encoded. The signature and the Google response
                        // code are stored as given.
                        gmLocalObject.putOpt("INAPP_PURCHASE_DATA", CryptoUtil.encode(purchaseData.getBytes()));
                        gmLocalObject.putOpt("INAPP_DATA_SIGNATURE", signature);
                        gmLocalObject.putOpt("RESPONSE_CODE", statusCode);// GM那边返回的结果code

                        // 将GM数据保存到本地离线订单中
                        JSONObject saveObject = new JSONObject();
                        saveObject.putOpt("gmcontent", gmLocalObject.toString());
                        // 拿到订单号码，到本地查询本地的订单详情
                        gmOrderContent = loadLocalOrder(developerPayload);
                        if (!TextUtils.isEmpty(gmOrderContent)) {
                            saveObject.putOpt("ordercontent", gmOrderContent);
                        }
                        // Keyed by developerPayload. getOfflineOrders returns the entry until
                        // removeOfflineOrder drops it.
                        saveOfflineOrder(context, developerPayload, saveObject.toString());
                        // The lookup inside onSuccess finds orderPrefs already emptied by the read
                        // above, so it falls back to gmOrderContent.
                        onSuccess(orderId);
                    } else if (!TextUtils.isEmpty(gmExtra)) {
                        // googleOrderId为空时，把developerPayload设为订单号
                        if (TextUtils.isEmpty(orderIdInObject)) {
                            // With no Google order id, the payload is replaced by our order id and
                            // the modified JSON is sent with the flag 1. Otherwise the original
                            // purchaseData is sent with no flag.
                            data.putOpt("developerPayload", orderId);

                            // Success waits for the server save. A failed save reports a failure
                            // for this order with reason 50000.
                            orderManager.sendGooglePayData(statusCode, data.toString(), signature, "1", new OrderManager.SaveCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        onSuccess(orderId);
                                    } else {
                                        onFailure(orderId, "50000");
                                    }
                                }
                            });
                        } else {
                            orderManager.sendGooglePayData(statusCode, purchaseData, signature, null, new OrderManager.SaveCallback() {
                                @Override
                                public void onResult(boolean success) {
                                    if (success) {
                                        onSuccess(orderId);
                                    } else {
                                        onFailure(orderId, "50000");
                                    }
                                }
                            });
                        }
                    } else {
                        // googleOrderId为空时，把developerPayload设为订单号
                        if (TextUtils.isEmpty(orderIdInObject)) {
                            // Without gmExtra, the data is sent with no callback and success is
                            // reported at once, without waiting for the save.
                            data.putOpt("developerPayload", orderId);
                            orderManager.sendGooglePayData(statusCode, data.toString(), signature, "1", null);
                        } else {
                            orderManager.sendGooglePayData(statusCode, purchaseData, signature, null, null);
                        }
                        onSuccess(orderId);
                    }
                } catch (JSONException e1) {
                    PayLog.error(TAG, "onGMPaySuccessed解析出错!", e1);
                    notifyPayFailure(orderId, null, null, null, null);
                }
            }
        }

        @Override
        public void onFailure(String orderId, String reason) {
            // Without an order id, a failure with every argument null is reported.
            if (TextUtils.isEmpty(orderId)) {
                PayLog.error(TAG, "支付失败，返回的订单号为空");
                notifyPayFailure((String) null, (String) null, (String) null, (ServiceContent) null, (String) null);
            } else {
                // The WeChat entry is removed before the lookup, whichever channel failed.
                removeWechatOrder(orderId);
                // 拿到订单号码，到本地查询本地的订单详情
                String orderString = loadLocalOrder(orderId);
                if (TextUtils.isEmpty(orderString)) {
                    PayLog.error(TAG, "支付失败，从本地拿到的订单信息为空");
                    notifyPayFailure(orderId, null, null, null, null);
                } else {
                    try {
                        // A missing field makes getString throw, and the failure is then reported
                        // with only the order id.
                        JSONObject json = new JSONObject(orderString);// 本地返回格式是已经解码过的
                        String productId = json.getString("productid");
                        String serverId = json.getString("serverid");
                        String contentStr = json.getString("servicecontent");
                        // Only this path forwards reason; the other failure calls in this listener
                        // pass null.
                        notifyPayFailure(orderId, productId, serverId, ServiceContent.parse(contentStr), reason);
                    } catch (JSONException e1) {
                        PayLog.error(TAG, "onPayFailture解析本地的订单信息出错!", e1);
                        notifyPayFailure(orderId, null, null, null, null);
                    }
                }
            }
        }

        @Override
        public void onFinish() {
            // onFinish and onPayFinished share the same behaviour.
            onPayFinished();
        }

        @Override
        public void onPayFinished() {
            // If no GM client exists this does nothing, and gmReady stays false.
            if (gmPayClient != null) {
                gmReady = true;
                // The parked launch runs at most once. Clearing it prevents a later finish from
                // starting a second purchase.
                if (delayedTask != null && delayedTask.matchesTag("5")) {
                    delayedTask.run();
                    delayedTask = null;
                }
            }
        }

        @Override
        public void onSuccess(String orderId) {
            // An empty id is only logged and no callback is sent.
            if (TextUtils.isEmpty(orderId)) {
                PayLog.error(TAG, "支付成功，但是返回的订单号为空");
            } else {
                // The WeChat entry is removed before the lookup, whichever channel succeeded.
                removeWechatOrder(orderId);
                // 拿到订单号码，到本地查询本地的订单详情
                String orderString = loadLocalOrder(orderId);
                // gmOrderContent is used only when the normal lookup comes back empty, which is
                // the case after a GM success has already read and cleared orderPrefs.
                if (TextUtils.isEmpty(orderString) && !TextUtils.isEmpty(gmOrderContent)) {
                    orderString = gmOrderContent;
                }
                if (TextUtils.isEmpty(orderString)) {
                    PayLog.error(TAG, "支付成功，但是从本地拿到的订单信息为空");
                } else {
                    try {
                        JSONObject json = new JSONObject(orderString);// 本地返回格式是已经解码过的
                        String productId = json.getString("productid");
                        String serverId = json.getString("serverid");
                        String contentStr = json.getString("servicecontent");
                        notifyPaySuccess(orderId, productId, serverId, ServiceContent.parse(contentStr));
                        // SaveOrderService starts only after a success whose order content parsed.
                        SaveOrderService.start(context);
                    } catch (JSONException e1) {
                        // A parse error is only logged, so the callback never hears of this
                        // success.
                        PayLog.error(TAG, "onPaySuccessed解析本地的订单信息出错!", e1);
                    }
                }
            }
        }

    }

    /**
     * 服务器的内容使用类
     */
    public static class ServiceContent implements Parcelable {
        /**
         * Serialised both to a Parcel and, through toEncodedString, to the encoded JSON that parse
         * reads.
         */
        private int version;
        private String content;

        public ServiceContent(int version, String content) {
            this.version = version;
            this.content = content;
        }

        /**
         * Reads fields in the order writeToParcel writes them: version, then content.
         */
        protected ServiceContent(Parcel in) {
            version = in.readInt();
            content = in.readString();
        }

        public static final Creator<ServiceContent> CREATOR = new Creator<ServiceContent>() {
            @Override
            public ServiceContent createFromParcel(Parcel in) {
                return new ServiceContent(in);
            }

            @Override
            public ServiceContent[] newArray(int size) {
                return new ServiceContent[size];
            }
        };

        /**
         * The reverse of toEncodedString: it decodes the text, then reads version and content. Any
         * exception during decoding or parsing is logged and null is returned.
         */
        public static ServiceContent parse(String orderOriginData) {
            ServiceContent content = null;
            try {
                // 内容是编码过的JSON，先解码
                String jsonString = new String(CryptoUtil.decode(orderOriginData), "UTF-8");
                JSONObject json = new JSONObject(jsonString);
                // Both fields are required, and a missing one throws, so the method returns null.
                int version = json.getInt("version");
                String cnt = json.getString("content");
                content = new ServiceContent(version, cnt);
            } catch (Exception e) {
                PayLog.error(TAG, "parseServiceContent执行出错", e);
            }
            return content;
        }

        /**
         * 将版本号和内容编码成字符串
         *
         * @return String
         */
        public String toEncodedString() {
            // If put throws, the object may lack a field, but it is still encoded and returned.
            JSONObject object = new JSONObject();
            try {
                object.put("version", version);
                object.put("content", content);
            } catch (JSONException exp) {
                PayLog.error(TAG, "getContentString执行出错", exp);
            }
            // The result can go into order content and come back through parse.
            return CryptoUtil.encode(object.toString());
        }

        /**
         * 获取订单内容
         *
         * @return String
         */
        public String getContent() {
            return content;
        }

        @Override
        public int describeContents() {
            // No file descriptors are written, so 0 is returned.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(version);
            // The write order must match the Parcel constructor: version, then content.
            dest.writeString(content);
        }
    }

    /**
     * 支付完成回调
     */
    public interface PayCallback {

        /**
         * 支付成功确认
         *
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPaySuccess(String productId, String serverId, ServiceContent serviceContent);

        /**
         * 支付失败
         *
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPayFailure(String productId, String serverId, ServiceContent serviceContent);

        /**
         * 支付取消
         *
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPayCancel(String productId, String serverId, ServiceContent serviceContent);
    }

    /**
     * 支付订单回调
     */
    public interface PayCallbackWithOrder extends PayCallback {
        /**
         * 支付成功
         *
         * @param orderId        订单Id
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPaySuccess(String orderId, String productId, String serverId, ServiceContent serviceContent);

        /**
         * 支付失败
         *
         * @param orderId        订单Id
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPayFailure(String orderId, String productId, String serverId, ServiceContent serviceContent);

        /**
         * 支付取消
         *
         * @param orderId        订单Id
         * @param productId      产品Id
         * @param serverId       服务Id
         * @param serviceContent 服务内容
         */
        void onPayCancel(String orderId, String productId, String serverId, ServiceContent serviceContent);
    }


    /**
     * 支付订单回调
     */
    public interface PayResultListener {
        /**
         * 支付结果回调
         *
         * @param orderId    订单Id
         * @param statusCode 结果code
         */
        void onResult(String orderId, int statusCode);
    }

    /**
     * 支付流程使用的是哪个平台
     */
    private enum MMCPayFlow {
        /**
         * NONE is the starting value of payFlow before any payment begins.
         */
        ALIPAY, WECHAT, UNIONPAY, GMPAY, MMPAY, NONE
    }

    /**
     * 延迟任务
     */
    abstract class DelayedTask implements Runnable {
        /**
         * Compared by matchesTag when onPayFinished decides whether to run the parked launch.
         */
        String tag;

        public DelayedTask(String tag) {
            this.tag = tag;
        }

        public boolean matchesTag(String tag) {
            // A task with an empty or null tag never matches, so onPayFinished would never run it.
            if (TextUtils.isEmpty(this.tag)) {
                return false;
            } else {
                return this.tag.equals(tag);
            }
        }
    }
}
