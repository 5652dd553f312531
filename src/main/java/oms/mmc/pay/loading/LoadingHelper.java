/*
 * Shows the payment screen's wait dialog, short result toasts and a retry prompt, all tied to one
 * Activity. showProgress creates and shows a non-cancelable dialog and hands it back. The caller
 * keeps that dialog and later passes it to dismissProgress. show and dismiss are aliases for these
 * two methods.
 */
package oms.mmc.pay.loading;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import oms.mmc.R;

/**
 * 支付页的等待框与结果提示
 */
public class LoadingHelper {

    private final Activity activity;

    public LoadingHelper(Activity activity) {
        this.activity = activity;
    }

    public ProgressDialog showProgress(int messageId) {
        ProgressDialog dialog = new ProgressDialog(activity);
        dialog.setMessage(activity.getString(messageId));
        // Not cancelable, so the dialog stays until the caller dismisses it.
        dialog.setCancelable(false);
        if (!activity.isFinishing()) {
            dialog.show();
        }
        // The dialog is returned even when the activity is finishing and nothing was shown, so
        // callers can always pass it to dismissProgress.
        return dialog;
    }

    public ProgressDialog show(int messageId) {
        return showProgress(messageId);
    }

    public void dismissProgress(ProgressDialog dialog) {
        // Null-safe; skips dialogs that are not showing and does nothing once the activity is
        // finishing.
        if (dialog != null && dialog.isShowing() && !activity.isFinishing()) {
            dialog.dismiss();
        }
    }

    public void dismiss(ProgressDialog dialog) {
        dismissProgress(dialog);
    }

    public void showSuccessTip() {
        Toast.makeText(activity, R.string.com_velviria_pay_success_tip, Toast.LENGTH_SHORT).show();
    }

    public void showFailureTip() {
        Toast.makeText(activity, R.string.com_velviria_pay_failure_tip, Toast.LENGTH_SHORT).show();
    }

    public void showPermissionTip() {
        Toast.makeText(activity, R.string.com_velviria_pay_permission_tip, Toast.LENGTH_LONG).show();
    }

    /**
     * 获取订单失败：提示重试
     */
    public void showRetry(final RetryListener listener) {
        // No dialog is shown for a finishing activity, so onRetry cannot be called in that case.
        if (activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(R.string.com_velviria_pay_cannot_connect_message)
                .setPositiveButton(R.string.com_velviria_pay_retry, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // Only the positive button calls onRetry; the negative button just closes
                        // the dialog without calling the listener.
                        listener.onRetry();
                    }
                })
                .setNegativeButton(R.string.com_velviria_pay_cancel, null)
                .show();
    }

    public interface RetryListener {
        void onRetry();
    }
}
