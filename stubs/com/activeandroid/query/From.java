// Stand-in for ActiveAndroid's query.From (ActiveAndroid ORM is not served by any registry):
// runs SELECT * FROM table [WHERE clause] with the arguments bound as parameters.
package com.activeandroid.query;

import com.activeandroid.Model;

import java.util.ArrayList;
import java.util.List;

public final class From<T extends Model> {
    private final Class<T> type;
    private String where;
    private final List<Object> args = new ArrayList<Object>();

    From(Class<T> type) {
        this.type = type;
    }

    public From<T> where(String clause, Object... whereArgs) {
        where = clause;
        for (Object a : whereArgs) {
            args.add(a);
        }
        return this;
    }

    public List<T> execute() {
        return com.activeandroid.Queries.list(type, where, args, null);
    }

    public T executeSingle() {
        List<T> list = com.activeandroid.Queries.list(type, where, args, "1");
        return list.isEmpty() ? null : list.get(0);
    }
}
