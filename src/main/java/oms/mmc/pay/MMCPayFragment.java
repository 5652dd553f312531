/*
 * Runs the payment screen: it reads the launch parameters, checks which payment SDKs are present,
 * requests or looks up the order on the server, shows the order details and a list of configured
 * payment ways, and starts the chosen one through MMCPayController. onCreate must build
 * payController, loadingHelper and the channel clients first, because onViewCreated then binds the
 * views, builds the filtered pay list (which also sends the order request) and wires the adapter.
 * Progress is kept in payState, which the pay callbacks, the back handler and the confirm button
 * all read, and which becomes the activity result code. A WeChat payment is checked against the
 * server again when the fragment resumes, and the prize screen can change the price and refetch
 * the order.
 */
package oms.mmc.pay;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.StrikethroughSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.error.HttpError;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.fragment.BaseFragment;
import oms.mmc.app.listener.KeyDownListener;
import oms.mmc.pay.alipay.AlipayLauncher;
import oms.mmc.pay.gmpay.GmPayHelper;
import oms.mmc.pay.loading.LoadingHelper;
import pay.order.OrderHelper.PayRequest;
import pay.order.OrderHelper.ProductInfo;
import oms.mmc.pay.prize.MMCPrizeActivity;
import pay.unionpay.UnionPayHandler;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.pay.util.PayLog;
import oms.mmc.pay.wxpay.WXPayController;
import oms.mmc.pay.wxpay.WxPayResultListener;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.StringCodec;
import oms.mmc.widget.NetworkErrorDialog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 支付页面：初始化付款方式SDK，并发出支付申请
 *
 */

public class MMCPayFragment extends BaseFragment implements KeyDownListener, MMCPayController.PayCallback {

    public static final String TAG = MMCPayFragment.class.getSimpleName();
    /**
     * Request code used both for the phone-state permission request in confirmPay and for
     * launching the prize screen with startActivityForResult.
     */
    public static int REQUEST_CODE = 7000;
    protected ListView listView;
    protected PayModeAdapter payAdapter;
    protected Button confirmButton, prizeButton;
    /**
     * 购买服务信息
     */
    protected View detailLayout, loadLayout, successLayout;
    private View priceLayout;
    /**
     * 订单详情显示内容
     */
    protected TextView proNameView, proNumView, proMoneyView, originMoneyView, successProNameView;
    /**
     * 支付宝支付
     */
    protected AlipayLauncher alipayService;
    /**
     * 微信支付
     */
    protected WXPayController wxPayService;

    /**
     *银联支付
     */
    protected UnionPayHandler unionPayService;

    /**
     * Google原生内购
     */
    protected GmPayHelper gmPayService;

    /**
     * 支付选项
     */
    protected List<MMCPayOnLineParams> payItems;
    /**
     * 当前选中的支付选项
     */
    protected int selectedIndex = 0;
    /**
     * Created in onCreate; it must exist before onViewCreated, because fetchOrder and every result
     * handler show or dismiss dialogs through it.
     */
    protected LoadingHelper loadingHelper;
    /**
     * Holds only the dialog opened by payWithGmPay; the three pay callbacks pass it to
     * dismissProgress whichever channel was used.
     */
    protected ProgressDialog progressDialog;
    /**
     * 支付服务Controller
     */
    protected MMCPayController payController;
    /**
     * 传递进来的Intent参数信息
     */
    protected PayIntentParams intentParams;


    //是否使用加密接口
    protected boolean useEncodedResponse = false;


    //订单状态
    protected int payState = 1000;
    //回调接口OrderId
    protected String orderId;

    //是否挂起待定订单，需要重新查询
    protected boolean  pendingCheck = false;

    /**
     * Wraps the whole launch Intent under one key; onCreate later unpacks the PayIntentParams
     * extra stored under the same key inside that Intent.
     */
    public static MMCPayFragment newInstance(Intent i) {
        MMCPayFragment fragment = new MMCPayFragment();

        Bundle args = new Bundle();
        // With a null Intent no arguments are set at all, so onCreate finds getArguments() null
        // and closes the activity.
        if (i != null) {
            args.putParcelable("com_velviria_pay_intent_params", i);
            fragment.setArguments(args);
        }
        return fragment;
    }

