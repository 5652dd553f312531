/*
 * Looks up the system dimen navigation_bar_height by name and returns its pixel size, or 0 when
 * the platform has no such resource.
 */
package oms.mmc.util;

import android.app.Activity;
import android.content.res.Resources;

/**
 * 底部导航栏高度。
 */
public class NavigationBarUtil {

    public static int getNavigationBarHeight(Activity activity) {
        Resources res = activity.getResources();
        int id = res.getIdentifier("navigation_bar_height", "dimen", "android");
        return id > 0 ? res.getDimensionPixelSize(id) : 0;
    }
}
