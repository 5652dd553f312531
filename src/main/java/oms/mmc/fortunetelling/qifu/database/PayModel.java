/*
 * ActiveAndroid "pay" table with one row per paid order. createTime, beginTime and endTime hold
 * epoch milliseconds: PayDao.savePay multiplies seconds by 1000, and LampDao compares endTime with
 * System.currentTimeMillis().
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "pay", id = "_id")
public class PayModel extends Model {
	@Column(name = "userId")
	public String userId;

	@Column(name = "deviceId")
	public String deviceId;

	@Column(name = "orderId")
	public String orderId;

	@Column(name = "lampId")
	public String lampId;

	@Column(name = "createTime")
	public long createTime;

	@Column(name = "beginTime")
	public long beginTime;

	@Column(name = "endTime")
	public long endTime;

	/**
	 * Day-type index passed to PayDao.savePay; upsertPay never changes it on an existing row.
	 */
	@Column(name = "dayType")
	public int dayType;

	@Column(name = "isUsed")
	public boolean isUsed;

	@Column(name = "gfXian")
	public String gfXian;

	@Override
	public String toString() {
		return "PayModel{" +
				"userId='" + userId + '\'' +
				", deviceId='" + deviceId + '\'' +
				", orderId='" + orderId + '\'' +
				", lampId='" + lampId + '\'' +
				", createTime=" + createTime +
				", beginTime=" + beginTime +
				", endTime=" + endTime +
				", dayType=" + dayType +
				", isUsed=" + isUsed +
				", gfXian='" + gfXian + '\'' +
				'}';
	}
}