    /**
     * Called after the READ_PHONE_STATE request that confirmPay makes before a UnionPay payment.
     * Only one permission is requested, so only the first grant result is read. When it is granted
     * the UnionPay payment starts; otherwise a tip is shown and nothing is paid.
     */
    private void handlePermissionResult(int requestCode, final int[] grantResults) {
        if (requestCode == REQUEST_CODE) {
            if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                payWithUnionPay();
            } else {
                //tip user our functionality relies on permission
                loadingHelper.showPermissionTip();
            }
        }
    }

    /**
     * 获取支付任务配置
     * loadPayItems必须在loadingHelper和intentParams都已经初始化完成后调用
     */
    protected void loadPayItems() {
        //初始化订单获取
        fetchOrder();

        // An empty configKey falls back to the "payment" online config entry.
        String key = intentParams.configKey;
        if (TextUtils.isEmpty(key)) {
            key = "payment";
        }

        // When the online value is missing, or parses to null or an empty list, the default list
        // is built instead, so payItems is never null after this block.
        String onlineValue = OnlineConfig.getConfigParam(getActivity(), key);
        if (!TextUtils.isEmpty(onlineValue)) {

            // useEncodedResponse is set in onCreate from the locale code, so the config string is
            // decoded before parsing only for a nonzero locale code.
            if (useEncodedResponse) {
                onlineValue = StringCodec.decode(onlineValue);
            }

            payItems = MMCPayOnLineParams.parseList(onlineValue);
            if (payItems == null || payItems.size() <= 0) {
                payItems = MMCPayOnLineParams.getDefaultList(getActivity(), intentParams.gmPayEnabled);
            }
        } else {
            payItems = MMCPayOnLineParams.getDefaultList(getActivity(), intentParams.gmPayEnabled);
        }

        //在线配置排序规则，1：推荐  0：不推荐
        Collections.sort(payItems, new Comparator() {
            // Ranks recommend "1" before "0"; any other pair, including two equal values or a
            // value other than "0" and "1", compares as equal.
            public int compareParams(MMCPayOnLineParams m1, MMCPayOnLineParams m2) {

                if (m1.recommend.equals("1") &&
                        m2.recommend.equals("0")) {
                    return -1;
                }

                if (m1.recommend.equals("0") &&
                        m2.recommend.equals("1")) {
                    return 1;
                }

                // Collections.sort is stable, so items that compare equal keep their configured
                // order. For example [A:0, B:1, C:0] becomes [B, A, C].
                return 0;
            }

            @Override
            public int compare(Object o1, Object o2) {
                return compareParams((MMCPayOnLineParams) o1, (MMCPayOnLineParams) o2);
            }
        });

        // Drops every item whose channel client was not created in initPayChannels: type "1" needs
        // alipayService, "2" wxPayService, "3" unionPayService, "4" gmPayService, and any other
        // type is always dropped. This is why initPayChannels must run before this method.
        for (int i = 0; i < payItems.size(); i++) {
            MMCPayOnLineParams item = payItems.get(i);
            if (item.payType.equals("1")) {
                if (this.alipayService == null) {
                    // After a removal the next item slides into index i, so i is stepped back to
                    // look at it again. For example, removing index 1 of [a, b, c] moves c to
                    // index 1, and the i-- makes the loop test it instead of skipping it.
                    payItems.remove(i);
                    i--;
                }
            } else {
                if (item.payType.equals("2")) {
                    if (this.wxPayService == null) {
                        payItems.remove(i);
                        i--;
                    }
                } else if (item.payType.equals("3")) {
                    if (this.unionPayService == null) {
                        payItems.remove(i);
                        i--;
                    }
                } else if (item.payType.equals("4")) {
                    if (this.gmPayService == null) {
                        payItems.remove(i);
                        i--;
                    }
                } else {
                    payItems.remove(i);
                    i--;
                }
            }

        }

    }

    /**
     * For each channel enabled in intentParams, first checks that the SDK class is on the
     * classpath, then gets the client from payController. A missing SDK leaves the client null,
     * which later removes that channel from payItems.
     */
    protected void initPayChannels() {
        if (this.intentParams.alipayEnabled) {
            try {
                // Class.forName throws ClassNotFoundException when the SDK is absent, so no client
                // is requested for a library that cannot load.
                Class.forName("com.alipay.sdk.app.PayTask");
                this.alipayService = this.payController.getAliPayClient(getActivity());
            } catch (ClassNotFoundException e) {
                this.alipayService = null;
                PayLog.error(TAG, "没有引入支付宝支付的SDK\ncompile \'com.alipay:msp:15.1.3:sdk\'\ncompile \'com.taobao:utdid:1.0.0\'");
            }
        }

        if (this.intentParams.wechatEnabled) {
            try {
                Class.forName("com.tencent.mm.sdk.openapi.WXAPIFactory");
                this.wxPayService = this.payController.getWechatPayClient(getActivity());
                // Registers WxPayCallback application-wide so the WeChat result reaches this
                // fragment, which forwards it to wxPayService using the order id.
                MMCApplication.setWXPayListener(getActivity(), new WxPayCallback());
            } catch (ClassNotFoundException e) {
                this.wxPayService = null;
                PayLog.error(TAG, "没有引入微信支付的SDK\ncompile \'com.tencent:mmsdk:1.8\'");
            }
        }

        if (this.intentParams.unionPayEnabled) {
            try {
                Class.forName("com.unionpay.UPPayAssistEx");
                this.unionPayService = this.payController.getUnionPayClient(getActivity());
            } catch (ClassNotFoundException e) {
                PayLog.error(TAG, "没有引入银联支付的SDK\ncompile \'com.union:biiiling:3.3.5\'");
                this.unionPayService = null;
            }
        }

        // Google Play billing has no class check; it needs both the gmPayEnabled flag and the Play
        // Store on the device.
        if (AppUtil.hasPlayStore(getActivity()) && this.intentParams.gmPayEnabled) {
            this.gmPayService = this.payController.getGmPayClient(getActivity(), intentParams.gmPayKey, intentParams.gmPaySku, intentParams.gmPayExtra);
        }

        // The order-id listener is added only when at least one channel exists; it fills orderId,
        // which WxPayCallback and verifyOrder depend on.
        if (this.alipayService != null || this.wxPayService != null || this.unionPayService != null
                || this.gmPayService != null) {
            this.payController.addPayListener(new OrderIdListener());
        }
    }

    /**
     * Expects PayIntentParams stored directly under the key, as onSaveInstanceState writes it, not
     * wrapped in an Intent as newInstance stores it.
     */
    public void restoreIntentParams(Bundle bundle) {
        this.intentParams = (PayIntentParams) bundle.getParcelable("com_velviria_pay_intent_params");
    }

    protected void bindViews(View view) {
        this.detailLayout = view.findViewById(R.id.com_velviria_pay_pro_detail);
        this.loadLayout = view.findViewById(R.id.com_velviria_pay_load_layout);
        this.successLayout = view.findViewById(R.id.com_velviria_pay_suc_layout);
        this.priceLayout = view.findViewById(R.id.com_velviria_pay_price_layout);
        this.proNameView = (TextView) view.findViewById(R.id.com_velviria_pay_pro_name);
        this.proNumView = (TextView) view.findViewById(R.id.com_velviria_pay_pro_num);
        this.proMoneyView = (TextView) view.findViewById(R.id.com_velviria_pay_pro_money);
        this.originMoneyView = (TextView) view.findViewById(R.id.com_velviria_pay_pro_origin_money);
        this.successProNameView = (TextView) view.findViewById(R.id.com_velviria_pay_suc_pro_name);
        this.listView = (ListView) view.findViewById(R.id.com_velviria_pay_choice_listview);
        this.confirmButton = (Button) view.findViewById(R.id.com_velviria_pay_button);
        this.prizeButton = (Button) view.findViewById(R.id.com_velviria_prize_button);
        // The prize button is made visible only when prizes are enabled and userId, channel and
        // productId are all present; otherwise it keeps the visibility set by the layout.
        if (this.intentParams.prizeEnabled && this.intentParams.userId != null && this.intentParams.channel != null && this.intentParams.productId != null) {
            this.prizeButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Marks the state 1001 before showSuccess, so the confirm button then closes the screen and
     * finishWithResult reports 1001.
     */
    @Override
    public void onPaySuccess(String serviceId, String requestPayMode, MMCPayController.ServiceContent serviceContent) {
        payState = 1001;

        //关闭等待弹出框
        loadingHelper.showSuccessTip();
        loadingHelper.dismissProgress(progressDialog);

        this.showSuccess();
    }

    @Override
    public void onPayFailure(String serviceId, String requestPayMode, MMCPayController.ServiceContent serviceContent) {
        // 1002 (failure) and 1003 (cancel) both allow the confirm button to start a new payment.
        payState = 1002;
        loadingHelper.dismissProgress(progressDialog);
        this.showFailure();
    }

    @Override
    public void onPayCancel(String serviceId, String requestPayMode, MMCPayController.ServiceContent serviceContent) {
        payState = 1003;
        loadingHelper.dismissProgress(progressDialog);
        this.showFailure();
    }

    @Override
    public boolean onFragmentKeyDown(int keyCode, KeyEvent event) {
        return super.onFragmentKeyDown(keyCode, event);
    }

    /**
     * payItems must already be built by loadPayItems, since the adapter is made from that list.
     * The adapter reports the chosen row back into selectedIndex, which confirmPay reads.
     */
    protected void setupViews() {
        this.payAdapter = new PayModeAdapter(getActivity(), payItems);
        this.payAdapter.setOnModeSelectedListener(new PayModeAdapter.OnModeSelectedListener() {
            @Override
            public void onModeSelected(int index) {
                selectedIndex = index;
            }
        });
        // The adapter also acts as the item click listener, so a tap on a row goes through it and
        // then to onModeSelected.
        this.listView.setOnItemClickListener(this.payAdapter);
        this.listView.setAdapter(this.payAdapter);
        this.confirmButton.setOnClickListener(new MMCPayFragment.ButtonClickListener());
        // Both buttons share one listener class, which tells them apart by view id.
        this.prizeButton.setOnClickListener(new MMCPayFragment.ButtonClickListener());
    }

    protected void confirmPay() {
        // Every way of paying may have been removed in loadPayItems; then there is nothing to start.
        if (payItems.size() <= 0) {
            return;
        }
        // selectedIndex is the position in the sorted, filtered list, so it picks the item the
        // user saw in that row.
        MMCPayOnLineParams payOnLineParams = payItems.get(selectedIndex);

        if (PayLog.enabled) {
            Toast.makeText(getActivity(), payOnLineParams.payName, Toast.LENGTH_SHORT).show();
        }

        // Each branch starts its channel only when the client exists; the final else treats any
        // other type as Alipay, which after filtering can only be type "1".
        if (payOnLineParams.payType.equals("2")) {
            if (wxPayService != null) {
                payWithWxPay();
            }
        } else if (payOnLineParams.payType.equals("3")) {
            if (unionPayService != null) {
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        // From Android M on, and only when the launcher asked for it, the
                        // phone-state permission is requested first if it is not granted yet.
                        boolean shouldRequestPermission = intentParams.requestPhonePermission && ContextCompat.checkSelfPermission(getActivity(),
                                Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED;
                        if (shouldRequestPermission) {
                            //结果在onRequestPermissionsResult中处理
                            ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_CODE);
                            return;
                        }
                    }
                } catch (Exception e) {
                }
                payWithUnionPay();
            }
        } else if (payOnLineParams.payType.equals("4")) {
            if (gmPayService != null) {
                payWithGmPay();
            }
        } else {
            if (alipayService != null) {
                payWithAlipay();
            }
        }

        // The loading layout is shown once a branch has run, even if the chosen client was null
        // and nothing was started.
        showLoading();
    }


    /**
     * Each payWith method sets payState to 1004 (in progress), which blocks the back key in
     * handleBack and the confirm button until a pay callback changes the state.
     */
    protected void payWithAlipay() {
        payState = 1004;
        payController.startAlipay(getActivity(), alipayService,
                intentParams.productId, intentParams.serviceId, intentParams.serviceContent, intentParams.alipayParam,
                intentParams.productName, intentParams.productContent, intentParams.prize, intentParams.onlineOrderId, intentParams.onlineOrderType);
    }

    protected void payWithWxPay() {
        payState = 1004;
        // Marked before WeChat is opened, so that onResume after returning from WeChat checks the
        // order with the server.
        markPendingCheck();
        payController.startWechatPay(getActivity(), wxPayService,
                intentParams.productId, intentParams.serviceId, intentParams.serviceContent,
                intentParams.productName, intentParams.productContent, intentParams.wechatParam, intentParams.prize, intentParams.onlineOrderId, intentParams.onlineOrderType);
    }

    protected void payWithUnionPay() {
        payState = 1004;
        payController.startUnionPay(getActivity(), unionPayService,
                intentParams.productId, intentParams.serviceId, intentParams.serviceContent,
                intentParams.productName, intentParams.productContent, intentParams.prize, intentParams.onlineOrderId, intentParams.onlineOrderType);
    }

    protected void payWithGmPay() {
        payState = 1004;
        // Only the Google Play path opens a progress dialog here and keeps it in progressDialog
        // for the callbacks to close.
        progressDialog = loadingHelper.showProgress(R.string.com_velviria_pay_order_paying);
        payController.startGmPay(getActivity(), gmPayService,
                intentParams.productId, intentParams.serviceId, intentParams.serviceContent,
                intentParams.serviceId, intentParams.prize, intentParams.onlineOrderId, intentParams.onlineOrderType);
    }

    /**
     * Returns payState as the result code and the possibly updated intentParams, such as orderId,
     * serviceId and prize, as the data. It does not close the activity; callers call finish()
     * themselves.
     */
    protected void finishWithResult() {
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelable("com_velviria_pay_intent_params", intentParams);
        intent.putExtras(bundle);
        if (getActivity() != null) {
            getActivity().setResult(payState, intent);
        }

    }

    /**
     * While a payment is in progress (1004) it only shows a toast and returns true; in any other
     * state it sets the activity result and returns false.
     */
    public boolean handleBack() {
        if (payState == 1004) {
            Toast.makeText(getActivity(),
                    R.string.com_velviria_pay_act_confirm_loading, Toast.LENGTH_SHORT).show();
            return true;
        } else {
            finishWithResult();
            return false;
        }
    }

    /**
     * 查询微信支付状态
     */
    public void markPendingCheck(){
        pendingCheck = true;
    }

    /**
     * The flag is cleared first, so each markPendingCheck leads to at most one check.
     */
    protected void checkPendingOrder() {
        pendingCheck = false;

        if (payItems != null && payItems.size() > 0) {
            MMCPayOnLineParams payOnLineParams = payItems.get(selectedIndex);
            // Checks only when the selected way is WeChat ("2") and no pay callback has moved the
            // state away from 1004.
            if ("2".equals(payOnLineParams.payType)
                    && payState == 1004) {
                verifyOrder();
            }
        }
    }

    /**
     * Asks the server about the order id that OrderIdListener stored; with no order id nothing is
     * sent and no dialog is shown.
     */
    protected void verifyOrder() {
        //已支付的订单，查询验证一次
        if (!TextUtils.isEmpty(intentParams.orderId)) {
            final ProgressDialog dialog = loadingHelper.showProgress(R.string.com_velviria_pay_order_check);
            // The check URL is derived from wechatParam.
            String url = PaySigner.getCheckUrl(intentParams.wechatParam);
            PayLog.info(TAG, "" + url);
            HttpRequest request = new HttpRequest.Builder(url)
                    .setRetryPolicy(7000, 2, 1.0f) //设置超时与重试
                    .setMethod(1) //设置请求方法
                    .addParam("appkey", PaySigner.getAppKey())
                    .addParam("ordersn", intentParams.orderId)
                    .addParam("product_id", intentParams.productId)
                    .addParam("service_id", intentParams.serviceId)
                    .build();

            PayLog.info(TAG, "" + intentParams.orderId);
            // onSuccess or onError only store the parsed result; onFinish then closes the dialog
            // and acts on it. A failed check calls no failure handler, so payState stays 1004.
            HttpManager.getInstance(getActivity()).sendRequest(request, new HttpCallback<String>() {
                OrderManager.ResponseData response;

                @Override
                public void onSuccess(String content) {
                    // The locally saved WeChat order entry is removed on any HTTP success, before
                    // parsing and whether or not the server reports the order as paid.
                    clearLocalOrder();

                    response = OrderManager.parseResponse(content);
                }

                @Override
                public void onError(HttpError error) {
                    response = OrderManager.createEmptyResponse();
                }

                @Override
                public void onFinish() {
                    // 关闭对话框
                    loadingHelper.dismissProgress(dialog);

                    // Only a successful response leads to onPaySuccess, which updates the state
                    // and the screen.
                    if (response.isSuccess()) {
                        onPaySuccess(intentParams.productId, intentParams.serviceId, intentParams.serviceContent);
                    }
                }
            }, this);
        }
    }

    /**
     * Removes the entry keyed by intentParams.orderId from the private WeChat order preferences;
     * apply() writes it without blocking.
     */
    public void clearLocalOrder(){
        PayLog.info(TAG, "处理完成删除本地订单信息 OrderID : " + intentParams.orderId);
        getActivity().getSharedPreferences("oms.mmc.pay.wechat.save.new", Context.MODE_PRIVATE)
                .edit()
                .remove(intentParams.orderId)
                .apply();
    }

    /**
     * 生成订单并获取订单信息，在线订单获取失败时提示重试
     *
     * 申请订单 {@code OrderManager.createPostRequest}
     */
    protected void fetchOrder() {
        // Hides the order details while the request runs; applyOrderResponse shows them again only
        // when the product info parses.
        final ProgressDialog dialog = loadingHelper.showProgress(R.string.com_velviria_pay_order_info_request);
        detailLayout.setVisibility(View.GONE);

        String reqJson = PayRequest.toJson(getActivity(), PayRequest.fromParams(intentParams));
        String orderKey = PaySigner.getOrderUrl();

        // A non-empty onlineOrderId with onlineOrderType 1 switches to the online-order URL; the
        // same pair of conditions controls the retry and applyOrderResult below.
        if (!TextUtils.isEmpty(intentParams.onlineOrderId)
                && intentParams.onlineOrderType == 1) {
            orderKey = PaySigner.getOnlineOrderUrl();
        }

        // The fragment is passed as the request tag, the same object onDestroy gives to cancelAll.
        HttpRequest request = OrderManager.createPostRequest(reqJson, orderKey, 2500, 1);
        HttpManager.getInstance(getActivity()).sendRequest(request, new HttpCallback<String>() {
            OrderManager.ResponseData response;

            @Override
            public void onSuccess(String content) {
                response = OrderManager.parseResponse(content);
            }

            @Override
            public void onError(HttpError error) {
                response = OrderManager.createEmptyResponse();
            }

            @Override
            public void onFinish() {
                // 关闭对话框
                loadingHelper.dismissProgress(dialog);

                if (response.isSuccess()) {
                    String content = response.getContent();
                    applyOrderResponse(content);
                } else {
                    // A failed order request offers a retry only for online orders; in any other
                    // case the details simply stay hidden.
                    if (!TextUtils.isEmpty(intentParams.onlineOrderId) &&
                            intentParams.onlineOrderType == 1) {
                        showOrderRetry();
                    }
                }
            }

        }, this);
    }


    /**
     * Fills the order details from the server's product JSON; if ProductInfo.fromJson returns null
     * the details stay hidden.
     */
    private void applyOrderResponse(String response) {
        ProductInfo productInfo = ProductInfo.fromJson(response);
        if (productInfo != null) {

            // For online orders, copies the server's service id and names into intentParams before
            // display, so the confirm button's serviceId check can pass.
            if (!TextUtils.isEmpty(intentParams.onlineOrderId) &&
                    intentParams.onlineOrderType == 1) {
                applyOrderResult(productInfo);
            }

            detailLayout.setVisibility(View.VISIBLE);
            proNameView.setText(productInfo.productContent);
            // The product name from the server is shown unless useContentName is set and the
            // launcher's productContent is not empty.
            if (intentParams.useContentName) {
                String contentName = intentParams.productContent;
                if (!TextUtils.isEmpty(contentName)) {
                    proNameView.setText(contentName);
                }
            }
            proNumView.setText(productInfo.productNum);

            // In debug builds the number row shows the online order id as selectable text instead
            // of the product number.
            if (LogUtil.debug) {
                if (!TextUtils.isEmpty(intentParams.onlineOrderId)) {
                    proNumView.setText(intentParams.onlineOrderId);
                    proNumView.setTextIsSelectable(true);
                }
            }

            if (intentParams.hidePrice) {
                priceLayout.setVisibility(View.GONE);
            } else {
                priceLayout.setVisibility(View.VISIBLE);
                proMoneyView.setText(productInfo.priceOriginal);

                // The discount price replaces the original only when the server sent one and a
                // prize is set; the original is then shown with a strike-through.
                if (!TextUtils.isEmpty(productInfo.priceDiscount)
                        && !TextUtils.isEmpty(intentParams.prize)) {
                    proMoneyView.setText(productInfo.priceDiscount);
                    originMoneyView.setVisibility(View.VISIBLE);

                    // The span covers the whole string, from 0 to its length.
                    SpannableStringBuilder builder = new SpannableStringBuilder(productInfo.priceOriginal);
                    builder.setSpan(new StrikethroughSpan(), 0, builder.length(),
                            Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                    originMoneyView.setText(builder);
                }
            }

        }

    }

    /**
     * 将获取的订单信息重新应用替换
     */
    private void applyOrderResult(ProductInfo o) {
        // serviceId is replaced first, so the server_id written into the JSON below is the
        // server's value.
        intentParams.serviceId = o.serverId;
        intentParams.productName = o.productName;
        intentParams.productContent = o.productContent;

        // A serviceContent given by the launcher is kept; only a missing one is built from the
        // product, service and online order ids.
        if (intentParams.serviceContent == null){
            JSONObject obj = new JSONObject();
            try{
                obj.put("product_id", intentParams.productId);
                obj.put("server_id", intentParams.serviceId);
                obj.put("online_server_id", intentParams.onlineServerId);
                obj.put("online_order_id", intentParams.onlineOrderId);
            }catch (JSONException e){
                e.printStackTrace();
            }

            intentParams.serviceContent = new MMCPayController.ServiceContent(1, obj.toString());
        }
    }


    /**
     * Each retry sends the whole order request again through fetchOrder.
     */
    private void showOrderRetry(){
        loadingHelper.showRetry(new LoadingHelper.RetryListener() {
            @Override
            public void onRetry(){
                fetchOrder();
            }
        });
    }

    /**
     * Hides everything but the loading layout while the payment app is in front.
     */
    protected void showLoading() {
        detailLayout.setVisibility(View.GONE);
        loadLayout.setVisibility(View.VISIBLE);
        successLayout.setVisibility(View.GONE);
        listView.setVisibility(View.GONE);
        confirmButton.setVisibility(View.GONE);
        if (intentParams.prizeEnabled) {
            prizeButton.setVisibility(View.GONE);
        }
    }

    protected void showSuccess() {

        // Online orders close the screen at once with the result; only the other orders show the
        // success layout.
        if (!TextUtils.isEmpty(intentParams.onlineOrderId)) {
            finishWithResult();
            getActivity().finish();
        } else {
            detailLayout.setVisibility(View.GONE);
            loadLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
            // The confirm button stays visible but now reads as a view button; with payState 1001
            // the click listener closes the screen.
            confirmButton.setVisibility(View.VISIBLE);
            successProNameView.setText(intentParams.productName);
            confirmButton.setText(R.string.com_velviria_pay_act_pay_confirm_suc_see);
            if (intentParams.prizeEnabled) {
                prizeButton.setVisibility(View.GONE);
            }
        }
    }

    protected void showFailure() {

        if (!TextUtils.isEmpty(intentParams.onlineOrderId)) {
            finishWithResult();
            getActivity().finish();
        } else {
            // Restores the details, list and pay button so the user can try again; the prize
            // button returns only when prizes are enabled.
            detailLayout.setVisibility(View.VISIBLE);
            loadLayout.setVisibility(View.GONE);
            successLayout.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
            confirmButton.setVisibility(View.VISIBLE);
            confirmButton.setText(R.string.com_velviria_pay_act_confirm_pay);
            if (intentParams.prizeEnabled) {
                prizeButton.setVisibility(View.VISIBLE);
            }

            loadingHelper.showFailureTip();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 88888 carries a new prize from the prize screen; the order is fetched again
        // so the shown price follows it. Any other result goes to payController for the SDK
        // results.
        if (resultCode == 88888) {
            String prize = data.getStringExtra("prize");
            intentParams.prize = prize;
            fetchOrder();
        } else {
            this.payController.onActivityResult(requestCode, resultCode, data);
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Any missing piece (arguments, wrapped Intent, PayIntentParams or productId) closes the
        // activity, and nothing below is set up.
        Bundle bundle = this.getArguments();
        if (bundle == null) {
            PayLog.info(TAG, "getArguments参数不能为空");
            this.getActivity().finish();
        } else {
            Intent intent = bundle.getParcelable("com_velviria_pay_intent_params");
            if (intent == null) {
                PayLog.info(TAG, "Intent 参数数据不能为空");
                this.getActivity().finish();
            } else {
                this.intentParams =
                        (PayIntentParams) intent.getParcelableExtra("com_velviria_pay_intent_params");
                if (this.intentParams == null) {
                    PayLog.info(TAG, "PayIntentParams 必须不能为空");
                    this.getActivity().finish();
                } else if (TextUtils.isEmpty(intentParams.productId)) {
                    PayLog.info(TAG, "");
                    this.getActivity().finish();
                } else {
                    OnlineConfig.updateOnlineConfig(getActivity());
                    // This flag decides whether loadPayItems decodes the online config string.
                    useEncodedResponse = AppUtil.getLocaleCode(getActivity()) != 0;

                    // The fragment registers itself as the PayCallback, so onPaySuccess,
                    // onPayFailure and onPayCancel receive the results.
                    payController = new MMCPayController(this.getActivity(), intentParams.appId, this);
                    loadingHelper = new LoadingHelper(this.getActivity());

                    // Must run before onViewCreated, because loadPayItems filters the list by the
                    // clients created here.
                    initPayChannels();
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.com_velviria_pay_activity_main, null);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Ends the controller first, then cancels the order and check requests tagged with this
        // fragment so their callbacks do not reach it after destruction.
        payController.onDestroy();

        if (getActivity() != null) {
            HttpManager.getInstance(getActivity())
                    .cancelAll(this);
        }
    }

    @Override
    @TargetApi(23)
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes the result on so a granted READ_PHONE_STATE starts the UnionPay payment.
        handlePermissionResult(requestCode, grantResults);
    }

    @Override
    @TargetApi(23)
    public boolean shouldShowRequestPermissionRationale(String permission) {
        return super.shouldShowRequestPermissionRationale(permission);
    }


    @Override
    public void onResume() {
        super.onResume();
        // 挂起的微信订单需要重新查询
        if (pendingCheck) {
            // Set by payWithWxPay; returning from the WeChat app resumes the fragment, which then
            // checks the order.
            checkPendingOrder();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Saves the current, possibly updated params directly under the key, the form
        // restoreIntentParams reads.
        outState.putParcelable("com_velviria_pay_intent_params", this.intentParams);

        super.onSaveInstanceState(outState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // bindViews must come first, because loadPayItems calls fetchOrder, which uses
        // detailLayout, and setupViews needs both the views and payItems.
        this.bindViews(view);

        // 加载远端支付配置
        loadPayItems();
        this.setupViews();
    }

    /**
     * Handles both the confirm button and the prize button, told apart by view id.
     */
    public class ButtonClickListener implements View.OnClickListener {
        public ButtonClickListener() {
        }

        @Override
        public void onClick(View v) {

            if (v.getId() == R.id.com_velviria_pay_button) {
                // A payment can start only from the initial, failed or cancelled state; in state
                // 1004 the click does nothing.
                if (payState == 1000
                        || payState == 1002
                        || payState == 1003) {
                    // Without a network connection a dialog is shown and no payment starts.
                    if (!AppHelper.isNetworkAvailable(getActivity())) {
                        new NetworkErrorDialog(getActivity(), R.style.OMSMMCDialog).show();
                        return;
                    }

                    // An empty serviceId, for example when the online order details have not
                    // loaded yet, makes the click do nothing.
                    if (!TextUtils.isEmpty(intentParams.serviceId)) {
                        MMCPayFragment.this.confirmPay();
                    }
                } else if (payState == 1001) {
                    finishWithResult();
                    getActivity().finish();
                }
            } else if (v.getId() == R.id.com_velviria_prize_button) {
                // Opens the prize screen with the current params; its result arrives in
                // onActivityResult under REQUEST_CODE.
                Intent intent = new Intent(getActivity(), MMCPrizeActivity.class);
                intent.putExtra("com_velviria_pay_intent_params", intentParams);
                startActivityForResult(intent, REQUEST_CODE);
            }

        }
    }

    /**
     * Receives WeChat results through the listener registered in initPayChannels and reports them
     * to wxPayService for the order id in orderId; without an order id or client it only logs.
     */
    public class WxPayCallback implements WxPayResultListener {
        @Override
        public void onFailure(String developerpayload, String errorCode) {
            PayLog.info(TAG, "[WXPay] Failture,developerpayload=" + developerpayload + ", code=" + errorCode);
            if (!TextUtils.isEmpty(orderId) && wxPayService != null) {
                wxPayService.reportFailure(orderId, errorCode);
            }
        }

        @Override
        public void onSuccess(String developerpayload) {
            PayLog.info(TAG, "[WXPay] Success,developerpayload=" + developerpayload);

            if (!TextUtils.isEmpty(orderId) && wxPayService != null) {
                wxPayService.reportSuccess(orderId);

                // After reporting success it asks wxPayService to check the order with the product
                // and service ids.
                wxPayService.checkOrder(orderId,
                        intentParams.productId, intentParams.serviceId);
            }
        }

        @Override
        public void onCancel(String developerpayload) {
            PayLog.info(TAG, "[WXPay] Cancel,developerpayload=" + developerpayload);

            if (!TextUtils.isEmpty(orderId) && wxPayService != null) {
                wxPayService.reportCancel(orderId);
            }
        }

    }

    /**
     * Gets the order id the controller receives for a payment and copies it to both the field and
     * intentParams; clientType is not used.
     */
    public class OrderIdListener implements MMCPayController.PayResultListener {
        @Override
        public void onResult(String orderId, int clientType) {
            MMCPayFragment.this.orderId = orderId;

            // Keeping it in intentParams lets verifyOrder and clearLocalOrder use it, and sends it
            // back with the activity result.
            intentParams.orderId = MMCPayFragment.this.orderId;
        }
    }
}
