/*
 * Reads and writes one person's temple counters as typed keys on a wrapped PersonMap: merit, daily
 * offerings, and for each of the three lamps its paid days, start time, bought flag and per-day
 * markers. Lamp methods take type 1..3 and index the parallel key arrays at type - 1. Remaining
 * and elapsed days come from comparing the stored start time with the current clock. Changes go
 * into the map; save and updateIfNewer pass the whole map to UserDataStore.
 */
package oms.mmc.pay;

import android.content.Context;

import java.util.Calendar;

import oms.mmc.numerology.CalendarUtil;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.LogUtil;

/**
 * 一个人在太岁宫里的计数：功德、每天一次的上香/请茶/烧金衣/供品（存当天的 dayOfYear）、
 * 三盏太岁灯（1 星君、2 生年、3 值年）的天数与点灯时间。键名与 AddPersonActivity 写入的一致。
 */
public class PersonProfile {

    private static final String KEY_QIFU_UPDATE_TIME = "PersonQifuUpdataTime";
    private static final String KEY_GONGDE = "Person_gongde";
    private static final String KEY_FIRST_DIANDENG = "Person_first_diandeng";
    private static final String KEY_BUY = "Person_buy";
    private static final String KEY_HUANTAISUI_CHA = "Personhuantaisui_cha_day";
    private static final String KEY_HUANTAISUI_SHAOJINYI = "Personhuantaisui_shaojinyi_day";
    private static final String KEY_HUANTAISUI_XIANG = "Personhuantaisui_xiang_day";

    // 下标 0 星君，1 生年，2 值年
    private static final String[] KEY_DAYS = {"PersonXingjunDays", "PersonShengnianDays", "PersonZhinianDays"};
    private static final String[] KEY_DENGYOU = {"PersonDengYouFengXingJunLastTime", "PersonDengYouShengNianLastTime",
            "PersonDengYouZhiNianLastTime"};
    private static final String[] KEY_GONGFENG = {"PersonGongFengXingJunDay", "PersonGongFengShengNianDay",
            "PersonGongFengZhiNianDay"};
    private static final String[] KEY_LAST_DAYS = {"PersonXingjunLastDays", "PersonShengnianLastDays",
            "PersonZhinianLastDays"};
    private static final String[] KEY_XIANG = {"Peesonxingjun_xiang_day", "Personshengnian_xiang_day",
            "Personzhinian_xiang_day"};
    private static final String[] KEY_CHA = {"Peesonxingjun_cha_day", "Personshengnian_cha_day",
            "Personzhinian_cha_day"};
    private static final String[] KEY_GONGPIN = {"Person_xingjun_gongpin_day", "Person_shengnian_gongpin_day",
            "Person_zhinian_gongpin_day"};
    private static final String[] KEY_QIFU_DAYS = {"PersonXingJunDengDay", "PersonShengNianDengDay",
            "PersonZhiNianDengDay"};
    private static final String[] KEY_DENG_LAST_TIME = {"PersonXingJunDengLastTime", "PersonShengNianDengDayLastTime",
            "PersonZhiNianDengDayLastTime"};
    private static final String[] KEY_DENG_BOUGHT = {"PersonXingJunDengGouMai", "PersonShengNianDengGouMai",
            "PersonZhiNianDengGouMai"};

    private PersonMap personMap;

    /**
     * Wraps the given map without copying, so writes through this object show up for any other
     * holder of the same PersonMap.
     */
    public PersonProfile(PersonMap personMap) {
        this.personMap = personMap;
    }

    public PersonProfile(String name, int gender, long birthMillis, int type, String appId) {
        // Builds a new PersonMap through PersonMap.newInstance and wraps it.
        this(PersonMap.newInstance(name, gender, birthMillis, type, appId));
    }

    public PersonMap getPersonMap() {
        return personMap;
    }

    public String getName() {
        return personMap.getName();
    }

    public String getID2() {
        return personMap.getID();
    }

    /** 出生时间（公历毫秒） */
    public long getCalendarMillis() {
        return personMap.getDateTime();
    }

    /** 订单里记下的人的 ID：恢复订单时让这个人沿用原来的 ID */
    public void setOrderId(String id) {
        personMap.setID(id);
    }

    /** 祈福订单所属人的指纹 */
    public String getFingerPrintWish() {
        return personMap.getFingerPrint();
    }

    public void setBuy(boolean buy) {
        personMap.putBoolean(KEY_BUY, buy);
    }

