// Stand-in for the ActiveAndroid ORM (not served by any registry): a small ORM over the platform's
// SQLite. Tables are created from the @Table/@Column annotations the first time a model class is used.
package com.activeandroid;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.HashSet;
import java.util.Set;

public final class ActiveAndroid {
    private static final String DB_NAME = "Application.db";
    private static SQLiteOpenHelper helper;
    private static final Set<Class<?>> created = new HashSet<Class<?>>();

    private ActiveAndroid() {
    }

    public static synchronized void initialize(Context context) {
        dispose();
        helper = new SQLiteOpenHelper(context.getApplicationContext(), DB_NAME, null, 1) {
            @Override
            public void onCreate(SQLiteDatabase db) {
            }

            @Override
            public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            }
        };
    }

    public static synchronized void dispose() {
        if (helper != null) {
            helper.close();
            helper = null;
        }
        created.clear();
    }

    /** The open database, with the table of the given model class created if it is missing. */
    public static synchronized SQLiteDatabase getDatabase(Class<? extends Model> type) {
        if (helper == null) {
            throw new IllegalStateException("ActiveAndroid.initialize(context) has not been called");
        }
        SQLiteDatabase db = helper.getWritableDatabase();
        if (type != null && !created.contains(type)) {
            db.execSQL(TableInfo.of(type).createSql());
            created.add(type);
        }
        return db;
    }
}
