// Stand-in for the vendor device-id SDK (com.velviria.core.utdid.UtdidHelper): a random id made on
// first use and kept in the app's preferences, so it stays the same for this install.
package com.velviria.core.utdid;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class UtdidHelper {

    public static synchronized String getUtdid(Context context) {
        SharedPreferences prefs = context.getApplicationContext().getSharedPreferences("utdid", Context.MODE_PRIVATE);
        String id = prefs.getString("utdid", null);
        if (id == null) {
            id = UUID.randomUUID().toString().replace("-", "");
            prefs.edit().putString("utdid", id).apply();
        }
        return id;
    }
}
