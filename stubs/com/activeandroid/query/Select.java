// Stand-in for ActiveAndroid's query.Select (ActiveAndroid ORM is not served by any registry).
package com.activeandroid.query;

import com.activeandroid.Model;

public final class Select {
    public <T extends Model> From<T> from(Class<T> table) {
        return new From<T>(table);
    }
}
