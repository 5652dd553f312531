/*
 * Full-screen, non-cancellable notice that a lamp has expired. It has cancel and commit buttons
 * that share one click listener; the listener dismisses the dialog and then calls the matching
 * ExpireListener method. setListener must be called before the user can click, because the handler
 * calls the listener directly. A non-negative expiredTime is shown in the message, with a red
 * highlight; a negative one shows a fixed text instead.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import oms.mmc.fortunetelling.liba_qifu.R;

/**
 * 命灯过期了弹窗提醒
 */
public class LampExpireDialog extends FullScreenDialog {

    private ExpireListener listener;

    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // One listener serves both buttons, and the view id tells them apart.
            if (v.getId() == R.id.qiandeng_guoqi_dialog_cancel) {
                dismissDialog();
                listener.onCancel();
            } else if (v.getId() == R.id.qiandeng_guoqi_dialog_commit) {
                dismissDialog();
                listener.onCommit();
            }
        }
    };

    public LampExpireDialog(Context context, int expiredTime) {
        super(context);
        setContentView(R.layout.layout_qian_lamp_expire);
        matchScreenSize();
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        Button cancelButton = (Button) findViewById(R.id.qiandeng_guoqi_dialog_cancel);
        Button commitButton = (Button) findViewById(R.id.qiandeng_guoqi_dialog_commit);
        cancelButton.setOnClickListener(clickListener);
        commitButton.setOnClickListener(clickListener);
        TextView textView = (TextView) findViewById(R.id.qiandeng_guoqi_dialog_text);
        if (expiredTime >= 0) {
            String contentString = String.format(context.getString(R.string.qiandeng_jguoqi_dialog_text), String.valueOf(expiredTime));
            SpannableString gfXian = new SpannableString(contentString);
            // The red span starts at index 8 and covers the number's digits plus one more
            // character; for expiredTime 15 it spans indexes 8 to 11. This requires the formatted
            // text to place the number at index 8.
            gfXian.setSpan(new ForegroundColorSpan(getContext().getResources().getColor(R.color.dialog_text_red_color)), 8, 8 + String.valueOf(expiredTime).length() + 1, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            textView.setText(gfXian);
        } else {
            textView.setText(context.getString(R.string.qiandeng_guoqi_dialog_text));
        }
    }

    public void setListener(ExpireListener listener) {
        this.listener = listener;
    }

    public void dismissDialog() {
        dismiss();
    }

    public interface ExpireListener {
        void onCancel();

        void onCommit();
    }

}
