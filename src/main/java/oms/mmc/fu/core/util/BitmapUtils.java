package oms.mmc.fu.core.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

/**
 * Bitmap工具类
 */
public final class BitmapUtils {

    /**
     * 创建Bitmap对象。<br/>
     * 注意：这里对OutOfMemoryError做了一个重试机制，尽最大可能保证图片的内存分配。
     *
     * @param width
     *            the width of the bitmap
     * @param height
     *            the height of the bitmap
     * @param config
     *            the bitmap config to create.
     * @param retryCount
     *            创建Bitmap重试次数
     * @return 创建成功，返回Bitmap对象，否则返回<code>null</code>.
     */
    public static Bitmap createBitmapSafe(int width, int height, Bitmap.Config config, int retryCount) {
        Bitmap bitmap = null;

        try {
            // Retries retryCount more times after the first try, calling System.gc() before each
            // one. Returns null when every try runs out of memory. A negative count means no
            // retry.
            bitmap = Bitmap.createBitmap(width, height, config);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            if (retryCount > 0) {
                System.gc();
                bitmap = createBitmapSafe(width, height, config, retryCount - 1);
            }
        }

        return bitmap;
    }
    
    /**
     * 获取屏幕的宽和高：[width, height]
     */
    public static int[] getScreenSize(Activity activity) {
    	DisplayMetrics metric = new DisplayMetrics();
    	activity.getWindowManager().getDefaultDisplay().getMetrics(metric);
    	return new int[]{ metric.widthPixels, metric.heightPixels };
    }
}
