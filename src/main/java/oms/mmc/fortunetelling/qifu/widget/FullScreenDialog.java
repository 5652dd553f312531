/*
 * A Dialog with the qifu_declaration_dialog style by default, plus a helper that sizes its window
 * to the full display in pixels and centers it.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import oms.mmc.fortunetelling.liba_qifu.R;

public class FullScreenDialog extends Dialog {
    public FullScreenDialog(Context context) {
        this(context, R.style.qifu_declaration_dialog);
    }

    public FullScreenDialog(Context context, int theme) {
        super(context, theme);
    }

    public void matchScreenSize() {
        Context context = getContext();
        Resources resources = context.getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        int height = displayMetrics.heightPixels;
        int width = displayMetrics.widthPixels;

        Window window = getWindow();
        // Copies the display's pixel width and height into the window attributes. The change takes
        // effect when they are written back with setAttributes.
        WindowManager.LayoutParams parms = window.getAttributes();//获取窗口参数
        parms.height = height;
        parms.width = width;
        parms.gravity = Gravity.CENTER;
        window.setAttributes(parms);
    }
}
