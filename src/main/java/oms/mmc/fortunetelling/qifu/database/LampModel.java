/*
 * ActiveAndroid "lamp" table caching one catalog entry per lamp. LampDao.saveLamp upserts rows by
 * lampId, and LampDao copies these columns into Lamp objects.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "lamp", id = "_id")
public class LampModel extends Model {

	@Column(name = "lampId")
	public String lampId;

	@Column(name = "lampName")
	public String lampName;

	@Column(name = "lampDesc")
	public String lampDesc;

	@Column(name = "lampDetail")
	public String lampDetail;

	@Column(name = "lampEffect")
	public String lampEffect;

	@Column(name = "lampType")
	public int lampType;

	@Column(name = "lampImageUrl")
	public String lampImageUrl;

	@Column(name = "lampThumbUrl")
	public String lampThumbUrl;

	@Column(name = "flag")
	public int flag;

	@Column(name = "sort")
	public int sort;

	/**
	 * JSON array text; LampPayManager.purchaseLamp reads entry i for "pay_id", "price" and
	 * "explain".
	 */
	@Column(name = "pays")
	public String pays;

	/**
	 * Lists all eleven columns but not the row id.
	 */
	@Override
	public String toString() {
		return "LampModel{" +
				"lampId='" + lampId + '\'' +
				", lampName='" + lampName + '\'' +
				", lampDesc='" + lampDesc + '\'' +
				", lampDetail='" + lampDetail + '\'' +
				", lampEffect='" + lampEffect + '\'' +
				", lampType=" + lampType +
				", lampImageUrl='" + lampImageUrl + '\'' +
				", lampThumbUrl='" + lampThumbUrl + '\'' +
				", flag=" + flag +
				", sort=" + sort +
				", pays='" + pays + '\'' +
				'}';
	}
}
