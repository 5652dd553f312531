/*
 * Opens the database file named by DataStore and builds its schema through a stepwise upgrade
 * chain: onCreate treats a new file as version 0 and hands it to onUpgrade, which applies each
 * version step in turn up to the target. The table SQL comes from UserDatabaseHelper and
 * OrderDatabaseHelper, built with DataStore's table names.
 */
package com.velviria.mmconline.data.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import oms.mmc.order.OrderDatabaseHelper;
import oms.mmc.user.UserDatabaseHelper;

/**
 * SQLite数据库操作类
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    public DatabaseHelper(Context context) {
        // com_velviria_online.dat
        super(context, DataStore.DATABASE_NAME, null, DataStore.DATA_VERSION);
    }

    // 创建所有的表
    private void createTables(SQLiteDatabase newDb) {
        String PERSON_CREATE = UserDatabaseHelper.createPersonTableSql(DataStore.TABLE_PERSON);
        String RECORD_CREATE = UserDatabaseHelper.createRecordTableSql(DataStore.TABLE_RECORD);
        String ORDER_CREATE = OrderDatabaseHelper.createOrderTableSql(DataStore.TABLE_ORDER);
        newDb.execSQL(PERSON_CREATE);
        newDb.execSQL(RECORD_CREATE);
        newDb.execSQL(ORDER_CREATE);
    }

    /**
     * Step 1 creates all three tables; any other target throws, so raising DATA_VERSION needs a
     * matching case here.
     */
    private void applyUpgrade(SQLiteDatabase newDb, int upgradeTo) {
        switch (upgradeTo) {
            case 1:
                createTables(newDb);
                break;
            default:
                throw new IllegalStateException("Don't know how to upgrade to " + upgradeTo);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        onUpgrade(db, 0, DataStore.DATA_VERSION);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        int currentVersion = oldVersion;
        // For example, old 0 and new 1 runs applyUpgrade(db, 1) once, while an existing version-1
        // file runs no step.
        while (currentVersion < newVersion) {
            int in = currentVersion + 1;
            applyUpgrade(db, in);
            currentVersion = in;
        }
    }
}
