/*
 * Renders an activity's whole window into a bitmap and forwards view lookups to UtilBase.
 */
package oms.mmc.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

/**
 * 截屏及查找控件。
 */
public class ScreenshotUtil {

    /** 把窗口的 decorView 画成位图；尚未布局时返回 null */
    public static Bitmap captureScreen(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        int w = decor.getWidth();
        int h = decor.getHeight();
        if (w <= 0 || h <= 0) {
            return null;
        }
        // ARGB_8888 uses 4 bytes per pixel, e.g. 1080x1920 needs about 8 MB; the caller owns the
        // returned bitmap.
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        return bitmap;
    }

    public static View findView(Activity activity, int id) {
        return UtilBase.findView(activity, id);
    }

    public static View findViewWithId(Activity activity, Integer id) {
        // Unboxing throws NullPointerException for a null id.
        return UtilBase.findView(activity, id.intValue());
    }
}
