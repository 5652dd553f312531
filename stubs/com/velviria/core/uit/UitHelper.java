// Stand-in for the vendor usage-tracking SDK (com.velviria.core.uit.UitHelper): nothing is tracked.
package com.velviria.core.uit;

import android.content.Context;

public class UitHelper {

    public static void init(Context context) {
    }
}
