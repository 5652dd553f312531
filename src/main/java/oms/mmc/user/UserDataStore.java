/*
 * Stores person and record entries in a local SQLite database, addressed by content-style URIs
 * that the store's own methods resolve. Static helpers turn a PersonMap into a Java-serialized
 * blob, a fingerprint of that blob and some plain columns, then hand the values to the singleton's
 * insert, update, delete or query, which map the URI to a table and a default filter. Reading back
 * recomputes the blob's fingerprint and only deserializes rows whose stored fingerprint matches.
 * Each write that changes rows notifies userUri, and every cursor from query is registered on
 * userUri, so any change reaches all open cursors. After close(), getInstance must be called again
 * before the store is used.
 */
package oms.mmc.user;

import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import oms.mmc.codec.ByteCodec;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

public class UserDataStore {

    public static final Uri personUri = Uri.parse("content://oms.mmc.database.user.provider/person");
    public static final Uri recordUri = Uri.parse("content://oms.mmc.database.user.provider/record");
    public static final Uri userUri = Uri.parse("content://oms.mmc.database.user.provider/user");
    private static final int PERSONS = 0;
    private static final int PERSON_ID = 1;
    private static final int MALE_PERSONS = 2;
    private static final int FEMALE_PERSONS = 3;
    private static final int RECORDS = 4;
    private static final int RECORD_ID = 5;
    private static final UriMatcher uriMatcher;
    /**
     * Each allowed column name maps to itself; when query sets this map, SQLiteQueryBuilder uses
     * all of these names when the projection is null.
     */
    private static final HashMap<String, String> personProjectionMap;
    private static final HashMap<String, String> recordProjectionMap;

    static {
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        uriMatcher.addURI("oms.mmc.database.user.provider", "person", PERSONS);
        uriMatcher.addURI("oms.mmc.database.user.provider", "person/male", MALE_PERSONS);
        uriMatcher.addURI("oms.mmc.database.user.provider", "person/female", FEMALE_PERSONS);
        uriMatcher.addURI("oms.mmc.database.user.provider", "person/*", PERSON_ID);
        uriMatcher.addURI("oms.mmc.database.user.provider", "record", RECORDS);
        uriMatcher.addURI("oms.mmc.database.user.provider", "record/*", RECORD_ID);

        personProjectionMap = new HashMap<String, String>();
        personProjectionMap.put("person_id", "person_id");

        personProjectionMap.put("data", "data");
        personProjectionMap.put("date", "date");
        personProjectionMap.put("data_fp", "data_fp");
        personProjectionMap.put("version", "version");

        personProjectionMap.put("name", "name");
        personProjectionMap.put("type", "type");
        personProjectionMap.put("gender", "gender");
        personProjectionMap.put("appid", "appid");
        personProjectionMap.put("person_ut", "person_ut");
        personProjectionMap.put("person_ct", "person_ct");

        recordProjectionMap = new HashMap<String, String>();
        recordProjectionMap.put("record_id", "record_id");
        recordProjectionMap.put("record_ut", "record_ut");
        recordProjectionMap.put("record_ct", "record_ct");
        // The record map also admits every person column name.
        recordProjectionMap.putAll(personProjectionMap);
    }

    /**
     * Shared store; getInstance replaces it whenever it is missing or close() has released its
     * helper.
     */
    private static UserDataStore instance = null;
    private UserDatabaseHelper dbHelper = null;
    /**
     * Context from the getInstance call that built this instance; used to reach the content
     * resolver for notifications.
     */
    private Context context;

    private UserDataStore(Context context) {
        this.context = context;
        dbHelper = new UserDatabaseHelper(context);
    }

    /**
     * Stamps the current time as the update time before serializing, so the blob and its
     * fingerprint carry the new time. Returns -1 when the values cannot be built, otherwise the
     * updated row count; because an explicit person_id filter is passed, update does not derive a
     * filter from uri.
     */
    private static int updatePersonInUri(Context context, PersonMap person, Uri uri) {
        person.setUpdateTime(System.currentTimeMillis());
        ContentValues values = personToValues(person);

        if (values == null) {
            return -1;
        } else {
            UserDataStore store = getInstance(context);
            return store.update(uri, values, "person_id=?",
                    new String[]{person.getID()});
        }
    }