    /** 写回人档库 */
    public void save(Context context) {
        UserDataStore.updatePerson(context, personMap);
    }

    /** 库里没有这个人时加入；库里的祈福更新时间较早时用这份覆盖 */
    public void updateIfNewer(Context context) {
        // Looks up the stored copy by this person's ID; it decides between insert, overwrite or no
        // write.
        PersonMap stored = UserDataStore.getPerson(context, personMap.getID());
        if (stored == null) {
            UserDataStore.addPerson(context, personMap);
        } else if (new PersonProfile(stored).getQiFuUpdateTime() < getQiFuUpdateTime()) {
            save(context);
        }
    }

    public void logDebugInfo() {
        LogUtil.debug("PersonProfile", personMap.toString());
    }

    public long getQiFuUpdateTime() {
        return personMap.getLong(KEY_QIFU_UPDATE_TIME);
    }

    public void setQiFuUpdateTime(long time) {
        personMap.putLong(KEY_QIFU_UPDATE_TIME, time);
    }

    public int getGongde() {
        return personMap.getInt(KEY_GONGDE);
    }

    public void setGongde(int gongde) {
        personMap.putInt(KEY_GONGDE, gongde);
    }

    /** 新建的人都写了这个键；按订单重建的人没有，不算首次点灯 */
    public boolean isFirstDiandeng() {
        return personMap.getBoolean(KEY_FIRST_DIANDENG);
    }

    public void setFirstDiandeng(boolean first) {
        personMap.putBoolean(KEY_FIRST_DIANDENG, first);
    }

    // ---- 灯：type 1 星君，2 生年，3 值年 ----

    private long lampStart(int type) {
        // Start time of the lamp in milliseconds, read from the per-lamp last-time key.
        return personMap.getLong(KEY_DENG_LAST_TIME[type - 1]);
    }

    private int daysSinceLampStart(int type) {
        // Start is the stored lamp time and the end is the current time from Calendar.getInstance,
        // so the result changes as the clock moves.
        Calendar start = Calendar.getInstance();
        start.setTimeInMillis(lampStart(type));
        // CalendarUtil returns a long that is cast to int here.
        return (int) CalendarUtil.daysBetween(start, Calendar.getInstance());
    }

    private int lampDays(int type) {
        return personMap.getInt(KEY_DAYS[type - 1]);
    }

    /** 灯油剩余天数：灯的天数减去点灯以来的天数，不小于 0 */
    public int getRemainingDays2(int type) {
        // Example: a 49-day lamp lit 10 days ago gives 49 - 10 = 39; lit 60 days ago gives 49 - 60
        // = -11, clamped to 0.
        return Math.max(0, lampDays(type) - daysSinceLampStart(type));
    }

    /** 点灯以来已过的天数（0..灯的天数） */
    public int getElapsedDays(int type) {
        // Example: a 49-day lamp lit 60 days ago gives min(49, 60) = 49; if daysBetween gives a
        // negative count, the outer max turns it into 0.
        return Math.max(0, Math.min(lampDays(type), daysSinceLampStart(type)));
    }

    /** 付费祈福的天数 */
    public int getQiFuDays(int type) {
        return personMap.getInt(KEY_QIFU_DAYS[type - 1]);
    }

    /** 还亮着的灯数（0 或 1） */
    public int getLitLampCount(int type) {
        // A lamp counts as lit while at least one day of oil remains; with 0 remaining days it
        // counts as out.
        return getRemainingDays2(type) > 0 ? 1 : 0;
    }

    /** 三盏灯里有没亮的 */
    public boolean isMissingLamps() {
        // True when fewer than three lamps are lit, for example lamps 1 and 3 lit and lamp 2 out
        // gives 1 + 0 + 1 = 2.
        return getLitLampCount(1) + getLitLampCount(2) + getLitLampCount(3) < 3;
    }

    public boolean isFirstLampAdded() {
        // A lamp counts as added once its stored day count is positive, whether or not it has
        // since run out.
        return lampDays(1) > 0;
    }

    public boolean isSecondLampAdded() {
        return lampDays(2) > 0;
    }

    public boolean isThirdLampAdded() {
        return lampDays(3) > 0;
    }

