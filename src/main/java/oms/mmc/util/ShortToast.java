/*
 * Thin wrapper over Toast.makeText that passes the duration unchanged.
 */
package oms.mmc.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 短时间显示的提示。
 */
public class ShortToast {

    public static Toast makeShortToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration);
    }
}
