/*
 * Shows a full-screen wait dialog with the given message; neither the back key nor an outside tap
 * closes it, so the caller must dismiss it.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.widget.TextView;

import oms.mmc.fortunetelling.liba_qifu.R;

/**
 * 等待框
 */
public class WaitingDialog extends FullScreenDialog {

    public WaitingDialog(Context context, String progressMsg) {
        super(context);
        setContentView(R.layout.layout_waiting);
        matchScreenSize();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        TextView textView = (TextView) findViewById(R.id.qifu_waiting_dialog_text);
        textView.setText(progressMsg);
    }

}