    /**
     * Puts the serialized object in data and its fingerprint in data_fp, and copies fields such as
     * gender and creation time into their own columns, so query can filter by gender and order by
     * person_ct without deserializing. Returns null when no fingerprint could be computed.
     */
    public static ContentValues personToValues(PersonMap person) {
        byte[] data = serializePerson(person);
        String map = computeFingerprint(data);

        if (map == null) {
            return null;
        }

        ContentValues values = new ContentValues();
        values.put("person_id", person.getID());
        values.put("name", person.getName());
        values.put("gender", person.getGender());
        values.put("date", person.getDateTime());
        values.put("type", person.getType());
        values.put("version", person.getVersion());
        values.put("appid", person.getAppId());
        values.put("person_ct", person.getCreateTime());
        values.put("person_ut", person.getUpdateTime());

        values.put("data", data);
        values.put("data_fp", map);

        return values;
    }

    /**
     * Builds a record row from the record's raw bytes and their fingerprint; no null check is made
     * here, so the values are returned whether or not a fingerprint was computed.
     */
    public static ContentValues recordToValues(RecordMap name) {
        ContentValues values = new ContentValues();
        values.put("record_id", name.getRecordId());
        values.put("record_ct", name.getCreateTime());
        values.put("record_ut", name.getUpdateTime());

        byte[] data = name.getData();
        String RecordDataFP = computeFingerprint(data);

        values.put("data", data);
        values.put("data_fp", RecordDataFP);

        return values;
    }

    /**
     * When the values cannot be built this returns uri with -1 appended, the same last segment
     * insert returns when SQLite rejects a row (for example a duplicate person_id or data_fp), so
     * callers can test a single form.
     */
    private static Uri insertPerson(Context context, Uri uri, PersonMap person) {
        ContentValues values = personToValues(person);
        if (values == null) {
            LogUtil.warn("values == null,add person is wrong!!!");
            return Uri.withAppendedPath(uri, "-1");
        } else {
            UserDataStore store = getInstance(context);
            Uri ruri = store.insert(uri, values);
            return ruri;
        }
    }

    public static Uri addPerson(Context context, PersonMap person) {
        return insertPerson(context, personUri, person);
    }


    /**
     * Delegates to ByteCodec; an IOException is logged and becomes null, which callers treat as a
     * failed fingerprint.
     */
    public static String computeFingerprint(byte[] data) {
        String fp = null;
        try {
            fp = ByteCodec.toFingerprint(data);
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        }
        return fp;
    }

    /**
     * Converts each row through cursorToPerson; rows that fail the fingerprint check or
     * deserialization are left out, so the list can be shorter than the row count and is empty
     * when nothing matches. The cursor is closed on both paths.
     */
    private static List<PersonMap> queryPersons(Context context, Uri uri, String where,
                                                String[] whereArgs) {
        List<PersonMap> results = new ArrayList<PersonMap>();
        UserDataStore store = getInstance(context);
        Cursor cursor = store.query(uri, null, where, whereArgs, null);
        if (cursor.moveToFirst()) {
            while (!cursor.isAfterLast()) {
                PersonMap res = cursorToPerson(cursor);
                if (res != null)
                    results.add(res);
                cursor.moveToNext();
            }
            cursor.close();
        } else {
            LogUtil.info("cursor 没有数据!!!");
            cursor.close();
        }
        return results;
    }

    public static PersonMap getPerson(Context context, final String ID) {
        // An empty ID would leave the URI as person/ and match every person.
        if (FileUtils.isEmpty(ID)) {
            return null;
        }
        final Uri uri = Uri.withAppendedPath(personUri, ID);
        PersonMap map = null;
        UserDataStore store = getInstance(context);
        // person_id is unique in the table, so at most one row comes back; null is returned when
        // none does or when its check fails.
        Cursor cursor = store.query(uri, null, null, null, null);
        if (cursor.moveToFirst()) {
            map = cursorToPerson(cursor);
            cursor.close();
        } else {
            LogUtil.debug("cursor 没有数据!!!");
            cursor.close();
        }
        return map;
    }

    /**
     * Needs a cursor positioned on a row that has data and data_fp columns. The blob's fingerprint
     * is recomputed and compared with the stored one; an empty or differing value on either side
     * gives null instead of a deserialized object.
     */
    public static PersonMap cursorToPerson(Cursor cursor) {
        byte[] data = cursor.getBlob(cursor.getColumnIndex("data"));
        String dbDataFP = cursor.getString(cursor.getColumnIndex("data_fp"));
        String dataFP = computeFingerprint(data);
        PersonMap person = null;
        // Only deserialize when the stored fingerprint matches the data
        if (!FileUtils.isEmpty(dbDataFP) && !FileUtils.isEmpty(dataFP) && dbDataFP.equals(dataFP)) {
            person = deserializePerson(data);
        } else {
            LogUtil.warn("数据检验失败:db data:" + dataFP + "  data:" + dbDataFP);
        }

        return person;
    }

