/*
 * Opens the order database file and, on first use, creates its single table with the schema from
 * createOrderTableSql.
 */
package oms.mmc.order;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 订单库：一张订单表，数据以序列化的 OrderMap 加指纹保存。
 */
public class OrderDatabaseHelper extends SQLiteOpenHelper {

    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "oms_mmc_order.dat";
    static final String TABLE = "ordermap";

    public OrderDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    public static String createOrderTableSql(String tableName) {
        // The UNIQUE constraint on order_id allows one row per order, which saveOrders relies on;
        // data and data_fp are NOT NULL, so a row without the serialized map or its fingerprint is
        // rejected. _id is an autoincrementing row key separate from order_id.
        return "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "order_id VARCHAR(50) NOT NULL," +
                "fingerprint TEXT," +
                "appid TEXT," +
                "data BLOB NOT NULL," +
                "data_fp TEXT NOT NULL," +
                "order_ct BIGINT," +
                "order_ut BIGINT," +
                "CONSTRAINT \"UNIQUES_ORDER_ID\" UNIQUE (\"order_id\")" +
                ");";
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(createOrderTableSql(TABLE));
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
