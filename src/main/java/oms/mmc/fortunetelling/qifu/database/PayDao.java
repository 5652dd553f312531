/*
 * Reads and writes pay rows, one per order, matched by orderId. savePay takes second-based times
 * from a Lamp and stores milliseconds. upsertPay copies a PayModel's times unchanged, so its
 * caller must already hold milliseconds.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.qifu.base.Lamp;

public class PayDao {

    /**
     * Returns null instead of an empty list; callers such as LampDao.hasPaidLamp test for null.
     */
    public static List<PayModel> listPays() {
        List<PayModel> payModels = new Select().from(PayModel.class).execute();
        return payModels.size() <= 0 ? null : payModels;
    }

    public static PayModel findByOrderId(String orderId) {
        PayModel payModel = new Select().from(PayModel.class).where("orderId = ?", orderId).executeSingle();
        return payModel == null ? null : payModel;
    }

    /**
     * Example: an end time of 1,000 s is stored as 1,000,000 ms. isUsed and gfXian are not
     * written, so an existing row keeps its values and a new row gets the defaults.
     */
    public static void savePay(Lamp lamp, int dayType) {
        PayModel payModel = findByOrderId(lamp.getOrderId());
        if (payModel == null) {
            payModel = new PayModel();
        }
        payModel.orderId = lamp.getOrderId();
        payModel.createTime = lamp.getCrateLampTime() * 1000L;
        payModel.beginTime = lamp.getBeginLampTime() * 1000L;
        payModel.endTime = lamp.getEndLampTime() * 1000L;
        payModel.lampId = lamp.getLampId();
        payModel.dayType = dayType;
        payModel.userId = lamp.getUserId();
        payModel.deviceId = lamp.getDeviceId();
        payModel.save();
    }

    /**
     * On an existing row, updates every column except orderId and dayType; a new row is saved as
     * given, dayType included.
     */
    public static void upsertPay(PayModel payModel) {
        PayModel payModelDB = findByOrderId(payModel.orderId);
        if (payModelDB == null) {
            payModel.save();
        } else {
            payModelDB.userId = payModel.userId;
            payModelDB.deviceId = payModel.deviceId;
            payModelDB.lampId = payModel.lampId;
            payModelDB.beginTime = payModel.beginTime;
            payModelDB.createTime = payModel.createTime;
            payModelDB.endTime = payModel.endTime;
            payModelDB.isUsed = payModel.isUsed;
            payModelDB.gfXian = payModel.gfXian;
            payModelDB.save();
        }
    }

    /**
     * Deletes one order at a time through deletePay, and each call does its own lookup.
     */
    public static void deleteAllPays() {
        List<PayModel> payModels = listPays();
        if (payModels != null) {
            for (int i = 0; i < payModels.size(); i++) {
                PayModel dbModel = payModels.get(i);
                deletePay(dbModel.orderId);
            }
        }
    }

    public static void deletePay(String orderId) {
        PayModel payModel = findByOrderId(orderId);
        if (payModel != null) {
            payModel.delete();
        }
    }

    /**
     * An empty query result gives an empty list. Times come through in stored milliseconds, and
     * catalog fields stay unset.
     */
    public static List<Lamp> listPaysByLamp(String lampId) {
        List<PayModel> payModels = new Select().from(PayModel.class).where("lampId = ?", lampId).execute();
        List<Lamp> lamps = null;
        if (payModels != null) {
            lamps = new ArrayList<>();
            for (PayModel payModel : payModels) {
                Lamp lamp = new Lamp();
                lamp.setLampId(lampId);
                lamp.setUserId(payModel.userId);
                lamp.setDeviceId(payModel.deviceId);
                lamp.setOrderId(payModel.orderId);
                lamp.setCrateLampTime(payModel.createTime);
                lamp.setBeginLampTime(payModel.beginTime);
                lamp.setEndLampTime(payModel.endTime);
                lamp.setIsUsed(payModel.isUsed);
                lamp.setGfXian(payModel.gfXian);
                lamps.add(lamp);
            }

        }
        return lamps;
    }
}
