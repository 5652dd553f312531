/*
 * Shows a full-screen, non-cancelable dialog with two buttons and reports the choice to a
 * GongfengListener. One shared click listener maps each button to a number, and handleChoice turns
 * that number into a callback and dismisses the dialog.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.view.View;
import android.widget.Button;

import oms.mmc.fortunetelling.liba_qifu.R;

public class GongfengDialog extends FullScreenDialog {
    private GongfengListener listener;
    private Button noButton;
    private Button goButton;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // noButton maps to 1 and goButton maps to 2.
            if (view == noButton) {
                handleChoice(1);
            } else if (view == goButton) {
                handleChoice(2);
            }
        }
    };

    public GongfengDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_gongfeng);
        matchScreenSize();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        noButton = (Button) findViewById(R.id.qingdeng_wish_go_gongfeng_no);
        goButton = (Button) findViewById(R.id.qingdeng_wish_go_gongfeng);
        noButton.setOnClickListener(clickListener);
        goButton.setOnClickListener(clickListener);
    }

    private void handleChoice(int which) {
        // Choice 1 calls onConfirm and any other value calls onCancel. Without a listener nothing
        // happens and the dialog is not dismissed, and since it cannot be cancelled it stays on
        // screen.
        if (listener != null) {
            if (which == 1) {
                listener.onConfirm();
            } else {
                listener.onCancel();
            }
            dismiss();
        }
    }

    public void setListener(GongfengListener listener) {
        this.listener = listener;
    }

    public interface GongfengListener {
        void onConfirm();

        void onCancel();
    }
}
