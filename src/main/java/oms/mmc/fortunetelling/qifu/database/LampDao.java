/*
 * Builds Lamp objects from three ActiveAndroid tables. Pay rows, one per order, give the ids and
 * times; lamp rows matched by lampId give the name, images and pays; wish rows matched by orderId
 * give the wish. listPaidLamps also deletes pay rows more than thirty days past their end.
 * latestPaidLamp and showLampImage go through it, so reading paid lamps can delete data.
 */
package oms.mmc.fortunetelling.qifu.database;

import android.widget.ImageView;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.base.Wish;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;

public class LampDao {

    /**
     * Returns a list that is never null but may be empty. A pay row with no matching lamp row
     * still yields a Lamp, with name, images and pays unset.
     */
    public static List<Lamp> listPaidLamps() {
        List<Lamp> lamps = new ArrayList<>();
        List<PayModel> pays = PayDao.listPays();
        if (pays != null) {
            for (PayModel payModel : pays) {
                // endTime is stored in milliseconds, so this is seconds left; a negative value
                // means the lamp has expired.
                long surplusTime = (payModel.endTime - System.currentTimeMillis()) / 1000;
                // The bound is 2,592,000 seconds: a lamp that ended 40 days ago (−3,456,000) is
                // deleted, while one that ended 20 days ago is still listed.
                if (surplusTime < -30 * 24 * 60 * 60) {//过期时间超过一个月
                    PayDao.deletePay(payModel.orderId);
                } else {
                    Lamp lamp = new Lamp();
                    lamp.setUserId(payModel.userId);
                    lamp.setDeviceId(payModel.deviceId);
                    lamp.setOrderId(payModel.orderId);
                    lamp.setLampId(payModel.lampId);
                    lamp.setCrateLampTime(payModel.createTime);
                    lamp.setBeginLampTime(payModel.beginTime);
                    lamp.setEndLampTime(payModel.endTime);
                    lamp.setIsUsed(payModel.isUsed);
                    lamp.setGfXian(payModel.gfXian);

                    LampModel lampModel = findLampModel(lamp.getLampId());
                    if (lampModel != null) {
                        lamp.setLampName(lampModel.lampName);
                        lamp.setLampDesc(lampModel.lampDesc);
                        lamp.setLampDetail(lampModel.lampDetail);
                        lamp.setLampEffect(lampModel.lampEffect);
                        lamp.setLampImageUrl(lampModel.lampImageUrl);
                        lamp.setLampThumbUrl(lampModel.lampThumbUrl);
                        lamp.setLampType(lampModel.lampType);
                        lamp.setPays(lampModel.pays);
                        lamp.setFlag(lampModel.flag);
                        lamp.setSort(lampModel.sort);
                    }
                    lamps.add(lamp);

                }
            }
        }
        return lamps;
    }

    /**
     * String.valueOf sends a null id as the text "null". Returns the first matching row, or null
     * when there is none.
     */
    public static LampModel findLampModel(String lampId) {
        LampModel lampModel = new Select().from(LampModel.class).where("lampId = ?", String.valueOf(lampId)).executeSingle();
        return lampModel == null ? null : lampModel;
    }

    /**
     * Uses the lamp id held in preferences when it is not "0" and some pay row refers to it.
     * Otherwise, or when that lamp has no catalog row, it shows the last paid lamp. When nothing
     * remains, it shows the default image.
     */
    public static void showLampImage( ImageLoaderHelper helper, ImageView imageView) {
        if (hasPaidLamp()) {
            String receivedLampID = LampPreferences.getGongfengLampId(imageView.getContext().getApplicationContext());
            // Computed first as the fallback; the pruning inside listPaidLamps can leave it null
            // even though hasPaidLamp was true.
            Lamp needLamp = latestPaidLamp();
            if (!receivedLampID.equals("0")) {
                if (hasLamp(receivedLampID)) {
                    needLamp = findLampById(receivedLampID);
                }
            }
            // findLampById returns null when the catalog lacks that lamp, so fall back again.
            if (needLamp == null) {
                needLamp = latestPaidLamp();
            }
            if (needLamp != null) {
                helper.displayImage(needLamp.getLampImageUrl(), imageView,
                        LampConfig.getLampImageRes(needLamp.getLampName(), false, true));
            } else {
                helper.displayImage("", imageView, R.mipmap.qifu_lamp_default);
            }
        } else {
            helper.displayImage("", imageView, R.mipmap.qifu_lamp_default);
        }
    }

    /**
     * Upserts by lampId: an existing row is overwritten field by field, otherwise a new one is
     * inserted. Pay and wish rows are untouched.
     */
    public static void saveLamp(Lamp lamp) {
        LampModel lampModel = findLampModel(lamp.getLampId());
        if (lampModel == null) {
            lampModel = new LampModel();
        }
        lampModel.lampId = lamp.getLampId();
        lampModel.lampName = lamp.getLampName();
        lampModel.lampDesc = lamp.getLampDesc();
        lampModel.lampDetail = lamp.getLampDetail();
        lampModel.lampEffect = lamp.getLampEffect();
        lampModel.lampType = lamp.getLampType();
        lampModel.lampImageUrl = lamp.getLampImageUrl();
        lampModel.lampThumbUrl = lamp.getLampThumbUrl();
        lampModel.flag = lamp.getFlag();
        lampModel.sort = lamp.getSort();
        lampModel.pays = lamp.getPays();
        lampModel.save();
    }

