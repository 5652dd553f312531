/*
 * Produces local reminder messages for purchased lingfu and keeps reminder state in the private
 * SharedPreferences file ps_setting. One shared instance, created in getInstance, holds the most
 * recently passed Context. getPrefs, getDaojiaoMessages, the purchased-fu lookups and
 * sendWakeBroadcast all use that Context. getExpiringMessages and getQingfuTodayMessages load the
 * purchased fus and ask the build methods whether lastTime plus some days falls on today's date,
 * while getDaojiaoMessages parses a string array resource once into a static list. The get/set
 * pairs store the date of each kind of last push, 0 when none was stored.
 */
package oms.mmc.fu.core.module.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.util.DataUtils;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.util.LogUtil;

/**
 * 本地提醒管理类
 */
public class LocalPushManager implements ArrayResourceIds {

    private static LocalPushManager mInstance = null;

    /**
     * Used only as the monitor object in getInstance.
     */
    private static volatile int[] lock = new int[0];

    private Context mContext = null;

    private static List<PushMessage> mNoticeMessages;

    private LocalPushManager(Context context) {
        mContext = context;
    }

    /**
     * 获取本地提醒管理类实例
     * @param context 对应的context
     * @return 管理类对象
     */
    public static LocalPushManager getInstance(Context context) {
        // Each call swaps in the given context, so later prefs and resource reads use whichever
        // Context came last.
        synchronized (lock) {
            if (mInstance == null) {
                mInstance = new LocalPushManager(context);
            } else {
                mInstance.mContext = context;
            }
        }
        return mInstance;
    }

    /**
     * 灵符上次请符时间加3天正好是今天时，建立开光提醒消息
     * @param lf 灵符
     * @param context 对应的context
     * @return 提醒消息，今天不需要提醒时返回null
     */
    private PushMessage buildTodayMessage(LingFu lf, Context context) {
        PushMessage notice = null;
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        int thisDay = c.get(Calendar.DATE);
        int thisMonth = c.get(Calendar.MONTH) + 1;
        LogUtil.debug("[本地提醒][请符但没开光和加持的提醒]今天是" + thisYear + "年" + thisMonth + "月" + thisDay + "号，这个月有"
                + c.getActualMaximum(Calendar.DATE) + "天");

        c.setTimeInMillis(lf.lastTime);
        LogUtil.debug("[本地提醒][请符但没开光和加持的提醒]这个符的请符时间是" + c.get(Calendar.YEAR) + "年"
                + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "号");

        // The match uses the default time zone and compares year, month and day, not hours.
        // Calendar.add carries across month and year ends: a lastTime on Dec 30 plus 3 days gives
        // Jan 2 and matches only on that day. The message gets content, day and month, and hour
        // and minute are left unset.
        c.add(Calendar.DATE, 3);//该灵符上次支付时间增加3天
        if (c.get(Calendar.YEAR) == thisYear
                && c.get(Calendar.MONTH) + 1 == thisMonth
                && c.get(Calendar.DATE) == thisDay
                ) {
            notice = new PushMessage();
            notice.content = context.getString(R.string.fy_push_kaiguang, lf.fuName);
            notice.day = thisDay;
            notice.month = thisMonth;
            LogUtil.debug("[本地提醒][请符但没开光和加持的提醒]符合今天提醒的符的信息是" + notice);
        } else {
            LogUtil.debug("[本地提醒][请符但没开光和加持的提醒]这符不符合");
        }

        return notice;
    }

