/*
 * Subclass that adds nothing, giving the progress and tip helpers of the loading package under
 * this package name.
 */
package oms.mmc.pay.dialog;

import android.app.Activity;

/**
 * oms.mmc.pay.loading.LoadingHelper 的另一个包名（在线测算页使用）
 */
public class LoadingHelper extends oms.mmc.pay.loading.LoadingHelper {

    public LoadingHelper(Activity activity) {
        super(activity);
    }
}
