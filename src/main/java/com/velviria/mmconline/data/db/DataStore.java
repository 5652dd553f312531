/*
 * Keeps one SQLite database behind a process-wide singleton and sends table operations through
 * content-style URIs. A static UriMatcher maps the person, record and order paths to table codes,
 * and insert2, update2, delete2 and query use that code to pick both the table and the URI to
 * notify on change. The static helpers turn PersonMap and RecordMap objects into ContentValues
 * through UserDataStore, then call those instance methods or the writable database directly.
 * Changes are broadcast through the ContentResolver, so cursors registered by query learn of them.
 * A record read back is returned only if its stored fingerprint matches one recomputed from its
 * blob and every person it lists can be loaded.
 */
package com.velviria.mmconline.data.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oms.mmc.user.PersonMap;
import oms.mmc.user.RecordMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

/**
 * 数据库操作主类，所有对数据库的操作均在此。
 */
public class DataStore {

    // 数据库版本号
    public static final int DATA_VERSION = 1;
    public static final String DATABASE_NAME = "com_velviria_online.dat";
    // 表名
    public static final String TABLE_PERSON = "person";
    public static final String TABLE_RECORD = "record";
    public static final String TABLE_ORDER = "ordermap";
    // 列名
    public static final String COL_USER_ID = "person_id";
    public static final String COL_UPDATE_TIME = "person_ut";
    public static final String COL_RECORD_ID = "record_id";
    public static final String COL_RECORD_UT = "record_ut";
    /**
     * Built by getInstance when null or when its dbHelper is null; read and replaced only while
     * holding the lock on UserDataStore.class.
     */
    private static DataStore instance = null;
    /**
     * The context given to the getInstance call that built the instance; later calls' contexts are
     * ignored. When null, notifications and cursor registration are skipped.
     */
    private Context appContext;

