/*
 * Serializable bean for the wish tied to a lit lamp: who it is for, their sex, their birthday and
 * whether it is lunar, the place, the topic and the wish text, plus the order id it belongs to.
 * Fields are set with unchecked setters. LampResponseCallback builds one for each paid-lamp record
 * that has wish text and saves it keyed by that record's list id.
 */
package oms.mmc.fortunetelling.qifu.base;

import java.io.Serializable;

/**
 * <h1>Wish</h1>
 * <p>
 * 希望实体类
 * </p>
 */
public class Wish implements Serializable {

    private String wishPersonName;        // 希望人
    private int wishPersonSex;            // 希望人性别
    /**
     * Copied unchanged from the wish_birthday value, unlike the pay times that
     * LampResponseCallback multiplies by 1000.
     */
    private long wishPersonBirthday;      // 希望人生日
    private boolean isLunar;              // 是否是农历
    private String wishAddress;           // 希望人地点
    private String wishFor;               // 希望为，如：学业，工作，财运，健康
    private String wish;                  // 希望内容
    /**
     * Set to the same list_id that WishDao.saveWish receives as the key.
     */
    private String orderId;               // 订单号

    public String getOrderId() {
        return orderId;
    }

    public String getWish() {
        return wish;
    }

    public String getWishAddress() {
        return wishAddress;
    }

    public String getWishFor() {
        return wishFor;
    }

    public long getWishPersonBirthday() {
        return wishPersonBirthday;
    }

    public String getWishPersonName() {
        return wishPersonName;
    }

    public int getWishPersonSex() {
        return wishPersonSex;
    }

    /**
     * Accessors for isLunar are named isLunar and setLunar, so the bean property is lunar.
     */
    public boolean isLunar() {
        return isLunar;
    }

    public void setLunar(boolean isLunar) {
        this.isLunar = isLunar;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public void setWish(String wish) {
        this.wish = wish;
    }

    public void setWishAddress(String wishAddress) {
        this.wishAddress = wishAddress;
    }

    public void setWishFor(String wishFor) {
        this.wishFor = wishFor;
    }

    public void setWishPersonBirthday(long wishPersonBirthday) {
        this.wishPersonBirthday = wishPersonBirthday;
    }

    public void setWishPersonName(String wishPersonName) {
        this.wishPersonName = wishPersonName;
    }

    public void setWishPersonSex(int wishPersonSex) {
        this.wishPersonSex = wishPersonSex;
    }

    @Override
    public String toString() {
        // Sex is printed inside quotes though it is an int, and wishFor is printed without quotes.
        return "Wish{" +
                "wishPersonName='" + wishPersonName + '\'' +
                ", wishPersonSex='" + wishPersonSex + '\'' +
                ", wishPersonBirthday=" + wishPersonBirthday +
                ", isLunar=" + isLunar +
                ", wishAddress='" + wishAddress + '\'' +
                ", wishFor=" + wishFor +
                ", wish='" + wish + '\'' +
                ", orderId='" + orderId + '\'' +
                '}';
    }

}