    /** 灯油耗尽的灯不再算作刚买（只改本对象） */
    public void clearExpiredLamps() {
        // Covers all three lamp types; only the bought flag is cleared, and the day counts and
        // start times stay as they are.
        for (int type = 1; type <= 3; type++) {
            if (getRemainingDays2(type) <= 0) {
                personMap.putBoolean(KEY_DENG_BOUGHT[type - 1], false);
            }
        }
    }

    public int getXingjunDays() {
        return lampDays(1);
    }

    public void setXingjunDays(int days) {
        personMap.putInt(KEY_DAYS[0], days);
    }

    public int getShengnianDays() {
        return lampDays(2);
    }

    public void setShengnianDays(int days) {
        personMap.putInt(KEY_DAYS[1], days);
    }

    public int getZhinianDays() {
        return lampDays(3);
    }

    public void setZhinianDays(int days) {
        personMap.putInt(KEY_DAYS[2], days);
    }

    public int getQiFuDaysXingjun2() {
        return getQiFuDays(1);
    }

    public void setQiFuDaysXingjun(int days) {
        personMap.putInt(KEY_QIFU_DAYS[0], days);
    }

    public int getQiFuDaysShengnian2() {
        return getQiFuDays(2);
    }

    public void setQiFuDaysShengnian(int days) {
        personMap.putInt(KEY_QIFU_DAYS[1], days);
    }

    public int getQiFuDaysZhinian2() {
        return getQiFuDays(3);
    }

    public void setQiFuDaysZhinian(int days) {
        personMap.putInt(KEY_QIFU_DAYS[2], days);
    }

    public long getXingJunDengLastTime2() {
        return lampStart(1);
    }

    public void setXingJunDengLastTime(long time) {
        personMap.putLong(KEY_DENG_LAST_TIME[0], time);
    }

    public long getShengNianDengLastTime2() {
        return lampStart(2);
    }

    public void setShengNianDengLastTime(long time) {
        personMap.putLong(KEY_DENG_LAST_TIME[1], time);
    }

    public long getZhiNianDengLastTime2() {
        return lampStart(3);
    }

    public void setZhiNianDengLastTime(long time) {
        personMap.putLong(KEY_DENG_LAST_TIME[2], time);
    }

    // 刚买了灯（下次点灯时显示另一种灯火）
    public void setPayXingjun(boolean pay) {
        // Writes the same key as setXingJunDengBought; the setPay methods below do the same for
        // their lamps.
        setXingJunDengBought(pay);
    }

    public void setPayShengnian(boolean pay) {
        setShengNianDengBought(pay);
    }

    public void setPayZhinian(boolean pay) {
        setZhiNianDengBought(pay);
    }

    public void setXingJunDengBought(boolean bought) {
        personMap.putBoolean(KEY_DENG_BOUGHT[0], bought);
    }

    public boolean isXingJunDengBought() {
        return personMap.getBoolean(KEY_DENG_BOUGHT[0]);
    }

    public boolean isShengNianDengBought() {
        return personMap.getBoolean(KEY_DENG_BOUGHT[1]);
    }

    public void setShengNianDengBought(boolean bought) {
        personMap.putBoolean(KEY_DENG_BOUGHT[1], bought);
    }

    public boolean isZhiNianDengBought() {
        return personMap.getBoolean(KEY_DENG_BOUGHT[2]);
    }

    public void setZhiNianDengBought(boolean bought) {
        personMap.putBoolean(KEY_DENG_BOUGHT[2], bought);
    }

    // 添灯油的日子（dayOfYear）
    public int getDengYouFengXingJunLastTime() {
        // The three DengYou getters and setters store a day number per lamp under KEY_DENGYOU at
        // indexes 0, 1 and 2.
        return personMap.getInt(KEY_DENGYOU[0]);
    }

    public void setDengYouFengXingJunLastTime(int day) {
        personMap.putInt(KEY_DENGYOU[0], day);
    }

    public int getDengYouShengNianLastTime() {
        return personMap.getInt(KEY_DENGYOU[1]);
    }

    public void setDengYouShengNianLastTime(int day) {
        personMap.putInt(KEY_DENGYOU[1], day);
    }

    public int getDengYouZhiNianLastTime() {
        return personMap.getInt(KEY_DENGYOU[2]);
    }

    public void setDengYouZhiNianLastTime(int day) {
        personMap.putInt(KEY_DENGYOU[2], day);
    }

    // 供奉天数
    public int getGongFengXingJunDay() {
        return personMap.getInt(KEY_GONGFENG[0]);
    }

    public void setGongFengXingJunDay(int days) {
        personMap.putInt(KEY_GONGFENG[0], days);
    }

