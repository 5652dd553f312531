/*
 * Describes one lingfu as a packed 32-bit flags word plus names, purchase timestamps and a chain
 * of labels. Static helpers and instance accessors read the same nibbles of flags: id in bits 0–7,
 * type in 8–11, then the free, new, qingfu, kaiguang and jiachi nibbles up to bit 31. The bit
 * setters only OR bits in, setFlags replaces the whole word, and reset clears just the three
 * payment nibbles. getMostHighManaTimeWithLingFu turns the timestamps and the highest payment flag
 * into a validity span. getInvalidDateFromToday, getInvalidDayFromToday and isExpired add that
 * span to a start time and compare the result with the clock.
 */
package oms.mmc.fu.core.module.bean;

import java.io.Serializable;
import java.util.List;

/**
 * 灵符bean<br>
 * 功能：<br>
 * 用于灵符信息的描述：<br>
 * {@link LingFu#flags} 是一个32位的二进制掩码，标识规则如下：<br>
 * <br>MASK_PAY_JIACHI:加持标识：1111 0000 0000 0000 0000 0000 0000 0000（保留28~31位标识位）
 * <br>MASK_PAY_KAIGUANG:开光标识：0000 1111 0000 0000 0000 0000 0000 0000（保留24~27位标识位）
 * <br>MASK_PAY_QINGFU：付款标识：0000 0000 1111 0000 0000 0000 0000 0000（保留20~23位标识位）
 * <br>MASK_NEW：是否新的灵符标识： 0000 0000 0000 1111 0000 0000 0000 0000（保留16~19位标识位）
 * <br>MASK_FREE：免费标识：0000 0000 0000 0000 1111 0000 0000 0000（保留12~15位标识位）
 * <br>MASK_TYPE：灵符类型：0000 0000 0000 0000 0000 1111 0000 0000（保留8~11位标识位）
 * <br>MASK_ID：灵符唯一标识：0000 0000 0000 0000 0000 0000 1111 1111（保留0~7位标识位）
 */
public class LingFu implements Serializable, Cloneable {

    private static final long serialVersionUID = -6039715060918348910L;

    /**
     * A nibble counts as set only when all four of its bits are 1, because the is* checks compare
     * the masked value with the whole mask.
     */
    private final static int MASK_PAY_JIACHI=0xf0000000;	//加持标识掩码             1111 0000 0000 0000 0000 0000 0000 0000
    private final static int MASK_PAY_KAIGUANG=0x0f000000;	//开光标识掩码             0000 1111 0000 0000 0000 0000 0000 0000
    private final static int MASK_PAY_QINGFU=0x00f00000;	//付款标识掩码             0000 0000 1111 0000 0000 0000 0000 0000
    private final static int MASK_NEW=0x000f0000;			//是否是新的灵符            0000 0000 0000 1111 0000 0000 0000 0000
    private final static int MASK_FREE=0x0000f000;			//免费标识掩码             0000 0000 0000 0000 1111 0000 0000 0000
    private final static int MASK_TYPE=0x00000f00;			//灵符类型掩码             0000 0000 0000 0000 0000 1111 0000 0000
    private final static int MASK_ID=0x000000ff;			//灵符标识                 0000 0000 0000 0000 0000 0000 1111 1111

    /**
     * Held apart from flags, so setFlags and reset leave it unchanged and getFlags does not
     * include it.
     */
    private boolean MASK_HOT=false; //是否是热门

    public int flags;	//掩码标识
    public String fuName;	//灵符名称

    public String fuId;	//灵符ID

    public List<LingFu> list;	//灵符封装信息集合，使用在购买5连福的时候使用
    public UserLabel userLabel;	//灵符标签信息

    public long lastTime;	//上一次标签的时间

    public long firstBuyTime=0;	//第一次支付时间
    public long firstKaiGuangTime=0;//第一次开光时间
    public int fiveFuIndex=0;//5连福使用的序话id  标识
    public int jiachiNumber=0;    //加持次数 用于计算有效期
    public long firstJiachiTime=0; //第一次加持时间 加持使用此时间计算有效期

