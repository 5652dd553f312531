/*
 * Every setting the payment screen needs, passed as one Parcelable under KEY. startPay fills in
 * defaults and the web-order mode, puts the object into the intent and starts the screen with
 * REQUEST_CODE, so the caller can match the result in onActivityResult. Marshalling is written by
 * hand: the parcel constructor reads the fields in exactly the order writeToParcel writes them.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import oms.mmc.config.AppConfig;

/**
 * 支付页（MMCPayActivity/MMCPayFragment）的参数，以 "com_velviria_pay_intent_params" 传递，
 * 支付页结束时原样带回给调用者。
 */
public class PayIntentParams implements Parcelable {

    public static final String KEY = "com_velviria_pay_intent_params";

    /** 启动支付页的请求码 */
    public static final int REQUEST_CODE = 567;

    public String appId;
    public String productId;
    /** 服务（计费点）ID */
    public String serviceId;
    public MMCPayController.ServiceContent serviceContent;
    public String productName;
    public String productContent;
    public float price;
    /** 服务器订单号；网页订单为网页给的订单号 */
    public String orderId;
    /** 1：按订单号和 payPoint 请求商品信息 */
    public int orderIdMode;
    public String payPoint;
    /** 选中的优惠礼包ID */
    public String prize;
    public boolean prizeEnabled;
    public String userId;
    public String channel;
    /** 在线配置中支付方式列表的 key，默认 "payment" */
    public String configKey;
    /**
     * These true defaults apply only to objects made with the no-argument constructor; the parcel
     * constructor overwrites them with whatever was written.
     */
    public boolean alipayEnabled = true;
    public boolean wechatEnabled = true;
    public boolean unionPayEnabled;
    public boolean gmPayEnabled;
    /**
     * The three GM arrays travel as string arrays, and a null array comes back as null.
     */
    public String[] gmPayKey;
    public String[] gmPaySku;
    public String[] gmPayExtra;
    public String alipayParam;
    public String wechatParam;
    public String onlineOrderId;
    /** 1：网页订单，商品信息与服务ID由服务器给出 */
    public int onlineOrderType;
    public String onlineServerId;
    public boolean useContentName;
    public boolean hidePrice;
    public boolean requestPhonePermission;
    public boolean payEnabled = true;
    public String extraParams;
    public String[] payItemIds;
    public String paySource;
    public boolean enableBasePay;
    public boolean enableSpecialPay;
    public boolean enableNormalPay;
    public boolean enableNormalExtraPay;
    public String payData;
    public String payExtra;
    public String payDescription;
    public String payTag;
    /** 支付页是否轮询订单结果（qifu 的 LampSetting.registerLampReceiver 设置） */
    public boolean pollingEnabled;

    /**
     * Fields start at their declared defaults; callers set the public fields directly before
     * launching.
     */
    public PayIntentParams() {
    }

    /**
     * 打开默认的支付页
     */
    public static void launch(Activity activity, PayIntentParams params) {
        startPay(activity, params, MMCPayActivity.class);
    }

