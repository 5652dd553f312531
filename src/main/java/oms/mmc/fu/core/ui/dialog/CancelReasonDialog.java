/*
 * Full-screen dialog asking why a payment was cancelled. One click listener serves the cancel
 * button, the confirm button and four reason options, and each close is reported through
 * EventLogger with the caller's type. Clicking an option clears every other option, so at most one
 * stays checked. The dialog is set not cancelable, so only its two buttons close it.
 */
package oms.mmc.fu.core.ui.dialog;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.util.EventLogger;
import oms.mmc.util.UtilBase;
import oms.mmc.widget.FullScreenDialog;

/**
 * 取消支付理由对话框
 */
public class CancelReasonDialog extends FullScreenDialog {

	public CancelReasonDialog(final Context context, final int type) {
		super(context, R.style.FyCountDialog);
		setLayout(R.layout.fy_layout_fu_dialog_cancelcount);

		View root = getRootView();
		final List<View> options = new ArrayList<View>();
		View.OnClickListener clk = new View.OnClickListener() {

			@Override public void onClick(View v) {
				if (v.getId() == R.id.fy_fu_dialog_count_cancel) {
					dismiss();
					EventLogger.logPopupClose(context, type);
				} else if (v.getId() == R.id.fy_fu_dialog_count_ok) {
					dismiss();
					for (View option : options) {
						// Each option is cast to Checkable. The loop logs only the first checked
						// option, and nothing is logged when none is checked.
						if (((Checkable)option).isChecked()) {
							if (option.getId() == R.id.fy_fu_dialog_count_price) {
								EventLogger.logPriceReason(context, type);
							} else if (option.getId() == R.id.fy_fu_dialog_count_soft) {
								EventLogger.logNoPhonePay(context, type);
							} else if (option.getId() == R.id.fy_fu_dialog_count_mistake) {
								EventLogger.logMisoperation(context, type);
							} else if (option.getId() == R.id.fy_fu_dialog_count_other) {
								EventLogger.logOtherPopupClose(context, type);
							}
							break;
						}
					}
					
				} else {
					// Any other click comes from a reason option, and every option except the
					// clicked view is unchecked.
					for (View option : options) {
						if (option == v) {
							continue;
						}
						((Checkable)option).setChecked(false);
					}
				}
			}
		};

		UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_cancel, clk);
		UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_ok, clk);
		// Only the four reason views go into options, so the cancel and confirm buttons are never
		// scanned or unchecked.
		options.add(UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_price, clk));
		options.add(UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_soft, clk));
		options.add(UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_mistake, clk));
		options.add(UtilBase.findAndBindClick(root, R.id.fy_fu_dialog_count_other, clk));
		
		setCancelable(false);
	}

}