    /**
     * With flags 0 every is* check is false and getId and getType return 0; list and userLabel
     * stay null.
     */
    public LingFu() {
        flags = 0x00;
        fuName = null;
        fuId = null;
        lastTime = 0;
        firstBuyTime = 0;
        firstKaiGuangTime = 0;
        fiveFuIndex = 0;
        jiachiNumber = 0;
        firstJiachiTime = 0;
    }

    /**
     * 获取掩码<br>
     * 掩码设置规则为：<br>
     * <br> 0~7位为灵符id<br>
     * <br> 8~11位为灵符类型<br>
     * <br> @param type 为灵符类型<br>
     * <br> @param id 为灵符唯一标识
     * @return 返回掩码信息<br>
     */
    public static int getFlags(int type, int id) {
        // Example: type 3 and id 5 give 0x305. type must fit in 0–15 and id in 0–255, or their
        // bits spill into the free or type nibble.
        int flag = 0x00;
        flag |= type << 8;
        flag |= id;
        return flag;
    }

    /**
     * 根据掩码信息获取id信息<br>
     * @param flags 掩码信息
     * @return 返回灵符信息，唯一标识
     */
    public static int getId(int flags) {
        return flags & MASK_ID;
    }

    /**
     * 获取灵符距离可以清除时间
     * @param lingfu 灵符
     * @return 返回时间，单位为天
     */
    public static float getInvalidDateFromToday(LingFu lingfu) {
        // The start time depends on the highest payment flag: firstJiachiTime for jiachi,
        // firstKaiGuangTime for kaiguang, firstBuyTime for qingfu. Example: qingfu only, bought 5
        // days ago, gives 15 days of span + firstBuyTime − now = 10. With no payment flag the span
        // is 0 and no start time is added.
        Long now = System.currentTimeMillis();
        Long firstBuyTime = lingfu.firstBuyTime;
        Long firstKaiguang = lingfu.firstKaiGuangTime;
        Long firstJiachi = lingfu.firstJiachiTime;
        long invalidDate = getMostHighManaTimeWithLingFu(lingfu);
        if (lingfu.isJiachi()) {
            invalidDate = invalidDate + firstJiachi;
        } else if (lingfu.isKaiguang()) {
            invalidDate = invalidDate + firstKaiguang;
        } else if (lingfu.isQingfu()) {
            invalidDate = invalidDate + firstBuyTime;
        }
        long day = (invalidDate - now);
        // The first three divisions are long divisions that truncate, so the result moves in steps
        // of 1/1000 of a day.
        float dateInvalidFromNowInMils = day / 24 / 60 / 60 / 1000f;
        return dateInvalidFromNowInMils;
    }

    /**
     * Equals getInvalidDateFromToday plus 365 days, the same grace length that isExpired adds.
     */
    public static float getInvalidDayFromToday(LingFu lingfu) {
        return getInvalidDateFromToday(lingfu) + 365f;
    }

