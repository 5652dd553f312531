/*
 * ActiveAndroid "wish" table holding the wish details for one order. orderId links a row to the
 * pay row of the same order, and WishDao copies the columns to and from a Wish.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.Model;
import com.activeandroid.annotation.Column;
import com.activeandroid.annotation.Table;

@Table(name = "wish", id = "_id")
public class WishModel extends Model {
	@Column(name = "orderId")
	public String orderId;

	@Column(name = "wishName")
	public String wishName;

	@Column(name = "sex")
	public int sex;

	@Column(name = "birthday")
	public long birthday;

	@Column(name = "isLunar")
	public boolean isLunar;

	@Column(name = "wishFor")
	public String wishFor;

	@Column(name = "wish")
	public String wish;

	@Override
	public String toString() {
		return "WishModel{" +
				"orderId='" + orderId + '\'' +
				", wishName='" + wishName + '\'' +
				", sex=" + sex +
				", birthday=" + birthday +
				", isLunar=" + isLunar +
				", wishFor='" + wishFor + '\'' +
				", wish='" + wish + '\'' +
				'}';
	}
}
