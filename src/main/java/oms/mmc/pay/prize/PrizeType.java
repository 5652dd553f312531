/*
 * Splits a seven-digit prize rule id into a big type (digits 1–2), a small type (3–4) and a
 * specific part (5–7); any other id maps to a fixed default. Only the big type has a getter, and
 * PrizeListAdapter uses it to style rows.
 */
package oms.mmc.pay.prize;

import android.text.TextUtils;

/**
 * 优惠券种类定义辅助类
 */
public class PrizeType {
	
	/**
	 * 礼包规则id
	 */
	private String prizeRuleId;
	/**
	 * 礼包大类
	 */
	private int bigType;
	/**
	 * 礼包小类
	 */
	private int smallType;
	/**
	 * 礼包细分类型
	 */
	private int specific;
	
	public PrizeType() {
		
	}

	public PrizeType(String prizeid, int bigtype, int smallType, int specific) {
		this.prizeRuleId = prizeid;
		this.bigType = bigtype;
		this.smallType = smallType;
		this.specific = specific;
	}
	
	/**
	 * 默认的礼包
	 */
	public static PrizeType defaultType() {
		// Returns a new instance on each call, equal to what parsing "0601001" would give.
		return new PrizeType("0601001", 6, 1, 1);
	}
	
	/**
	 * Example: "0602015" gives big 6, small 2 and specific 15, since parseInt drops leading zeros.
	 * Null, empty, wrong-length or non-digit input returns defaultType(), so the later parseInt
	 * calls only see digits.
	 */
	public static PrizeType parseType(String prize) {
		// 如果字符串不是7位数字,则是非标准优惠券
        if (TextUtils.isEmpty(prize) || prize.length() != 7 || !prize.matches("^[0-9]*$")) {
            return defaultType();
        } else {
        	PrizeType prizeType = new PrizeType();
        	prizeType.setPrizeRuleId(prize);
        	prizeType.setBigType(Integer.parseInt(prize.subSequence(0, 2).toString()));
        	prizeType.setSmallType(Integer.parseInt(prize.subSequence(2, 4).toString()));
        	prizeType.setSpecific(Integer.parseInt(prize.subSequence(4, 7).toString()));
    		return prizeType;
        }
	}
	
	public void setBigType(int bigType) {
		this.bigType = bigType;
	}
	
	public int getBigType() {
		return bigType;
	}
	
	public void setSmallType(int smallType) {
		this.smallType = smallType;
	}
	
	public void setPrizeRuleId(String prizeRuleId) {
		this.prizeRuleId = prizeRuleId;
	}
	
	public void setSpecific(int specific) {
		this.specific = specific;
	}

	@Override
	public String toString() {
		return "MMCPrizeType{" +
				"prizeRuleId='" + prizeRuleId + '\'' +
				", bigType=" + bigType +
				", smallType=" + smallType +
				", specific=" + specific +
				'}';
	}
}