    /**
     * Returns null, not an empty list, when the lamp table is empty; each Lamp carries catalog
     * fields only.
     */
    public static List<Lamp> listAllLamps() {
        List<LampModel> lampModels = new Select().from(LampModel.class).execute();
        List<Lamp> lamps = null;
        if (lampModels.size() > 0) {
            lamps = new ArrayList<>();
            for (LampModel lampModel : lampModels) {
                Lamp lamp = new Lamp();
                lamp.setLampId(lampModel.lampId);
                lamp.setLampName(lampModel.lampName);
                lamp.setLampDesc(lampModel.lampDesc);
                lamp.setLampDetail(lampModel.lampDetail);
                lamp.setLampEffect(lampModel.lampEffect);
                lamp.setLampType(lampModel.lampType);
                lamp.setLampImageUrl(lampModel.lampImageUrl);
                lamp.setLampThumbUrl(lampModel.lampThumbUrl);
                lamp.setFlag(lampModel.flag);
                lamp.setSort(lampModel.sort);
                lamp.setPays(lampModel.pays);
                lamps.add(lamp);
            }
        }
        return lamps;
    }

    /**
     * Returns null when no pay row exists for the order. Adds catalog fields when the lamp row
     * exists, and a Wish when a wish row exists for the same orderId. Unlike listPaidLamps, this
     * never deletes expired rows.
     */
    public static Lamp findPaidLamp(String orderId) {
        PayModel payModel = PayDao.findByOrderId(orderId);
        if (payModel == null) {
            return null;
        }

        Lamp lamp = new Lamp();
        lamp.setUserId(payModel.userId);
        lamp.setDeviceId(payModel.deviceId);
        lamp.setOrderId(payModel.orderId);
        lamp.setLampId(payModel.lampId);
        lamp.setCrateLampTime(payModel.createTime);
        lamp.setBeginLampTime(payModel.beginTime);
        lamp.setEndLampTime(payModel.endTime);
        lamp.setIsUsed(payModel.isUsed);
        lamp.setGfXian(payModel.gfXian);

        LampModel lampModel = findLampModel(lamp.getLampId());
        if (lampModel != null) {
            lamp.setLampName(lampModel.lampName);
            lamp.setLampDesc(lampModel.lampDesc);
            lamp.setLampDetail(lampModel.lampDetail);
            lamp.setLampEffect(lampModel.lampEffect);
            lamp.setLampImageUrl(lampModel.lampImageUrl);
            lamp.setLampThumbUrl(lampModel.lampThumbUrl);
            lamp.setLampType(lampModel.lampType);
            lamp.setPays(lampModel.pays);
            lamp.setFlag(lampModel.flag);
            lamp.setSort(lampModel.sort);
        }

        WishModel wishModel = WishDao.findWish(orderId);
        if (wishModel != null) {
            Wish wish = new Wish();
            wish.setWishPersonName(wishModel.wishName);
            wish.setWishPersonSex(wishModel.sex);
            wish.setWishPersonBirthday(wishModel.birthday);
            wish.setLunar(wishModel.isLunar);
            wish.setWishFor(wishModel.wishFor);
            wish.setWish(wishModel.wish);
            lamp.setWish(wish);
        }
        return lamp;
    }

    /**
     * Catalog data only, so order fields such as the times and orderId stay unset; returns null
     * when no row matches.
     */
    public static Lamp findLampById(String lampId) {
        Lamp lamp = null;
        LampModel lampModel = findLampModel(lampId);
        if (lampModel != null) {
            lamp = new Lamp();
            lamp.setLampId(lampId);
            lamp.setLampName(lampModel.lampName);
            lamp.setLampDesc(lampModel.lampDesc);
            lamp.setLampDetail(lampModel.lampDetail);
            lamp.setLampEffect(lampModel.lampEffect);
            lamp.setLampType(lampModel.lampType);
            lamp.setLampImageUrl(lampModel.lampImageUrl);
            lamp.setLampThumbUrl(lampModel.lampThumbUrl);
            lamp.setFlag(lampModel.flag);
            lamp.setSort(lampModel.sort);
            lamp.setPays(lampModel.pays);
        }
        return lamp;
    }

    /**
     * Counts every pay row, expired ones included, since nothing is pruned here; listPays returns
     * null for an empty table.
     */
    public static boolean hasPaidLamp() {
        List<PayModel> pays = PayDao.listPays();
        return pays != null && pays.size() > 0;
    }

    /**
     * Takes the last element of listPaidLamps, so it prunes as a side effect; when no rows remain
     * it returns null.
     */
    public static Lamp latestPaidLamp() {
        List<Lamp> lamps = listPaidLamps();
        return lamps == null || lamps.size() == 0 ? null : lamps.get(lamps.size() - 1);
    }

    /**
     * Scans the whole catalog and returns the first exact name match, or null.
     */
    public static Lamp findLampByName(String lampName) {
        Lamp findLamp = null;
        List<Lamp> lamps = listAllLamps();
        if (lamps != null) {
            for (Lamp lamp : lamps) {
                if (lamp.getLampName().equals(lampName)) {
                    findLamp = lamp;
                    break;
                }
            }
        }
        return findLamp;
    }

    /**
     * True when any pay row, expired or not, refers to this lamp id.
     */
    public static boolean hasLamp(String lampId) {
        List<Lamp> lamps = PayDao.listPaysByLamp(lampId);
        return lamps != null && lamps.size() > 0;
    }

}