    /**
     * 灵符上次支付时间加上days天正好是今天时，建立提醒消息
     * @param lf 灵符
     * @param context 对应的context
     * @param days 距上次支付的天数
     * @return 提醒消息，今天不需要提醒时返回null
     */
    private PushMessage buildMessageAfterDays(LingFu lf, Context context, int days) {
        PushMessage notice = null;
        Calendar c = Calendar.getInstance();
        int thisYear = c.get(Calendar.YEAR);
        int thisDay = c.get(Calendar.DATE);
        int thisMonth = c.get(Calendar.MONTH) + 1;
        LogUtil.debug("[本地提醒][makeModule]今天是" + thisYear + "年" + thisMonth + "月" + thisDay + "号，这个月有"
                + c.getActualMaximum(Calendar.DATE) + "天");

        c.setTimeInMillis(lf.lastTime);
        LogUtil.debug("[本地提醒][makeModule]这个符的上一次支付时间是" + c.get(Calendar.YEAR) + "年"
                + (c.get(Calendar.MONTH) + 1) + "月" + c.get(Calendar.DATE) + "号");

        // Same date match as buildTodayMessage with a chosen offset; the caller fills in content
        // and flags.
        c.add(Calendar.DATE, days);//该灵符上次支付时间增加
        if (c.get(Calendar.YEAR) == thisYear
                && c.get(Calendar.MONTH) + 1 == thisMonth
                && c.get(Calendar.DATE) == thisDay
                ) {
            notice = new PushMessage();
            notice.day = thisDay;
            notice.month = thisMonth;
            LogUtil.debug("[本地提醒][makeModule]符合今天提醒的符的信息是" + notice);
        } else {
            LogUtil.debug("[本地提醒][makeModule]这符不符合");
        }

        return notice;
    }

    /**
     * 获取SharedPreferences
     * @return SharedPreferences
     */
    private SharedPreferences getPrefs() {
        return mContext.getSharedPreferences("ps_setting", Context.MODE_PRIVATE);
    }

    public void setMianPushCount(int count) {
        // commit writes synchronously, while setPushEnabled and setGuoqiPushDate use apply, which
        // writes in the background.
        getPrefs().edit().putInt("ps_mian", count).commit();
    }

    public void setMianPushDate(long date) {
        LogUtil.debug("[大胆，我不同意]");
        getPrefs().edit().putLong("ps_mian_push_date", date).commit();
    }

    public long getMianPushDate() {
        return getPrefs().getLong("ps_mian_push_date", 0);
    }

    /*退化*/
    public void setTuihuaPushDate(long date) {
        getPrefs().edit().putLong("ps_tuihua_push_date", date).commit();
    }

    public long getTuihuaPushDate() {
        return getPrefs().getLong("ps_tuihua_push_date", 0);
    }

    //设置是否启用推送
    public void setPushEnabled(boolean enable) {
        getPrefs().edit().putBoolean("ps_enable", enable).apply();
    }

    //是否支持推送
    public boolean isPushEnabled() {
        // Defaults to enabled when no value was stored.
        return getPrefs().getBoolean("ps_enable", true);
    }

    /**
     * 请符但没开光和加持的提醒 *
     */
    public void setNoJiachiPushDate(long date) {
        getPrefs().edit().putLong("ps_nojiachi_push_date", date).commit();
    }

    /**
     * 请符但没开光和加持的提醒 *
     */
    public long getNoJiachiPushDate() {
        return getPrefs().getLong("ps_nojiachi_push_date", 0);
    }

    /**
     * 设置过期提醒的推送日期 *
     */
    public void setGuoqiPushDate(long date) {
        getPrefs().edit().putLong("ps_guoqi_push_date", date).apply();
    }

    /**
     * 获取过期提醒的推送日期 *
     */
    public long getGuoqiPushDate() {
        return getPrefs().getLong("ps_guoqi_push_date", 0);
    }

    /*记录当前时间*/
    public void recordMianBqTime() {
        Calendar c = Calendar.getInstance();
        getPrefs().edit().putLong("ps_mian_bq_lnt", c.getTimeInMillis()).commit();
    }

    /**
     * 上午提醒的推送日期 *
     */
    public void setDaojiaoAmPushDate(long date) {
        getPrefs().edit().putLong("ps_daojiao_am_push_date", date).commit();
    }

    public long getDaojiaoAmPushDate() {
        return getPrefs().getLong("ps_daojiao_am_push_date", 0);
    }

    /**
     * 下午提醒的推送日期 *
     */
    public void setDaojiaoPmPushDate(long date) {
        getPrefs().edit().putLong("ps_daojiao_pm_push_date", date).commit();
    }

    public long getDaojiaoPmPushDate() {
        return getPrefs().getLong("ps_daojiao_pm_push_date", 0);
    }