    private DatabaseHelper dbHelper = null;
    /**
     * Maps the three provider paths to KEY_PERSON, KEY_RECORD and KEY_ORDER; URIs with any other
     * path or authority match none of the switch cases below.
     */
    private static final UriMatcher uriMatcher;
    private final static int KEY_PERSON = 0;
    private final static int KEY_RECORD = 1;
    private final static int KEY_ORDER = 2;
    private final static String PROVIDER_NAME = "com.velviria.online.db.provider";

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI(PROVIDER_NAME, "person", KEY_PERSON);
        uriMatcher.addURI(PROVIDER_NAME, "record", KEY_RECORD);
        uriMatcher.addURI(PROVIDER_NAME, "order", KEY_ORDER);
    }

    /**
     * These three URIs are the ones to pass into query, insert2, update2 and delete2; they are the
     * only forms the matcher recognises.
     */
    public static final Uri personUri = Uri.parse("content://" + PROVIDER_NAME + "/person");
    public static final Uri recordUri = Uri.parse("content://" + PROVIDER_NAME + "/record");
    public static final Uri orderUri = Uri.parse("content://" + PROVIDER_NAME + "/order");

    // 数据变更时通知的Uri
    public static final Uri userUri = Uri.parse("content://" + PROVIDER_NAME + "/user");
    public static final Uri recordNotifyUri = Uri.parse("content://" + PROVIDER_NAME + "/record");
    public static final Uri orderNotifyUri = Uri.parse("content://" + PROVIDER_NAME + "/order");

    /**
     * Only getInstance calls this; SQLiteOpenHelper opens or creates the file lazily on the first
     * getReadableDatabase or getWritableDatabase call.
     */
    private DataStore(Context context) {

        appContext = context;
        dbHelper = new DatabaseHelper(context);

    }

    /**
     * 添加用户
     */
    public static Uri insertPerson(Context context, PersonMap map) {
        // A null result means the person could not be converted; the returned URI then ends in
        // "-1", the same suffix insert2 gives when SQLite rejects the row, so callers can test one
        // form for both failures.
        ContentValues values = UserDataStore.personToValues(map);
        Uri uri;
        if (values == null) {
            LogUtil.warn("values == null,add person is wrong!");
            uri = Uri.withAppendedPath(personUri, "-1");
        } else {
            uri = getInstance(context).insert2(personUri, values);
        }
        return uri;
    }

    /**
     * 单例模式实现
     */
    public static DataStore getInstance(Context context) {

        // The lock is on UserDataStore.class, not DataStore.class, so getInstance also waits on
        // any other code that holds that lock.
        synchronized (UserDataStore.class) {
            if (instance == null || instance.dbHelper == null) {
                instance = new DataStore(context);
            }
            return instance;
        }

    }

    // ---------------------------------------------------------------------
    // User Start.

    public static PersonMap getPersonById(Context context, String id) {

        PersonMap map = null;

        DataStore db = DataStore.getInstance(context);
        // With no sort order, query sorts by person_ut DESC, so if several rows shared this id the
        // most recently updated one would be returned.
        Cursor cursor = db.query(personUri, null, DataStore.COL_USER_ID + "=?",
                new String[]{id}, null);

        // An empty cursor gives a null result; the cursor is closed on both branches.
        if (!cursor.moveToFirst()) {
            LogUtil.debug("cursor 没有数据!");
            cursor.close();
        } else {
            map = UserDataStore.cursorToPerson(cursor);
            cursor.close();
        }

        return map;
    }

    /**
     * 将查询的游标转成报告
     */
    public static RecordMap cursorToRecord(Context context, Cursor cursor) {
        // Reads columns by position (1 record id, 4 data blob, 5 stored fingerprint), so the
        // record table built by UserDatabaseHelper must keep that order. The cursor must already
        // sit on a row; it is neither moved nor closed here.
        RecordMap data;
        String recordID = cursor.getString(1);
        byte[] d = cursor.getBlob(4);
        String fingerprint = cursor.getString(5);

        String cal_fingerprint = UserDataStore.computeFingerprint(d);

        // An empty fingerprint on either side counts as a mismatch, so a row with no stored
        // fingerprint is always rejected.
        if (FileUtils.isEmpty(cal_fingerprint)
                || FileUtils.isEmpty(fingerprint)
                || !cal_fingerprint.equals(fingerprint)) {
            LogUtil.warn("数据检验失败:" + "db data:" + fingerprint
                    + "  data:" + cal_fingerprint);
            return null;
        }

        data = new RecordMap();
        data.setData(d);

        // The id parsed from the blob must equal the id column; this catches a blob copied under
        // another row's id.
        if (!recordID.equals(data.getRecordId())) {
            LogUtil.warn("数据ID不一置! db:" + recordID + "  data:" + data.getRecordId());
            return null;
        }

        List<String> userlist = data.getPersonIDs();
        List<PersonMap> persons = new ArrayList<PersonMap>();

        // Each person id costs one query; a single missing person makes the whole record null, so
        // deleting a person hides every record that lists it from getAllRecords.
        for (String userID : userlist) {
            PersonMap user = getPersonById(context, userID);
            if (user == null) {
                LogUtil.debug("用户不存在:" + userID);
                return null;
            }
            persons.add(user);
        }

        data.addPersons(persons);

        return data;
    }

    /**
     * 执行插入报告操作
     */
    public static void insertRecord(Context context, RecordMap map) {

        // Persons are written first, in the same transaction as the record, so a stored record can
        // find its persons when read back.
        Collection<PersonMap> c = map.getPersons();

        DataStore db = DataStore.getInstance(context);
        // Writes go straight to SQLiteDatabase instead of insert2, so no per-row notification
        // fires; one notification on recordUri follows the transaction.
        SQLiteDatabase sdb = db.getWritableDatabase();

        sdb.beginTransaction();

        for (PersonMap user : c) {
            try {
                // Any exception for one person, such as a constraint failure, is dropped; that
                // person is skipped and the loop and the record insert still run.
                ContentValues set = UserDataStore.personToValues(user);
                sdb.insertOrThrow(DataStore.TABLE_PERSON, null, set);
            } catch (Exception e) {
            }
        }

        // SQLiteDatabase.insert returns -1 rather than throwing on failure, and that result is not
        // checked, so the transaction still commits.
        sdb.insert(DataStore.TABLE_RECORD, null, UserDataStore.recordToValues(map));

        try {
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        // endTransaction commits because the transaction was marked successful; without that mark
        // it would roll back every write above.
        sdb.endTransaction();

        // Only record observers are told; no notification goes to userUri even when persons were
        // added.
        db.notifyChange2(recordUri);

    }

    /**
     * Registering the cursor on uri lets a later notifyChange on the same URI reach observers of
     * this cursor.
     */
    private void setCursorNotification(Cursor cursor, Uri uri) {
        if (cursor != null && uri != null && appContext != null) {
            ContentResolver cr = appContext.getContentResolver();
            cursor.setNotificationUri(cr, uri);
        }
    }

    /**
     * 广播数据库更改
     */
    private void notifyChange2(Uri uri) {
        // The observer is null, so every registered observer is notified, and the false flag asks
        // for no network sync.
        if (appContext != null) {
            ContentResolver cr = appContext.getContentResolver();
            cr.notifyChange(uri, null, false);
        }
    }

    /**
     * 删除人
     */
    public static int deletePerson(Context context, String id) {

        // Returns the number of rows removed, 0 when no person has this id; records that list the
        // person are left in place.
        DataStore db = getInstance(context);
        int flag = db.delete2(personUri, "person_id=?", new String[]{id});
        return flag;
    }

    /**
     * 更新用户
     */
    public static int updatePerson(Context context, PersonMap map) {

        // The time is set before conversion so the stored person_ut reflects this call and the
        // default sort puts this person first.
        map.setUpdateTime(System.currentTimeMillis());
        ContentValues args = UserDataStore.personToValues(map);

        // -1 marks a conversion failure, distinct from 0, which means no row had this id.
        if (args == null) {
            return -1;
        }

        DataStore db = getInstance(context);
        int flag = db.update2(personUri, args, "person_id=?", new String[]{map.getID()});

        return flag;
    }

    /**
     * 返回用户list
     */
    public static List<PersonMap> getAllPersons(Context context) {
        // An empty table gives an empty list, never null; rows cursorToPerson cannot convert are
        // skipped.
        List<PersonMap> list = new ArrayList<PersonMap>();

        DataStore db = getInstance(context);
        Cursor cursor = db.query(personUri, null, null, null, null);

        if (!cursor.moveToFirst()) {
            LogUtil.info("cursor 没有数据!");
            cursor.close();
        } else {
            while (!cursor.isAfterLast()) {
                PersonMap map = UserDataStore.cursorToPerson(cursor);
                if (map != null) {
                    list.add(map);
                }
                cursor.moveToNext();
            }

            cursor.close();
        }

        return list;
    }

    // ---------------------------------------------------------------------
    // User End.

    // ---------------------------------------------------------------------
    // Report Start.

    /**
     * 更新报告
     */
    public static void updateRecord(Context context, RecordMap map) {

        // Persons are inserted as in insertRecord, but the record row is only updated by
        // record_id; if no row matches, nothing is written for the record and no insert is
        // attempted.
        map.setUpdateTime(System.currentTimeMillis());
        Collection<PersonMap> c = map.getPersons();

        DataStore db = DataStore.getInstance(context);
        SQLiteDatabase sdb = db.getWritableDatabase();

        sdb.beginTransaction();

        for (PersonMap user : c) {
            try {
                ContentValues set = UserDataStore.personToValues(user);
                sdb.insertOrThrow(DataStore.TABLE_PERSON, null, set);
            } catch (Exception e) {
            }
        }

        ContentValues set = UserDataStore.recordToValues(map);

        // The update count is not checked, so a missing record still commits the person inserts.
        sdb.update(DataStore.TABLE_RECORD,
                set, DataStore.COL_RECORD_ID + "=?", new String[]{map.getRecordId()});

        try {
            sdb.setTransactionSuccessful();
        } catch (Exception e) {
            LogUtil.error(e.getMessage(), e);
        }
        sdb.endTransaction();

        db.notifyChange2(recordUri);
    }

    /**
     * 返回报告list
     */
    public static List<RecordMap> getAllRecords(Context context) {
        List<RecordMap> list = new ArrayList<RecordMap>();

        DataStore db = getInstance(context);
        // Rows come newest record_ut first. cursorToRecord runs a person query for each listed id
        // while this cursor is still open.
        Cursor cursor = db.query(recordUri, null, null, null, null);

        if (!cursor.moveToFirst()) {
            LogUtil.debug("cursor 没有数据!");
            cursor.close();
        } else {
            while (!cursor.isAfterLast()) {
                // Rows that fail the fingerprint, id or person checks give null and are dropped.
                RecordMap data = cursorToRecord(context, cursor);

                if (data != null) {
                    list.add(data);
                }
                cursor.moveToNext();
            }
            cursor.close();
        }

        return list;
    }

    public int update2(Uri uri, ContentValues args, String where, String[] arrayOfString) {
        int i = 0;
        String tableName = null;
        Uri notifyUri = null;

        // Picks the table and notification URI; person updates notify on userUri, the others on
        // their own paths.
        switch (uriMatcher.match(uri)) {
            case KEY_PERSON:
                tableName = TABLE_PERSON;
                notifyUri = userUri;
                break;
            case KEY_RECORD:
                tableName = TABLE_RECORD;
                notifyUri = recordNotifyUri;
                break;
            case KEY_ORDER:
                tableName = TABLE_ORDER;
                notifyUri = orderNotifyUri;
                break;
        }

        i = dbHelper.getWritableDatabase().update(tableName, args, where, arrayOfString);
        // Notification only when at least one row changed; updating an id that has no row returns
        // 0 and sends nothing.
        if (i > 0) {
            notifyChange2(notifyUri);
        }
        return i;
    }

    public int delete2(Uri uri, String where, String[] arrayOfString) {
        int i = 0;
        String tableName = null;
        Uri notifyUri = null;
        switch (uriMatcher.match(uri)) {
            case KEY_PERSON:
                tableName = TABLE_PERSON;
                notifyUri = userUri;
                break;
            case KEY_RECORD:
                tableName = TABLE_RECORD;
                notifyUri = recordNotifyUri;
                break;
            case KEY_ORDER:
                tableName = TABLE_ORDER;
                notifyUri = orderNotifyUri;
                break;
        }
        // A null where clause makes SQLiteDatabase.delete remove every row of the table.
        i = dbHelper.getWritableDatabase().delete(tableName, where, arrayOfString);
        if (i > 0) {
            notifyChange2(notifyUri);
        }
        return i;
    }

    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String defaultOrderBy = null;
        Uri notifyUri = null;
        // Each table brings its default order: person_ut DESC, record_ut DESC, or ut DESC for
        // orders.
        switch (uriMatcher.match(uri)) {
            case KEY_PERSON:
                qb.setTables(TABLE_PERSON);
                defaultOrderBy = COL_UPDATE_TIME + " DESC";
                notifyUri = userUri;
                break;
            case KEY_RECORD:
                qb.setTables(TABLE_RECORD);
                defaultOrderBy = COL_RECORD_UT + " DESC";
                notifyUri = recordNotifyUri;
                break;
            case KEY_ORDER:
                qb.setTables(TABLE_ORDER);
                defaultOrderBy = "ut DESC";
                notifyUri = orderNotifyUri;
                break;
        }
        String orderBy;
        // A caller's sortOrder replaces the default completely rather than adding to it.
        if (sortOrder == null) {
            orderBy = defaultOrderBy;
        } else {
            orderBy = sortOrder;
        }
        // No GROUP BY or HAVING; the cursor is returned open and the caller must close it.
        Cursor c = qb.query(dbHelper.getReadableDatabase(),
                projection, selection, selectionArgs, null, null, orderBy);

        setCursorNotification(c, notifyUri);
        return c;
    }

    /**
     * Exposes the writable database so the static record helpers can run their own transactions.
     */
    public SQLiteDatabase getWritableDatabase() {
        return dbHelper.getWritableDatabase();
    }

    public Uri insert2(Uri uri, ContentValues values) {
        String tableName = null;
        Uri notifyUri = null;
        switch (uriMatcher.match(uri)) {
            case KEY_PERSON:
                tableName = TABLE_PERSON;
                notifyUri = userUri;
                break;
            case KEY_RECORD:
                tableName = TABLE_RECORD;
                notifyUri = recordNotifyUri;
                break;
            case KEY_ORDER:
                tableName = TABLE_ORDER;
                notifyUri = orderNotifyUri;
                break;
        }
        // SQLiteDatabase.insert returns -1 on failure; in that case no notification is sent and
        // the returned URI ends in "-1".
        long row = dbHelper.getWritableDatabase().insert(tableName, null, values);
        if (row != -1) {
            notifyChange2(notifyUri);
        }
        return Uri.withAppendedPath(uri, String.valueOf(row));
    }

}
