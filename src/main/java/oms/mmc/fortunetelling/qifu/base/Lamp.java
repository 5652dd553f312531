/*
 * Holds one lamp as a serializable bean: the owner's user, device and order ids, the lamp's
 * catalogue data (id, name, texts, type, image links, flag, sort, pay methods), its purchase times
 * and usage state, and an attached Wish. Every field is private and is reached only through a
 * plain getter and setter with no checks, so any value, including null, is stored as given.
 * LampResponseCallback fills the catalogue fields from server or bundled JSON and hands each
 * instance to LampDao.saveLamp. That parsing does not set the purchase or wish fields.
 */
package oms.mmc.fortunetelling.qifu.base;

import java.io.Serializable;

/**
 * <h1>灯</h1>
 * <p>
 * 用户信息（用户ID、设备ID、订单ID）<br>
 * 灯基本信息（灯ID、名称、描述、详情、功效、类型、图片URL、缩略图URL、标记）<br>
 * 购买后信息（创建时间、开始时间、结束时间、是否在使用、所属供奉系列）<br>
 * 心愿信息<br>
 * 支付方式<br>
 * <p>
 * 使用POJO方式创建实体类
 * </p>
 */
public class Lamp implements Serializable {

    // ---灯基本信息---
    // 用户ID
    private String userId;
    // 设备ID
    private String deviceId;
    // 订单ID
    private String orderId;
    // 灯ID
    private String lampId;
    // 灯名称
    private String lampName;
    // 灯描述
    private String lampDesc;
    // 灯详情
    private String lampDetail;
    // 灯功效
    private String lampEffect;
    // 灯类型
    private int lampType;
    // 灯图片网络Url
    private String lampImageUrl;
    // 灯缩略图网络Url
    private String lampThumbUrl;
    // 标记
    private int flag;
    // 是否是点击状态
    private boolean isClick;

    // ---购买后信息---
    // 创建时间
    private long crateLampTime;
    // 开始时间
    private long beginLampTime;
    // 结束时间
    private long endLampTime;
    // 是否在使用
    private boolean isUsed;
    // 所属供奉系列
    private String gfXian;
    // 排序
    private int sort;
    // 支付方式
    private String pays;

    // ---心愿信息---
    private Wish wish;

    /**
     * The three lamp times are plain longs with no unit enforced here; the pay records parsed in
     * LampResponseCallback hold milliseconds after multiplying the server's seconds by 1000.
     */
    public long getBeginLampTime() {
        return beginLampTime;
    }

    public long getCrateLampTime() {
        return crateLampTime;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public long getEndLampTime() {
        return endLampTime;
    }

    public int getFlag() {
        return flag;
    }

    public String getGfXian() {
        return gfXian;
    }

    /**
     * Boolean getters use the getIs prefix rather than is, so the bean property names are isClick
     * and isUsed.
     */
    public boolean getIsClick() {
        return isClick;
    }

    public boolean getIsUsed() {
        return isUsed;
    }

    public String getLampDesc() {
        return lampDesc;
    }

    public String getLampDetail() {
        return lampDetail;
    }

    public String getLampEffect() {
        return lampEffect;
    }

    public String getLampId() {
        return lampId;
    }

    public String getLampImageUrl() {
        return lampImageUrl;
    }

    public String getLampName() {
        return lampName;
    }

    public String getLampThumbUrl() {
        return lampThumbUrl;
    }

    /**
     * When filled from JSON, a missing type, flag or sort arrives as 0 because the parser uses
     * optInt.
     */
    public int getLampType() {
        return lampType;
    }

    public String getOrderId() {
        return orderId;
    }

    /**
     * Holds the text of a JSON array of pay methods rather than a parsed list, for example [] when
     * the server entry had none.
     */
    public String getPays() {
        return pays;
    }

    public int getSort() {
        return sort;
    }

    public String getUserId() {
        return userId;
    }

    /**
     * Null unless setWish was called; the JSON parsing in LampResponseCallback never attaches one,
     * since wishes are stored separately through WishDao.
     */
    public Wish getWish() {
        return wish;
    }

    public void setBeginLampTime(long beginLampTime) {
        this.beginLampTime = beginLampTime;
    }

    public void setCrateLampTime(long crateLampTime) {
        this.crateLampTime = crateLampTime;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setEndLampTime(long endLampTime) {
        this.endLampTime = endLampTime;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public void setGfXian(String gfXian) {
        this.gfXian = gfXian;
    }

    public void setIsClick(boolean isClick) {
        this.isClick = isClick;
    }

    public void setIsUsed(boolean isUsed) {
        this.isUsed = isUsed;
    }

    public void setLampDesc(String lampDesc) {
        this.lampDesc = lampDesc;
    }

    public void setLampDetail(String lampDetail) {
        this.lampDetail = lampDetail;
    }

    public void setLampEffect(String lampEffect) {
        this.lampEffect = lampEffect;
    }

    /**
     * Filled from the lamp_id key; optString leaves an empty string when the key is absent.
     */
    public void setLampId(String lampId) {
        this.lampId = lampId;
    }

    public void setLampImageUrl(String lampImageUrl) {
        this.lampImageUrl = lampImageUrl;
    }

    public void setLampName(String lampName) {
        this.lampName = lampName;
    }

    public void setLampThumbUrl(String lampThumbUrl) {
        this.lampThumbUrl = lampThumbUrl;
    }

    public void setLampType(int lampType) {
        this.lampType = lampType;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setPays(String pays) {
        this.pays = pays;
    }

    public void setSort(int sort) {
        this.sort = sort;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public void setWish(Wish wish) {
        this.wish = wish;
    }

    @Override
    public String toString() {
        // Builds a one-line dump of every field for logging; string fields are quoted, unset ones
        // print as null, and the wish is rendered through Wish.toString or as null.
        return "Lamp{" +
                "userId='" + userId + '\'' +
                ", deviceId='" + deviceId + '\'' +
                ", orderId='" + orderId + '\'' +
                ", lampId='" + lampId + '\'' +
                ", lampName='" + lampName + '\'' +
                ", lampDesc='" + lampDesc + '\'' +
                ", lampDetail='" + lampDetail + '\'' +
                ", lampEffect='" + lampEffect + '\'' +
                ", lampType=" + lampType +
                ", lampImageUrl='" + lampImageUrl + '\'' +
                ", lampThumbUrl='" + lampThumbUrl + '\'' +
                ", flag=" + flag +
                ", isClick=" + isClick +
                ", crateLampTime=" + crateLampTime +
                ", beginLampTime=" + beginLampTime +
                ", endLampTime=" + endLampTime +
                ", isUsed=" + isUsed +
                ", gfXian='" + gfXian + '\'' +
                ", sort=" + sort +
                ", pays='" + pays + '\'' +
                ", wish=" + wish +
                '}';
    }
}
