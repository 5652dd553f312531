/*
 * Looks up and upserts the wish attached to an order, matched by orderId; LampDao.findPaidLamp
 * reads it when building a paid lamp.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.query.Select;

import oms.mmc.fortunetelling.qifu.base.Wish;

public class WishDao {

    public static WishModel findWish(String orderId) {
        WishModel wishModel = new Select().from(WishModel.class).where("orderId = ?", orderId).executeSingle();
        return wishModel == null ? null : wishModel;
    }

    /**
     * Overwrites every field of the row already held for this order, or inserts a new one.
     */
    public static void saveWish(Wish wish, String orderId) {
        WishModel wishModel = findWish(orderId);
        if (wishModel == null) {
            wishModel = new WishModel();
        }
        wishModel.orderId = orderId;
        wishModel.wishName = wish.getWishPersonName();
        wishModel.sex = wish.getWishPersonSex();
        wishModel.birthday = wish.getWishPersonBirthday();
        wishModel.isLunar = wish.isLunar();
        wishModel.wishFor = wish.getWishFor();
        wishModel.wish = wish.getWish();
        wishModel.save();
    }
}
