// Part of the ActiveAndroid stand-in: runs the SELECTs built by query.From, values bound as parameters.
package com.activeandroid;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows always come back ordered by the id column, while ActiveAndroid's From adds ORDER BY only
 * when orderBy is called.
 */
public final class Queries {
    private Queries() {
    }

    public static <T extends Model> List<T> list(Class<T> type, String where, List<Object> args, String limit) {
        TableInfo info = TableInfo.of(type);
        String[] params = new String[args.size()];
        for (int i = 0; i < params.length; i++) {
            params[i] = String.valueOf(args.get(i));
        }
        List<T> result = new ArrayList<T>();
        Cursor cursor = ActiveAndroid.getDatabase(type).query(info.name, null, where,
                params.length == 0 ? null : params, null, null, info.idName, limit);
        try {
            while (cursor.moveToNext()) {
                result.add(Model.fromCursor(type, cursor));
            }
        } finally {
            cursor.close();
        }
        return result;
    }
}
