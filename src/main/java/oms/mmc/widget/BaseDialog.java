package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Window;

/**
 * 无标题栏的基础对话框
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }
}