    /**
     * 通知启动通知提醒 *
     */
    public void sendWakeBroadcast() {
        LogUtil.info("[notice] wake up local push receiver.");
        Intent intent = new Intent();// 创建Intent对象
        // Implicit broadcast with no extras; any receiver registered for this action gets it.
        intent.setAction("oms.mmc.ACTION_NOTICE_WAKE");
        mContext.sendBroadcast(intent);
    }

    public synchronized List<PushMessage> getDaojiaoMessages() {
        // The list is static and built only once, so later calls from any instance or Context
        // return the same list object even after resources change. Callers that edit it change it
        // for everyone.
        if (mNoticeMessages == null) {
            mNoticeMessages = new ArrayList<>();
            PushMessage messageBean = null;
            String[] daojiaoPushTexts = mContext.getResources().getStringArray(R.array.fy_push_daojiao);
            final int size = daojiaoPushTexts.length;
            for (int i = 0; i < size; i++) {
                String str = daojiaoPushTexts[i];
                messageBean = new PushMessage();
                // 每项以#分隔：月#日#c#d#类型#id#内容
                String[] str1 = str.split("#");
                messageBean.month = Integer.valueOf(str1[0]);
                messageBean.day = Integer.valueOf(str1[1]);
                messageBean.hour = Integer.valueOf(str1[2]);
                messageBean.minute = Integer.valueOf(str1[3]);
                messageBean.content = str1[6];
                String type = str1[4];
                String id = str1[5];
                // An empty id field maps to 255, the full id mask. A non-numeric field or fewer
                // than seven fields makes Integer.valueOf or the array index throw. Example: the
                // entry 3#15#8#0#2##text gives month 3, day 15, 8:00 and flags 0x2FF.
                messageBean.flags = LingFu.getFlags(
                        Integer.valueOf(type),
                        TextUtils.isEmpty(id) ? 255 : Integer.valueOf(id)
                );
                mNoticeMessages.add(messageBean);
            }
        }
        return mNoticeMessages;
    }

    /**
     * 获取今天需要发送符退化提醒的灵符消息集合
     *
     * @param context 对应的context
     * @return 提醒消息集合
     */
    public List<PushMessage> getExpiringMessages(Context context) {
        List<PushMessage> list = new ArrayList<PushMessage>();
        List<LingFu> fus = DataUtils.getPurchasedFus(mContext); //获取本地信息
        PushMessage pm = null;
        // The three checks are not exclusive and the last match wins, so a fu with qingfu and
        // jiachi but no kaiguang uses 60 days, not 30. Purchased fus are read with the stored
        // mContext, while strings come from the context argument.
        for (LingFu lf : fus) {
            pm = null;
            if (lf.isQingfu() && !lf.isKaiguang()) {
                pm = buildMessageAfterDays(lf, context, 30);
            }
            if (lf.isKaiguang() && !lf.isJiachi()) {
                pm = buildMessageAfterDays(lf, context, 45);
            }
            if (lf.isJiachi()) {
                pm = buildMessageAfterDays(lf, context, 60);
            }

            if (pm != null) {
                pm.flags = lf.getFlags();
                pm.content = context.getString(R.string.fy_push_tuihua, lf.fuName);
                list.add(pm);
            }
        }
        LogUtil.debug("[本地提醒][符退化的提醒]所有符合今天提醒的符集合" + list);
        return list;
    }

    /**
     * 获取今天需要发送请符但没开光和加持提醒的灵符消息集合
     *
     * @param context 对应的context
     * @return 提醒消息集合
     */
    public List<PushMessage> getQingfuTodayMessages(Context context) {
        List<PushMessage> list = new ArrayList<PushMessage>();
        List<LingFu> fus = DataUtils.getPurchasedFus(mContext); //获取本地信息
        PushMessage pm = null;
        for (LingFu lf : fus) {
            pm = null;
            // Fus with qingfu but no kaiguang qualify whether or not jiachi is set;
            // buildTodayMessage has already filled in the content.
            if (lf.isQingfu() && !lf.isKaiguang()) {
                pm = buildTodayMessage(lf, context);
            }
            if (pm != null) {
                pm.flags = lf.getFlags();
                list.add(pm);
            }
        }
        LogUtil.debug("[本地提醒][请符但没开光和加持的提醒]所有符合今天提醒的符集合" + list);
        return list;
    }
}
