// Stand-in for ActiveAndroid's Model base class (ActiveAndroid ORM is not served by any registry):
// save() inserts a new row or updates the row with this id; delete() removes it.
package com.activeandroid;

import android.database.sqlite.SQLiteDatabase;

/**
 * Unlike ActiveAndroid's Model, delete() does nothing for a model that was never saved, and it
 * clears the id afterwards, so a later save() inserts a new row.
 */
public abstract class Model {
    private Long mId = null;

    final void setId(Long id) {
        mId = id;
    }

    public final Long save() {
        TableInfo info = TableInfo.of(getClass());
        SQLiteDatabase db = ActiveAndroid.getDatabase(getClass());
        if (mId == null) {
            mId = db.insert(info.name, null, info.toValues(this));
        } else {
            db.update(info.name, info.toValues(this), info.idName + "=?", new String[]{String.valueOf(mId)});
        }
        return mId;
    }

    public final void delete() {
        if (mId == null) {
            return;
        }
        TableInfo info = TableInfo.of(getClass());
        ActiveAndroid.getDatabase(getClass()).delete(info.name, info.idName + "=?", new String[]{String.valueOf(mId)});
        mId = null;
    }

    static <T extends Model> T newInstance(Class<T> type) {
        try {
            java.lang.reflect.Constructor<T> c = type.getDeclaredConstructor();
            c.setAccessible(true);
            return c.newInstance();
        } catch (Exception e) {
            throw new RuntimeException("cannot create " + type.getName(), e);
        }
    }

    static <T extends Model> T fromCursor(Class<T> type, android.database.Cursor cursor) {
        T model = newInstance(type);
        TableInfo.of(type).load(model, cursor);
        return model;
    }
}