    /**
     * Locks on the class so concurrent callers share one instance. The context argument is used
     * only when a new instance is built, that is, on the first call or after close().
     */
    public static UserDataStore getInstance(Context context) {
        synchronized (UserDataStore.class) {
            if (instance == null || instance.dbHelper == null) {
                instance = new UserDataStore(context);
            }
            return instance;
        }
    }

    /**
     * Releases the database and the context but keeps the object. Its instance methods need a
     * fresh getInstance before further use, and that call rebuilds the store because dbHelper is
     * null.
     */
    public static void close() {
        synchronized (UserDataStore.class) {
            if (instance != null && instance.dbHelper != null) {
                instance.dbHelper.close();
                instance.dbHelper = null;
                instance.context = null;
            }
        }
    }

    private void registerCursorNotification(Cursor cursor, Uri uri) {
        if (cursor != null && uri != null) {
            // Every cursor listens on userUri whatever it queried, which is the single URI that
            // notifyChange uses.
            cursor.setNotificationUri(context.getContentResolver(), uri);
        }
    }

    private void notifyChange(Uri uri) {
        // Passes false for syncToNetwork, so only local observers are told.
        context.getContentResolver().notifyChange(uri, null, false);
    }

    /**
     * Deletes through the person/<id> URI; returns the number of rows removed, or 0 for an empty
     * id.
     */
    public static int deletePerson(Context context, PersonMap person) {
        // An empty ID would leave the URI as person/ and match every person.
        if (FileUtils.isEmpty(person.getID())) {
            return 0;
        }
        Uri uri = Uri.withAppendedPath(personUri, person.getID());
        UserDataStore store = getInstance(context);
        return store.delete(uri, null, null);
    }

    public static List<PersonMap> getAllPersons(Context context) {
        return queryPersons(context, personUri, null, null);
    }

    /**
     * Returns the stored object only if it is a PersonMap; another type, a null object, a corrupt
     * stream or a missing class all give null, and the exceptions are logged.
     */
    public static PersonMap deserializePerson(byte[] data) {
        ByteArrayInputStream bais = new ByteArrayInputStream(data);
        ObjectInputStream in;
        try {
            in = new ObjectInputStream(bais);
            Object obj = in.readObject();
            if (obj == null) return null;
            if (obj instanceof PersonMap) {
                return (PersonMap) obj;
            } else {
                return null;
            }
        } catch (StreamCorruptedException e) {
            LogUtil.error(e.getMessage(), e);
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        } catch (ClassNotFoundException e) {
            LogUtil.error(e.getMessage(), e);
        }
        return null;
    }

    public static byte[] serializePerson(PersonMap map) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream out;
        try {
            out = new ObjectOutputStream(baos);
            out.writeObject(map);
            // Flushes the object stream so its buffered bytes are in baos before toByteArray reads
            // them.
            out.flush();
            out.close();
            byte[] data = baos.toByteArray();
            return data;
        } catch (IOException e) {
            LogUtil.error(e.getMessage(), e);
        }