    /**
     * 打开指定的支付页，结果经 activity 的 onActivityResult 返回（1001 成功，1002 失败，1003 取消）
     */
    public static void startPay(Activity activity, PayIntentParams params, Class<?> payActivityClass) {
        // startPay changes the caller's object: appId is filled from AppConfig.appCode when empty.
        if (TextUtils.isEmpty(params.appId)) {
            params.appId = AppConfig.appCode;
        }
        // 网页订单（带订单号与 pay_point）：商品信息按订单号向服务器获取
        if (!TextUtils.isEmpty(params.orderId) && !TextUtils.isEmpty(params.payPoint)) {
            // Both orderId and payPoint must be non-empty. Then the order ID also serves as the
            // web order ID, and type 1 is set, replacing any onlineOrderType the caller gave.
            // Example: orderId "A1" with payPoint "p" gives orderIdMode 1, onlineOrderId "A1" and
            // onlineOrderType 1.
            params.orderIdMode = 1;
            params.onlineOrderId = params.orderId;
            params.onlineOrderType = 1;
        }
        // A null class falls back to MMCPayActivity, so launch and startPay with null open the
        // same screen.
        Intent intent = new Intent(activity, payActivityClass == null ? MMCPayActivity.class : payActivityClass);
        intent.putExtra(KEY, params);
        // Needs an Activity rather than a Context, because the result comes back through
        // startActivityForResult.
        activity.startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * The read order must match writeToParcel field by field. A new field needs a read here and a
     * write there at the same position, or every later field is misread.
     */
    protected PayIntentParams(Parcel in) {
        appId = in.readString();
        productId = in.readString();
        serviceId = in.readString();
        // Passing ServiceContent's own class loader lets the parcel find that class when it is
        // unmarshalled with a loader that does not know app classes.
        serviceContent = in.readParcelable(MMCPayController.ServiceContent.class.getClassLoader());
        productName = in.readString();
        productContent = in.readString();
        price = in.readFloat();
        orderId = in.readString();
        orderIdMode = in.readInt();
        payPoint = in.readString();
        prize = in.readString();
        // Booleans travel as ints, and any non-zero value reads back as true.
        prizeEnabled = in.readInt() != 0;
        userId = in.readString();
        channel = in.readString();
        configKey = in.readString();
        alipayEnabled = in.readInt() != 0;
        wechatEnabled = in.readInt() != 0;
        unionPayEnabled = in.readInt() != 0;
        gmPayEnabled = in.readInt() != 0;
        gmPayKey = in.createStringArray();
        gmPaySku = in.createStringArray();
        gmPayExtra = in.createStringArray();
        alipayParam = in.readString();
        wechatParam = in.readString();
        onlineOrderId = in.readString();
        onlineOrderType = in.readInt();
        onlineServerId = in.readString();
        useContentName = in.readInt() != 0;
        hidePrice = in.readInt() != 0;
        requestPhonePermission = in.readInt() != 0;
        payEnabled = in.readInt() != 0;
        extraParams = in.readString();
        payItemIds = in.createStringArray();
        paySource = in.readString();
        enableBasePay = in.readInt() != 0;
        enableSpecialPay = in.readInt() != 0;
        enableNormalPay = in.readInt() != 0;
        enableNormalExtraPay = in.readInt() != 0;
        payData = in.readString();
        payExtra = in.readString();
        payDescription = in.readString();
        payTag = in.readString();
        pollingEnabled = in.readInt() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(appId);
        dest.writeString(productId);
        dest.writeString(serviceId);
        // flags are forwarded so ServiceContent is written with the same flags as this object.
        dest.writeParcelable(serviceContent, flags);
        dest.writeString(productName);
        dest.writeString(productContent);
        dest.writeFloat(price);
        dest.writeString(orderId);
        dest.writeInt(orderIdMode);
        dest.writeString(payPoint);
        dest.writeString(prize);
        dest.writeInt(prizeEnabled ? 1 : 0);
        dest.writeString(userId);
        dest.writeString(channel);
        dest.writeString(configKey);
        dest.writeInt(alipayEnabled ? 1 : 0);
        dest.writeInt(wechatEnabled ? 1 : 0);
        dest.writeInt(unionPayEnabled ? 1 : 0);
        dest.writeInt(gmPayEnabled ? 1 : 0);
        dest.writeStringArray(gmPayKey);
        dest.writeStringArray(gmPaySku);
        dest.writeStringArray(gmPayExtra);
        dest.writeString(alipayParam);
        dest.writeString(wechatParam);
        dest.writeString(onlineOrderId);
        dest.writeInt(onlineOrderType);
        dest.writeString(onlineServerId);
        dest.writeInt(useContentName ? 1 : 0);
        dest.writeInt(hidePrice ? 1 : 0);
        dest.writeInt(requestPhonePermission ? 1 : 0);
        dest.writeInt(payEnabled ? 1 : 0);
        dest.writeString(extraParams);
        dest.writeStringArray(payItemIds);
        dest.writeString(paySource);
        dest.writeInt(enableBasePay ? 1 : 0);
        dest.writeInt(enableSpecialPay ? 1 : 0);
        dest.writeInt(enableNormalPay ? 1 : 0);
        dest.writeInt(enableNormalExtraPay ? 1 : 0);
        dest.writeString(payData);
        dest.writeString(payExtra);
        dest.writeString(payDescription);
        dest.writeString(payTag);
        dest.writeInt(pollingEnabled ? 1 : 0);
    }

    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    /**
     * The Parcelable contract requires this static factory so Intent extras can rebuild the class.
     */
    public static final Creator<PayIntentParams> CREATOR = new Creator<PayIntentParams>() {
        @Override
        public PayIntentParams createFromParcel(Parcel in) {
            return new PayIntentParams(in);
        }

        @Override
        public PayIntentParams[] newArray(int size) {
            return new PayIntentParams[size];
        }
    };
}
