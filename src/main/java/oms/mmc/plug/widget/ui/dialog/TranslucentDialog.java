/*
 * Base dialog with a translucent style. resizeToScreen sets the window to the full screen width
 * and 88% of the screen height, truncated; on a 1080×1920 display that gives 1080×1689.
 */
package oms.mmc.plug.widget.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import oms.mmc.plug.widget.modul.R;

public class TranslucentDialog extends Dialog {

	public TranslucentDialog(Context context) {
		super(context, R.style.TRANSLUCENTDialog);
	}

	public void resizeToScreen() {
		DisplayMetrics dsMetrics = getContext().getResources().getDisplayMetrics();
		// Despite the names, w holds the height and h holds the width, and they are assigned that
		// way below.
		int w = (int) (dsMetrics.heightPixels * 0.88); // 高度
		int h = dsMetrics.widthPixels; // 宽度
		WindowManager.LayoutParams attributes = getWindow().getAttributes();
		attributes.height = w;
		attributes.width = h;
		getWindow().setAttributes(attributes);
	}
}