        // Reached when writing fails, for example on a field that is not serializable, since
        // NotSerializableException is an IOException.
        return null;
    }

    public static int updatePerson(Context context, PersonMap person) {
        return UserDataStore.updatePersonInUri(context, person, UserDataStore.personUri);
    }

    /**
     * Picks the table from the URI. For an id URI with no caller filter, the second path segment
     * becomes the filter: person/abc with a null where updates only the row whose person_id is
     * 'abc'. A caller's where takes precedence, and the URI id is then ignored. Observers are
     * notified only when at least one row changed.
     */
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        Uri notifyUri = UserDataStore.userUri;

        String table = null;
        switch (uriMatcher.match(uri)) {
            case PERSONS:
                table = "person";
                break;
            case MALE_PERSONS:
            case FEMALE_PERSONS:
            case PERSON_ID:
                table = "person";
                String personId = uri.getPathSegments().get(1);
                if ((where == null) && ((personId != null))) {
                    where = "person_id=?";
                    whereArgs = new String[]{personId};
                }
                break;

            case RECORDS:
                table = "record";
                break;
            case RECORD_ID:
                table = "record";
                String recordId = uri.getPathSegments().get(1);
                if ((where == null) && (recordId != null)) {
                    where = "record_id=?";
                    whereArgs = new String[]{recordId};
                }
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        int rows = db.update(table, values, where, whereArgs);
        if (rows > 0) {
            notifyChange(notifyUri);
        }
        return rows;
    }

    /**
     * Uses the same table and default-filter rules as update; for example, record/r1 with a null
     * where deletes the row whose record_id is 'r1'. person or record without an id and with a
     * null where deletes every row in that table.
     */
    public int delete(Uri uri, String where, String[] whereArgs) {
        Uri notifyUri = userUri;

        String table = null;
        int count = 0;
        switch (uriMatcher.match(uri)) {
            case PERSONS:
                table = "person";
                break;
            case MALE_PERSONS:
            case FEMALE_PERSONS:
            case PERSON_ID:
                table = "person";
                String personId = uri.getPathSegments().get(1);
                if ((where == null) && ((personId != null))) {
                    where = "person_id=?";
                    whereArgs = new String[]{personId};
                }
                break;

            case RECORDS:
                table = "record";
                break;
            case RECORD_ID:
                table = "record";
                String recordId = uri.getPathSegments().get(1);
                if ((where == null) && (recordId != null)) {
                    where = "record_id=?";
                    whereArgs = new String[]{recordId};
                }
                break;

            default:
                break;
        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        count = db.delete(table, where, whereArgs);
        if (count > 0) {
            notifyChange(notifyUri);
        }

        return count;
    }

    /**
     * An id URI adds an equality on the id, the male and female lists filter gender 1 and 0, and
     * the lists default to creation-time order. SQLiteQueryBuilder ANDs a caller's selection with
     * these URI conditions, and a non-null sortOrder replaces the default order. Record queries
     * set no projection map, so projection names pass through unchanged.
     */
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs,
                        String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy = null;
        Uri notifyUri = userUri;

        switch (uriMatcher.match(uri)) {
            case PERSONS:
                qb.setProjectionMap(personProjectionMap);
                qb.setTables("person");
                orderBy = "person_ct";
                break;
            case PERSON_ID:
                qb.setProjectionMap(personProjectionMap);
                qb.setTables("person");
                qb.appendWhere("person_id=");
                // The id is appended as an escaped, quoted literal rather than concatenated, so
                // quotes in it do not end the string.
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                break;
            case MALE_PERSONS:
                qb.setProjectionMap(personProjectionMap);
                qb.setTables("person");
                qb.appendWhere("gender=" + 1);
                orderBy = "person_ct";
                break;
            case FEMALE_PERSONS:
                qb.setProjectionMap(personProjectionMap);
                qb.setTables("person");
                qb.appendWhere("gender=" + 0);
                orderBy = "person_ct";
                break;
            case RECORDS:
                qb.setTables("record");
                orderBy = "record_ct";
                break;

            case RECORD_ID:
                qb.setTables("record");
                qb.appendWhere("record_id=");
                qb.appendWhereEscapeString(uri.getPathSegments().get(1));
                orderBy = "record_ct";
                break;
        }

        if (sortOrder != null) {
            orderBy = sortOrder;
        }

        SQLiteDatabase db = dbHelper.getReadableDatabase();
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        registerCursorNotification(c, notifyUri);
        return c;
    }

    /**
     * Chooses the table from the URI's first segment only, so an id in the URI is not stored.
     * Returns the URI with the new SQLite row id appended; inserting into personUri as row 7 gives
     * .../person/7, and a failed insert gives -1. Observers are notified only on success.
     */
    public Uri insert(Uri uri, ContentValues values) {
        Uri notifyUri = UserDataStore.userUri;

        String table = null;
        switch (uriMatcher.match(uri)) {
            case PERSONS:
            case MALE_PERSONS:
            case FEMALE_PERSONS:
            case PERSON_ID:
                table = "person";
                break;
            case RECORDS:
            case RECORD_ID:
                table = "record";
                break;

        }

        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = db.insert(table, null, values);
        if (rowId != -1) {
            notifyChange(notifyUri);
        }
        Uri returnUri = Uri.withAppendedPath(uri, String.valueOf(rowId));
        return returnUri;
    }
}
