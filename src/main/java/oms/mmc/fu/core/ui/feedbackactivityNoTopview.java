/*
 * Builds a feedback screen in code, with no layout file: a multi-line text box above a full-width
 * send button. Sending empty text only shows the hint as a toast and keeps the screen open.
 * Non-empty text shows a done message and finishes the activity. The entered text is not otherwise
 * used in this class.
 */
package oms.mmc.fu.core.ui;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import oms.mmc.fu.core.R;

/**
 * 意见反馈界面（反馈SDK界面的简单替身：填写内容后提示已收到）
 */
public class feedbackactivityNoTopview extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LinearLayout root = new LinearLayout(this);
		root.setOrientation(LinearLayout.VERTICAL);
		final EditText input = new EditText(this);
		input.setHint(R.string.fy_feedback_hint);
		input.setMinLines(4);
		Button send = new Button(this);
		send.setText(R.string.fy_feedback_send);
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// isEmpty checks only for zero length, so input made of spaces is accepted.
				if (TextUtils.isEmpty(input.getText())) {
					Toast.makeText(feedbackactivityNoTopview.this, R.string.fy_feedback_hint, Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(feedbackactivityNoTopview.this, R.string.fy_feedback_done, Toast.LENGTH_SHORT).show();
					finish();
				}
			}
		});
		root.addView(input, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		root.addView(send, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
		setContentView(root);
	}
}
