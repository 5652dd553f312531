/*
 * Holds one person's fixed fields plus the key/value map inherited from ValueMap. newInstance
 * fills the fixed fields, assigning a random UUID, the current VERSION and the create and update
 * times. Of those fields, only the ID and the update time have setters. The two fingerprint
 * methods reduce a person to a ByteCodec digest so that records of the same person can be matched.
 */
package oms.mmc.user;

import java.util.UUID;

import oms.mmc.codec.ByteCodec;

/**
 * 一个人的档案：姓名、性别、出生时间等固定项，加上任意键值（按键排序保存，序列化结果稳定）。
 */
public class PersonMap extends ValueMap {

    private static final long serialVersionUID = 1L;
    public static final int VERSION = 1;

    private String id;
    private String name;
    private int gender;
    private long dateTime;
    private int type;
    private int version;
    private String appId;
    private long createTime;
    private long updateTime;

    /**
     * @param gender     1 男，0 女
     * @param birthMillis 出生时间（公历毫秒）
     * @param type       日期类型
     * @param appId      所属产品
     */
    public static PersonMap newInstance(String name, int gender, long birthMillis, int type, String appId) {
        PersonMap p = new PersonMap();
        // Each call draws a fresh random UUID, so two instances for the same person differ in ID
        // until setID reuses one.
        p.id = UUID.randomUUID().toString();
        p.name = name;
        p.gender = gender;
        p.dateTime = birthMillis;
        p.type = type;
        p.appId = appId;
        // Records the VERSION constant at creation; getVersion keeps reporting that value for this
        // instance even if the constant later changes.
        p.version = VERSION;
        p.createTime = System.currentTimeMillis();
        // The update time starts equal to the create time and only setUpdateTime moves it.
        p.updateTime = p.createTime;
        return p;
    }

    public String getID() {
        return id;
    }

    /** 沿用已有的 ID（如从订单恢复同一个人时） */
    public void setID(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public int getGender() {
        return gender;
    }

    public long getDateTime() {
        return dateTime;
    }

    public int getType() {
        return type;
    }

    public int getVersion() {
        return version;
    }

    public String getAppId() {
        return appId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getUpdateTime() {
        return updateTime;
    }

    public void setUpdateTime(long updateTime) {
        this.updateTime = updateTime;
    }

    /** 同一个人（姓名、性别、出生时间、日期类型相同）的指纹相同 */
    public String getFingerPrint() {
        // The parts are joined with '|' before hashing, e.g. name Li, gender 1, birth 0 and type 0
        // give "Li|1|0|0"; the ID and the extra values take no part, and a null name contributes
        // "null".
        return ByteCodec.toFingerprint(name + "|" + gender + "|" + dateTime + "|" + type);
    }

    /** 只看姓名和出生时间的指纹 */
    public String getFingerPrint2() {
        // Ignores gender and type, so two persons that differ only in those match here but not in
        // getFingerPrint.
        return ByteCodec.toFingerprint(name + "|" + dateTime);
    }

    @Override
    public String toString() {
        return "PersonMap{id=" + id + ", name=" + name + ", gender=" + gender + ", dateTime=" + dateTime
                + ", type=" + type + ", values=" + values + "}";
    }
}