    public int getGongFengShengNianDay() {
        return personMap.getInt(KEY_GONGFENG[1]);
    }

    public void setGongFengShengNianDay(int days) {
        personMap.putInt(KEY_GONGFENG[1], days);
    }

    public int getGongFengZhiNianDay() {
        return personMap.getInt(KEY_GONGFENG[2]);
    }

    public void setGongFengZhiNianDay(int days) {
        personMap.putInt(KEY_GONGFENG[2], days);
    }

    // 烧金衣的日子（dayOfYear）
    public int getXingjunLastDays() {
        return personMap.getInt(KEY_LAST_DAYS[0]);
    }

    public void setXingjunLastDays(int day) {
        personMap.putInt(KEY_LAST_DAYS[0], day);
    }

    public int getShengnianLastDays() {
        return personMap.getInt(KEY_LAST_DAYS[1]);
    }

    public void setShengnianLastDays(int day) {
        personMap.putInt(KEY_LAST_DAYS[1], day);
    }

    public int getZhinianLastDays() {
        return personMap.getInt(KEY_LAST_DAYS[2]);
    }

    public void setZhinianLastDays(int day) {
        personMap.putInt(KEY_LAST_DAYS[2], day);
    }

    // 上香的日子（dayOfYear）
    public int getXingjunXiangDay() {
        return personMap.getInt(KEY_XIANG[0]);
    }

    public void setXingjunXiangDay(int day) {
        personMap.putInt(KEY_XIANG[0], day);
    }

    public int getShengnianXiangDay() {
        return personMap.getInt(KEY_XIANG[1]);
    }

    public void setShengnianXiangDay(int day) {
        personMap.putInt(KEY_XIANG[1], day);
    }

    public int getZhinianXiangDay() {
        return personMap.getInt(KEY_XIANG[2]);
    }

    public void setZhinianXiangDay(int day) {
        personMap.putInt(KEY_XIANG[2], day);
    }

    // 请茶的日子（dayOfYear）
    public int getXingjunChaDay() {
        return personMap.getInt(KEY_CHA[0]);
    }

    public void setXingjunChaDay(int day) {
        personMap.putInt(KEY_CHA[0], day);
    }

    public int getShengnianChaDay() {
        return personMap.getInt(KEY_CHA[1]);
    }

    public void setShengnianChaDay(int day) {
        personMap.putInt(KEY_CHA[1], day);
    }

    public int getZhinianChaDay() {
        return personMap.getInt(KEY_CHA[2]);
    }

    public void setZhinianChaDay(int day) {
        personMap.putInt(KEY_CHA[2], day);
    }

    // 上供品的日子（dayOfYear）
    public int getXingjunGongpinDay() {
        return personMap.getInt(KEY_GONGPIN[0]);
    }

    public void setXingjunGongpinDay(int day) {
        personMap.putInt(KEY_GONGPIN[0], day);
    }

    public int getShengnianGongpinDay() {
        return personMap.getInt(KEY_GONGPIN[1]);
    }

    public void setShengnianGongpinDay(int day) {
        personMap.putInt(KEY_GONGPIN[1], day);
    }

    public int getZhinianGongpinDay() {
        return personMap.getInt(KEY_GONGPIN[2]);
    }

    public void setZhinianGongpinDay(int day) {
        personMap.putInt(KEY_GONGPIN[2], day);
    }

    // 换太岁的请茶、上香、烧金衣日子（dayOfYear）
    public int getHuantaisuiChaDay() {
        // The huantaisui markers use one key each instead of one key per lamp, so they are shared
        // across all three lamps of this person.
        return personMap.getInt(KEY_HUANTAISUI_CHA);
    }

    public void setHuantaisuiChaDay(int day) {
        personMap.putInt(KEY_HUANTAISUI_CHA, day);
    }

    public int getHuantaisuiXiangDay() {
        return personMap.getInt(KEY_HUANTAISUI_XIANG);
    }

    public void setHuantaisuiXiangDay(int day) {
        personMap.putInt(KEY_HUANTAISUI_XIANG, day);
    }

    public int getHuantaisuiShaojinyiDay() {
        return personMap.getInt(KEY_HUANTAISUI_SHAOJINYI);
    }

    public void setHuantaisuiShaojinyiDay(int day) {
        personMap.putInt(KEY_HUANTAISUI_SHAOJINYI, day);
    }
}
