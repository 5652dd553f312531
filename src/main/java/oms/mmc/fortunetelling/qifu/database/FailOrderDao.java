/*
 * Static helpers over the failOrder table; each one catches and prints any exception instead of
 * throwing.
 */
package oms.mmc.fortunetelling.qifu.database;

import com.activeandroid.query.Select;

import java.util.List;

public class FailOrderDao {

    /**
     * Returns null when the query throws.
     */
    public static List<FailOrderModel> findAll() {
        List<FailOrderModel> orderModelList = null;
        try {
            orderModelList = new Select().from(FailOrderModel.class).execute();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return orderModelList;
    }

    /**
     * Deletes only the first row whose currentOrderId matches; any other row with that id remains.
     */
    public static void deleteByOrderId(String orderId){
        try {
            FailOrderModel failOrderModel = new Select().from(FailOrderModel.class).where("currentOrderId = ?", orderId).executeSingle();
            if (failOrderModel != null) {
                failOrderModel.delete();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Always inserts a new row, so saving the same order twice leaves two rows.
     */
    public static void saveFailOrder( String currentOrderId, String oldOrderId, String lampId, long buyDay, String userId, boolean isCreate){
        try {
            FailOrderModel failOrderModel = new FailOrderModel();
            failOrderModel.currentOrderId = currentOrderId;
            failOrderModel.oldOrderId = oldOrderId;
            failOrderModel.lampId = lampId;
            failOrderModel.buyDay = buyDay;
            failOrderModel.userId = userId;
            failOrderModel.isCreate = isCreate;
            failOrderModel.save();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

}