    /**
     * Returns a span in milliseconds, not a date. Example for jiachi: bought at day 0, kaiguang at
     * day 5, first jiachi at day 20, jiachiNumber 1 gives 10 + 30 + 60 = 100 days. Kaiguang
     * without jiachi gets 45 days plus what is left of the first 15, measured with lastTime.
     * Qingfu only gets 15 days. No payment flag gives 0.
     */
    public static long getMostHighManaTimeWithLingFu(LingFu lingfu) {
        Long firstBuyTime = lingfu.firstBuyTime;
        Long lastTime = lingfu.lastTime;
        Long firstKaiguang = lingfu.firstKaiGuangTime;
        Long firstJiachi = lingfu.firstJiachiTime;
         /*15天*/
        long mis15Days = 15 * 24 * 3600 * 1000l;
         /*45天*/
        long mis45Days = 45 * 24 * 3600 * 1000l;
         /*60天*/
        long mis60Days = 60 * 24 * 3600 * 1000l;
        long invalidDate = 0;
        if (lingfu.isJiachi()) {
             /*加持距第一次付款未满60天时，补上开光和加持剩余的期限*/
            if (firstJiachi - firstBuyTime < mis60Days) {
                if (firstKaiguang - firstBuyTime < mis15Days) {
                    invalidDate = mis15Days - (firstKaiguang - firstBuyTime);
                }
                if (firstJiachi - firstKaiguang < mis45Days) {
                    invalidDate = invalidDate + (mis45Days - (firstJiachi - firstKaiguang));
                }
            }
             /*每次加持增加60天*/
            invalidDate = invalidDate + (mis60Days * lingfu.jiachiNumber);
        } else if (lingfu.isKaiguang()) {
             /*开光有效期为：付款后15天内剩余的时间，再加上45天*/
            boolean result1 = (lastTime - firstBuyTime >= mis15Days) ? true : false;
            // Example: lastTime 4 days after firstBuyTime adds 11 days, so the span is 56 days; at
            // 15 days or more only the 45 remain.
            if (!result1) {
                invalidDate = mis15Days - (lastTime - firstBuyTime);
            }
            invalidDate = invalidDate + mis45Days;
        } else if (lingfu.isQingfu()) {
            invalidDate = invalidDate + mis15Days;
        }
        return invalidDate;
    }

    public static int getType(int flags) {
        return (flags & MASK_TYPE) >> 8;
    }

    /**
     * 灵符是否过期<br>
     * <br>判断规则：从上传时间开始计算，在超过灵符的付款、开光、加持的有效时间的基础上，在基于365天的时间，如果超出的时间长度大于后者，灵符就算过期
     */
    public static boolean isExpired(LingFu lingfu) {
        // Counted from lastTime. A fu with none of the three payment flags is never expired.
        // Example: qingfu only has a 15-day span, so it expires once 380 days have passed since
        // lastTime.
        long now = System.currentTimeMillis();//当前时间
        long diff = lingfu.lastTime;//上次上传时间
        /*一年时间长度*/
        long days365 = 60 * 60 * 24 * 1000 * 365l;
        long invalidDate = getMostHighManaTimeWithLingFu(lingfu);
        boolean expired = (lingfu.isKaiguang() || lingfu.isQingfu() || lingfu.isJiachi()) && (now - diff >= invalidDate + days365);
        return expired;
    }

    /**
     * 是否是加持标识<br>
     * @param flags 掩码信息<br>
     * @return 是否是加持<br>
     */
    public static boolean isJiachi(int flags) {
        return (flags & MASK_PAY_JIACHI) == MASK_PAY_JIACHI;
    }

    /**
     * 是否是开光标识<br>
     * @param flags 掩码信息<br>
     * @return 是否是开光<br>
     */
    public static boolean isKaiguang(int flags) {
        return (flags & MASK_PAY_KAIGUANG) == MASK_PAY_KAIGUANG;
    }

