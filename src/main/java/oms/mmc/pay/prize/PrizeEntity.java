/*
 * Holds one prize row. parsePrizes fills it field by field from JSON, and PrizeListAdapter and the
 * list's click handler read it. Only prizeid, prizeruleid, prizename, prizestatus and overtime
 * have getters; the other fields are only set here and appear only in toString.
 */
package oms.mmc.pay.prize;

public class PrizeEntity {
	/**
	 * 礼包ID
	 */
	private String prizeid;
	/**
	 * 礼包规则
	 */
	private String prizeruleid;
	/**
	 * 礼包名称
	 */
	private String prizename;
	/**
	 * 礼包状态<br>
	 * 0 未使用 <br>
	 * 1 已经使用 <br>
	 * 2 正在使用 <br>
	 * 3 时间过期 <br>
	 * 4 等待激活
	 */
	private int prizestatus;
	/**
	 * 到期时间
	 */
	private String overtime;
	/**
	 * 礼包精度值
	 */
	private float num;
	/**
	 * 礼包二维码编号
	 */
	private String code;
	/**
	 * 兑换总数
	 */
	private int totallimit;
	/**
	 * 已经兑换的数目
	 */
	private int currentlimit;
	/**
	 * 二维码的URL
	 */
	private String curl;
	/**
	 * 内购ID
	 */
	private String productidAndroid;
	/**
	 * 扩展参数
	 */
	private String extra;
	
	public String getPrizeid() {
		return prizeid;
	}
	/**
	 * Receives the long from optLong("num"), which widens to float, so values beyond float
	 * precision are rounded.
	 */
	public void setNum(float num) {
		this.num = num;
	}
	/**
	 * Values 0 to 4 are the documented states. PrizeListAdapter gives each its own label, and the
	 * activity returns a prize on click only for 0 or 4.
	 */
	public void setPrizestatus(int prizestatus) {
		this.prizestatus = prizestatus;
	}
	public void setPrizeid(String prizeid) {
		this.prizeid = prizeid;
	}
	public String getPrizeruleid() {
		return prizeruleid;
	}
	public void setTotallimit(int totallimit) {
		this.totallimit = totallimit;
	}
	public void setPrizeruleid(String prizeruleid) {
		this.prizeruleid = prizeruleid;
	}
	public String getPrizename() {
		return prizename;
	}
	public void setCurrentlimit(int currentlimit) {
		this.currentlimit = currentlimit;
	}
	public void setPrizename(String prizename) {
		this.prizename = prizename;
	}
	public int getPrizestatus() {
		return prizestatus;
	}
	public void setOvertime(String overtime) {
		this.overtime = overtime;
	}
	/**
	 * Should hold a seconds count as decimal digits, because PrizeListAdapter parses it with
	 * Long.parseLong and multiplies it by 1000.
	 */
	public String getOvertime() {
		return overtime;
	}
	public void setCode(String code) {
		this.code = code;
	}
	public void setCurl(String curl) {
		this.curl = curl;
	}
	public void setExtra(String extra) {
		this.extra = extra;
	}
	public void setProductidAndroid(String productidAndroid) {
		this.productidAndroid = productidAndroid;
	}
	/**
	 * Prints prizestatus inside quotes even though it is an int, and labels productidAndroid with
	 * its JSON key productid_android.
	 */
	@Override
	public String toString() {
		return "MMCPrizeEntity{" +
				"prizeid='" + prizeid + '\'' +
				", prizeruleid='" + prizeruleid + '\'' +
				", prizename='" + prizename + '\'' +
				", prizestatus='" + prizestatus + '\'' +
				", overtime=" + overtime +
				", num=" + num +
				", code='" + code + '\'' +
				", totallimit=" + totallimit +
				", currentlimit=" + currentlimit +
				", curl='" + curl + '\'' +
				", productid_android='" + productidAndroid + '\'' +
				", extra='" + extra + '\'' +
				'}';
	}
}
