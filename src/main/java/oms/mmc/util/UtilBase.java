package oms.mmc.util;

import android.app.Activity;
import android.view.View;

/**
 * 查找控件的简便方法。
 */
public class UtilBase {

    public static View findView(View parent, int id) {
        return parent.findViewById(id);
    }

    public static View findView(Activity activity, int id) {
        return activity.findViewById(id);
    }

    public static View findView(View parent, int id, View.OnClickListener listener) {
        return bindClick(parent.findViewById(id), listener);
    }

    public static View findViewWithClick(Activity activity, int id, View.OnClickListener listener) {
        return bindClick(activity.findViewById(id), listener);
    }

    public static View findChildView(View parent, int id) {
        return parent.findViewById(id);
    }

    public static View findAndBindClick(View parent, int id, View.OnClickListener listener) {
        return bindClick(parent.findViewById(id), listener);
    }

    private static View bindClick(View view, View.OnClickListener listener) {
        if (view != null) {
            view.setOnClickListener(listener);
        }
        return view;
    }
}