    @Override
    public LingFu clone() {
        // super.clone copies fields by reference, so list is shared with the copy. userLabel is
        // deep-copied along its whole next chain, and then name, addr and time are cleared only on
        // the copy's first two labels. The original's labels keep their values. Returns null if
        // cloning throws.
        LingFu mlf = null;
        try {
            mlf = (LingFu) super.clone();
            if (userLabel != null) {
                mlf.userLabel = (UserLabel) userLabel.clone();
                mlf.userLabel.addr = null;
                mlf.userLabel.name = null;
                mlf.userLabel.time = null;
                if (mlf.userLabel.next != null) {
                    mlf.userLabel.next.name = null;
                    mlf.userLabel.next.time = null;
                    mlf.userLabel.next.addr = null;
                }
            }
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        return mlf;
    }

    /**
     * 获取掩码信息<br>
     * @return 返回掩码信息<br>
     */
    public int getFlags() {
        return flags;
    }

    public String getFuId() {
        return fuId;
    }

    /**
     * 获取ID信息<br>
     * @return 返回ID信息<br>
     */
    public int getId() {
        return flags & MASK_ID;
    }

    public boolean getMaskHot() {
        return MASK_HOT;
    }

    public int getType() {
        return (flags & MASK_TYPE) >> 8;
    }

    /**
     * 灵符是否是免费<br>
     * @return 灵符是否是免费<br>
     */
    public boolean isFree() {
        return (flags & MASK_FREE) == MASK_FREE;
    }

    /**
     * 是否是加持标识<br>
     * @return 是否是加持标识<br>
     */
    public boolean isJiachi() {
        return (flags & MASK_PAY_JIACHI) == MASK_PAY_JIACHI;
    }

    /**
     * 是否是开光标识<br>
     * @return 是否是开光标识<br>
     */
    public boolean isKaiguang() {
        return (flags & MASK_PAY_KAIGUANG) == MASK_PAY_KAIGUANG;
    }

    /**
     * 是否是新灵符标识<br>
     * @return 是否是新的灵符<br>
     */
    public boolean isNew() {
        return (flags & MASK_NEW) == MASK_NEW;
    }

    /**
     * 是否是请符标识<br>
     * @return 是否是请符标识<br>
     */
    public boolean isQingfu() {
        return (flags & MASK_PAY_QINGFU) == MASK_PAY_QINGFU;
    }

    /**
     * 重置灵符信息<br>
     * <br>重置规则为：<br>
     * <br>清除掩码信息中的请符、开光和加持标识，其余标识保留<br>
     */
    public void reset() {
        // New, free, type, id and the timestamps stay, so afterwards the span is 0 and isExpired
        // is false.
        flags = flags & ~MASK_PAY_QINGFU;
        flags = flags & ~MASK_PAY_KAIGUANG;
        flags = flags & ~MASK_PAY_JIACHI;
    }

    /**
     * 设置掩码信息<br>
     * <br>
     * @param flags 掩码信息<br>
     */
    public void setFlags(int flags) {
        this.flags = flags;
    }

    /**
     * 设置灵符是免费<br>
     */
    public void setFree() {
        flags |= MASK_FREE;
    }

    public void setFuId(String fuId) {
        this.fuId = fuId;
    }

    /**
     * 设置灵符ID<br>
     * @param id 灵符ID<br>
     */
    public void setId(int id) {
        // Only adds bits, so id bits already present stay set; an id above 255 reaches the type
        // nibble.
        flags |= id;
    }

    /**
     * 设置灵符加持标识<br>
     */
    public void setJiachi() {
        flags |= MASK_PAY_JIACHI;
    }

    /**
     * 设置灵符开光标识<br>
     */
    public void setKaiguang() {
        flags |= MASK_PAY_KAIGUANG;
    }

    public void setMaskHot(boolean b) {
        MASK_HOT = b;
    }

    /**
     * 设置添加新灵符标识<br>
     */
    public void setNew() {
        flags |= MASK_NEW;
    }

    /**
     * 设置请符标识<br>
     */
    public void setQingfu() {
        flags |= MASK_PAY_QINGFU;
    }

    /**
     * 设置信息类型<br>
     * @param type <br>信息类型
     */
    public void setType(int type) {
        // Only adds bits; type must be 0–15 to stay inside bits 8–11.
        flags |= type << 8;
    }

    @Override
    public String toString() {
        return "LingFu [flags=" + flags + ", fuName=" + fuName
                + ", type=" + getType() + ", id=" + getId()
                + ", isNew=" + isNew()
                + ", isFree=" + isFree()
                + ", isQingfu=" + isQingfu()
                + ", isKaiguang=" + isKaiguang()
                + ", isJiachi=" + isJiachi()
                + ", fuId=" + fuId + ", userLabel=" + userLabel + "]";
    }


}
