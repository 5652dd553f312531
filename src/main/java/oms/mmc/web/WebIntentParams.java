package oms.mmc.web;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Locale;

import oms.mmc.pay.MMCPayController;

/**
 * 打开网页（WebBrowserFragment）的参数：地址、渠道、应用信息、网页支付信息和给网页的用户信息。
 */
public class WebIntentParams implements Parcelable {
    private String url;
    private String title;
    private String channel;
    private String owner;
    private String payParams;
    private String appName;
    private String appVersion;
    private String productId;
    private String productName;
    private boolean specialPayMode;
    private String payExtra;
    private String payDescription;
    private String payTag;
    private String userName;
    private String userId;
    private String nickName;
    private long birthday;
    private String country;
    private String email;
    private String avatar;
    private int marriageStatus;
    private String mobilePhone;
    private int score;
    private int sex;
    private int workStatus;

    private String orderSource;
    private String[] actionIds;
    private int paramsType;
    private String orderKey;
    private String payPoint;
    private String[] localPayPoints;
    private boolean traditional;

    /** 网页支付时原样交给支付页的数据 */
    public String payData;

    public WebIntentParams() {
        String country = Locale.getDefault().getCountry();
        traditional = "TW".equals(country) || "HK".equals(country) || "MO".equals(country);
    }

    public String getUsername() {
        return getUserName();
    }

    public void setUsername(String userName) {
        this.userName = userName;
    }

    /** 性别，同 sex */
    public int getGender() {
        return sex;
    }

    public void setGender(int gender) {
        this.sex = gender;
    }

    public void setOrderSource(String orderSource) {
        this.orderSource = orderSource;
    }

    public void setActionIds(String[] actionIds) {
        this.actionIds = actionIds;
    }

    public int getParamsType() {
        return paramsType;
    }

    public void setParamsType(int paramsType) {
        this.paramsType = paramsType;
    }

    /** 订单类型，同 paramsType */
    public int getType() {
        return paramsType;
    }

    public void setOrderKey(String orderKey) {
        this.orderKey = orderKey;
    }

    public String getOrderIdKey() {
        return orderKey;
    }

    /** 订单内容编码后作为 payData 交给支付页 */
    public void setPayContent(MMCPayController.ServiceContent content) {
        this.payData = content == null ? null : content.toEncodedString();
    }

    public String getPayPoint() {
        return payPoint;
    }

    public void setPayPoint(String payPoint) {
        this.payPoint = payPoint;
    }

    public String[] getLocalPayPoints() {
        return localPayPoints;
    }

    public void setLocalPayPoints(String[] localPayPoints) {
        this.localPayPoints = localPayPoints;
    }

    public boolean isTraditional() {
        return traditional;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getOwner() {
        return owner;
    }

    public String getPayParams() {
        return payParams;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getProductId() {
        return productId;
    }

    public String getProductName() {
        return productName;
    }

    public boolean isSpecialPayMode() {
        return specialPayMode;
    }

    public String getPayExtra() {
        return payExtra;
    }

    public String getPayDescription() {
        return payDescription;
    }

    public String getPayTag() {
        return payTag;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserId() {
        return userId;
    }

    public void setProductId(String productId) {
        this.productId = productId;
    }

    public void setProductName(String productName) {
        this.productName = productName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getNickName() {
        return nickName;
    }

    public long getBirthday() {
        return birthday;
    }

    public void setBirthday(long birthday) {
        this.birthday = birthday;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getEmail() {
        return email;
    }

    public String getAvatar() {
        return avatar;
    }

    public int getMarriageStatus() {
        return marriageStatus;
    }

    public String getMobilePhone() {
        return mobilePhone;
    }

    public int getScore() {
        return score;
    }

    public int getSex() {
        return sex;
    }

    public int getWorkStatus() {
        return workStatus;
    }

    protected WebIntentParams(Parcel in) {
        url = in.readString();
        title = in.readString();
        channel = in.readString();
        owner = in.readString();
        payParams = in.readString();
        appName = in.readString();
        appVersion = in.readString();
        productId = in.readString();
        productName = in.readString();
        specialPayMode = in.readByte() != 0;
        payExtra = in.readString();
        payDescription = in.readString();
        payTag = in.readString();
        userName = in.readString();
        userId = in.readString();
        nickName = in.readString();
        birthday = in.readLong();
        country = in.readString();
        email = in.readString();
        avatar = in.readString();
        marriageStatus = in.readInt();
        mobilePhone = in.readString();
        score = in.readInt();
        sex = in.readInt();
        workStatus = in.readInt();
        payData = in.readString();
        orderSource = in.readString();
        actionIds = in.createStringArray();
        paramsType = in.readInt();
        orderKey = in.readString();
        payPoint = in.readString();
        localPayPoints = in.createStringArray();
        traditional = in.readByte() != 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(title);
        dest.writeString(channel);
        dest.writeString(owner);
        dest.writeString(payParams);
        dest.writeString(appName);
        dest.writeString(appVersion);
        dest.writeString(productId);
        dest.writeString(productName);
        dest.writeByte((byte) (specialPayMode ? 1 : 0));
        dest.writeString(payExtra);
        dest.writeString(payDescription);
        dest.writeString(payTag);
        dest.writeString(userName);
        dest.writeString(userId);
        dest.writeString(nickName);
        dest.writeLong(birthday);
        dest.writeString(country);
        dest.writeString(email);
        dest.writeString(avatar);
        dest.writeInt(marriageStatus);
        dest.writeString(mobilePhone);
        dest.writeInt(score);
        dest.writeInt(sex);
        dest.writeInt(workStatus);
        dest.writeString(payData);
        dest.writeString(orderSource);
        dest.writeStringArray(actionIds);
        dest.writeInt(paramsType);
        dest.writeString(orderKey);
        dest.writeString(payPoint);
        dest.writeStringArray(localPayPoints);
        dest.writeByte((byte) (traditional ? 1 : 0));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WebIntentParams> CREATOR = new Creator<WebIntentParams>() {
        @Override
        public WebIntentParams createFromParcel(Parcel in) {
            return new WebIntentParams(in);
        }

        @Override
        public WebIntentParams[] newArray(int size) {
            return new WebIntentParams[size];
        }
    };
}
