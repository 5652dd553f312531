/*
 * Opens the database file, then creates or migrates its two tables: person, with unique person_id
 * and unique data fingerprint, and record, with unique record_id. On creation, and when only the
 * record tables are rebuilt, it broadcasts a DATABASE_CREATE intent that carries userUri.
 * UserDataStore builds one helper for each store instance and does all reads and writes through
 * it.
 */
package oms.mmc.user;

import android.content.Context;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class UserDatabaseHelper extends SQLiteOpenHelper {

    /**
     * Raising this makes SQLiteOpenHelper call onUpgrade with the version stored in the file.
     */
    private static final int DATABASE_VERSION = 4;
    private static final String DATABASE_NAME = "oms_mmc_namemap.dat";
    private Context context;

    public UserDatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        this.context = context;
    }

    /**
     * Because data_fp is unique, two persons whose serialized bytes give the same fingerprint
     * cannot both be stored; the second insert fails.
     */
    public static String createPersonTableSql(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "person_id VARCHAR(50) NOT NULL," +
                "name VARCHAR(50)," +
                "gender INTEGER DEFAULT 1," +
                "date BIGINT," +
                "type INTEGER DEFAULT 0," +
                "data BLOB NOT NULL," +
                "data_fp TEXT NOT NULL," +
                "version INTEGER," +
                "appid TEXT," +
                "person_ct BIGINT," +
                "person_ut BIGINT," +
                "CONSTRAINT \"UNIQUES_PERSON_ID\" UNIQUE (\"person_id\")," +
                "CONSTRAINT \"UNIQUES_PERSON_FINGERPRINT\" UNIQUE (\"data_fp\")" +
                ");";
        return sql;
    }

    public static String createRecordTableSql(String tableName) {
        String sql = "CREATE TABLE IF NOT EXISTS " + tableName + " (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "record_id VARCHAR(50)," +
                "record_ct BIGINT," +
                "record_ut BIGINT," +
                "data BLOB NOT NULL," +
                "data_fp TEXT NOT NULL," +
                "CONSTRAINT \"UNIQUES_RECORD_ID\" UNIQUE (\"record_id\")" +
                ");";
        return sql;
    }

    /**
     * Serves the upgrade from version 3: drops record and record_list, then creates record again,
     * and leaves person rows intact.
     */
    private void recreateTables(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS record");
        database.execSQL("DROP TABLE IF EXISTS record_list");
        createRecordTable(database);
        sendCreateBroadcast();
    }

    protected void sendCreateBroadcast() {
        Intent intent = new Intent("oms.mmc.broadcase.DATABASE_CREATE", UserDataStore.userUri);
        context.sendBroadcast(intent);
    }

    protected void createPersonTable(SQLiteDatabase db) {
        String sql = createPersonTableSql("person");
        db.execSQL(sql);
    }

    protected void createRecordTable(SQLiteDatabase db) {
        String sql = createRecordTableSql("record");
        db.execSQL(sql);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createPersonTable(db);
        createRecordTable(db);
        sendCreateBroadcast();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Before version 3 every table is dropped and rebuilt through onCreate, which also
        // broadcasts; from version 3 only the record tables are rebuilt.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS person");
            db.execSQL("DROP TABLE IF EXISTS record");
            db.execSQL("DROP TABLE IF EXISTS record_list");
            onCreate(db);
        } else if (oldVersion == 3) {
            recreateTables(db);
        }
    }

}
