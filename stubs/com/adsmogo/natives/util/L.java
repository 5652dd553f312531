// Stand-in for the AdsMogo ad SDK's log helper (com.adsmogo.natives.util.L): the SDK is not served;
// this writes to android.util.Log.
package com.adsmogo.natives.util;

import android.util.Log;

public class L {
    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
