/*
 * Shows a layout with two buttons that both route to onClick: either button closes the dialog, and
 * the setting button then opens the system wireless settings.
 */
package oms.mmc.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;
import android.widget.Button;

import oms.mmc.R;

/**
 * 没有网络时的提示框：去设置网络或关闭
 */
public class NetworkErrorDialog extends Dialog implements View.OnClickListener {

    public NetworkErrorDialog(Context context, int theme) {
        super(context, theme);
        setContentView(R.layout.oms_mmc_network_error_dialog);
        ((Button) findViewById(R.id.oms_mmc_network_error_setting)).setOnClickListener(this);
        ((Button) findViewById(R.id.oms_mmc_network_error_cancel)).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Dismissed first, so the dialog closes whichever button was pressed.
        dismiss();
        if (v.getId() == R.id.oms_mmc_network_error_setting) {
            Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
            // Lets the activity start even when the dialog's context is not an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }
}
