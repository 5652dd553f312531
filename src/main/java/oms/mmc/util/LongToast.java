/*
 * Builds a toast that shows for LENGTH_LONG when LENGTH_SHORT is requested; any other duration
 * passes through unchanged.
 */
package oms.mmc.util;

import android.content.Context;
import android.widget.Toast;

/**
 * 长时间显示的提示（功德等提示用）。
 */
public class LongToast {

    public static Toast makeLongToast(Context context, CharSequence text, int duration) {
        return Toast.makeText(context, text, duration == Toast.LENGTH_SHORT ? Toast.LENGTH_LONG : duration);
    }
}
