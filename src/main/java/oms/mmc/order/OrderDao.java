/*
 * Stores OrderMap records in the SQLite order table through a lazily created singleton. Static
 * helpers build a row with buildValues, which serializes the map and records a fingerprint of the
 * bytes, then insert, update, query or delete through the instance. query recomputes each row's
 * fingerprint and deserializes only rows whose stored fingerprint matches. insert, update and
 * delete notify observers of ORDER_URI only when a row actually changed.
 */
package oms.mmc.order;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import oms.mmc.codec.ByteCodec;
import oms.mmc.util.LogUtil;

/**
 * 本地订单的存取。订单以序列化的 OrderMap 加指纹保存，读取时指纹不符的行被跳过。
 * 变化时通知 ORDER_URI 的观察者。
 */
public class OrderDao {

    /**
     * CONTENT_URI and orderUri below are the same Uri object, so observers registered on any of
     * the three receive the same notifications.
     */
    public static final Uri ORDER_URI = Uri.parse("content://oms.mmc.database.order.provider/order");
    /** 同 ORDER_URI */
    public static final Uri CONTENT_URI = ORDER_URI;
    /** 同 ORDER_URI */
    public static final Uri orderUri = ORDER_URI;

    private static OrderDao instance;
    private final Context context;
    private final OrderDatabaseHelper dbHelper;

    private OrderDao(Context context) {
        // Keeping the application context means the singleton does not hold on to an Activity
        // passed in by the first caller.
        this.context = context.getApplicationContext();
        this.dbHelper = new OrderDatabaseHelper(this.context);
    }

    public static synchronized OrderDao getInstance(Context context) {
        if (instance == null) {
            instance = new OrderDao(context);
        }
        return instance;
    }

    public static ContentValues buildValues(String orderId, OrderMap map, String fingerPrint, String appId,
                                            long createTime, long updateTime) {
        // data_fp is derived from these exact bytes; query recomputes it and skips the row when
        // the two differ.
        byte[] data = serialize(map);
        String dataFp;
        try {
            dataFp = ByteCodec.toFingerprint(data);
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
            // A null return means no row should be written; every caller here checks for it.
            return null;
        }
        ContentValues values = new ContentValues();
        values.put("order_id", orderId);
        values.put("fingerprint", fingerPrint);
        values.put("appid", appId);
        values.put("data", data);
        values.put("data_fp", dataFp);
        values.put("order_ct", createTime);
        values.put("order_ut", updateTime);
        return values;
    }

    public static void insertOrder(Context context, OrderMap map) {
        ContentValues values = buildValues(map.getOrderId(), map, map.getFingerPrint(), map.getAppId(),
                map.getCreateTime(), System.currentTimeMillis());
        if (values != null) {
            getInstance(context).insert(values);
        }
    }

    /** 同 insertOrder */
    public static void addOrder(Context context, OrderMap map) {
        insertOrder(context, map);
    }

    /** 保存一批订单：已有的（同一订单 ID）更新，没有的插入 */
    public static void saveOrders(Context context, List<OrderMap> maps) {
        OrderDao dao = getInstance(context);
        for (OrderMap map : maps) {
            ContentValues values = buildValues(map.getOrderId(), map, map.getFingerPrint(), map.getAppId(),
                    map.getCreateTime(), System.currentTimeMillis());
            if (values == null) {
                continue;
            }
            // Tries an update by order_id first and inserts only when no row matched, so saving
            // the same list twice still leaves one row per order.
            if (dao.update(ORDER_URI, values, "order_id = ?", new String[]{map.getOrderId()}) <= 0) {
                dao.insert(values);
            }
        }
    }

    public static List<OrderMap> queryOrders(Context context, String appId) {
        return getInstance(context).query("appid = ?", new String[]{appId});
    }

    /** 同 queryOrders */
    public static List<OrderMap> getOrders(Context context, String appId) {
        return queryOrders(context, appId);
    }

    public static List<OrderMap> getOrdersByFingerPrint(Context context, String fingerPrint) {
        return getInstance(context).query("fingerprint = ?", new String[]{fingerPrint});
    }

    public static int removeOrders(Context context, String appId) {
        return getInstance(context).delete(ORDER_URI, "appid = ?", new String[]{appId});
    }

    public long insert(ContentValues values) {
        long rowId = dbHelper.getWritableDatabase().insert(OrderDatabaseHelper.TABLE, null, values);
        // SQLiteDatabase.insert returns -1 on failure, for example a duplicate order_id, and then
        // no change is notified.
        if (rowId != -1) {
            notifyChange();
        }
        return rowId;
    }

    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        int rows = dbHelper.getWritableDatabase().update(OrderDatabaseHelper.TABLE, values, where, whereArgs);
        if (rows > 0) {
            notifyChange();
        }
        return rows;
    }

    public int delete(Uri uri, String where, String[] whereArgs) {
        int rows = dbHelper.getWritableDatabase().delete(OrderDatabaseHelper.TABLE, where, whereArgs);
        if (rows > 0) {
            notifyChange();
        }
        return rows;
    }

    private List<OrderMap> query(String where, String[] whereArgs) {
        List<OrderMap> result = new ArrayList<OrderMap>();
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // Rows come back in ascending order_ct, oldest order first; the projection order makes
        // column 0 the blob and column 1 its fingerprint.
        Cursor cursor = db.query(OrderDatabaseHelper.TABLE, new String[]{"data", "data_fp"}, where, whereArgs,
                null, null, "order_ct");
        try {
            while (cursor.moveToNext()) {
                byte[] data = cursor.getBlob(0);
                String fp = cursor.getString(1);
                try {
                    // A null stored fingerprint or a mismatch skips the row with a warning; an
                    // IOException affects only the current row and the loop carries on.
                    if (fp != null && fp.equals(ByteCodec.toFingerprint(data))) {
                        OrderMap map = deserialize(data);
                        if (map != null) {
                            result.add(map);
                        }
                    } else {
                        LogUtil.warn("order data check failed");
                    }
                } catch (IOException e) {
                    LogUtil.error(e.getMessage(), e);
                }
            }
        } finally {
            // Closed in finally so an exception thrown while reading rows does not leave the
            // cursor open.
            cursor.close();
        }
        return result;
    }

    private void notifyChange() {
        // Passing false for syncToNetwork only notifies local observers of ORDER_URI.
        context.getContentResolver().notifyChange(ORDER_URI, null, false);
    }

    private static byte[] serialize(OrderMap map) {
        try {
            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(baos);
            out.writeObject(map);
            // Closing flushes the ObjectOutputStream's buffered data into baos before the bytes
            // are taken.
            out.close();
            return baos.toByteArray();
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
            return null;
        }
    }

    private static OrderMap deserialize(byte[] data) {
        try {
            ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data));
            Object obj = in.readObject();
            in.close();
            // An object of any other type yields null, which query drops.
            return obj instanceof OrderMap ? (OrderMap) obj : null;
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            LogUtil.error(e.getMessage(), e);
        }
        return null;
    }
}
