/*
 * Shows an install prompt over an activity and ties the activity's life to the dialog. Back, Home
 * or any dismissal finishes the activity. The button dismisses the dialog first and then starts
 * the install through the WidgetHelper singleton.
 */
package oms.mmc.plug.widget.ui.dialog;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.KeyEvent;
import android.view.View;

import oms.mmc.plug.widget.WidgetHelper;
import oms.mmc.plug.widget.modul.R;

public class ProcessingDialog extends TranslucentDialog {

	private Activity	activity;

	public ProcessingDialog(Activity activity) {
		super(activity);
		this.activity = activity;
		setContentView(R.layout.alc_wdt_install_shuli);
		setCanceledOnTouchOutside(false);

		setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// 按返回键或Home键时结束界面
				boolean handled = false;
				// Only the first back event counts, so a held key's auto-repeat events are not
				// handled here; Home is matched by key code alone.
				if ((keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) || keyCode == KeyEvent.KEYCODE_HOME) {
					ProcessingDialog.this.activity.finish();
					handled = true;
				}
				return handled;
			}
		});

		findViewById(R.id.alc_install_shuli_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Dismissing triggers the dismiss listener, which finishes the activity, but
				// startInstall is still called with that same activity right after.
				dismiss();
				WidgetHelper.getInstance(ProcessingDialog.this.activity).startInstall(ProcessingDialog.this.activity);
			}
		});

		setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				ProcessingDialog.this.activity.finish();
			}
		});

	}

}
