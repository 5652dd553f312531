/*
 * A full-screen, non-cancelable dialog that shows a lamp's icon, name and detail text. It has a
 * close control that dismisses it and a qifu button that forwards its click to an
 * OnQifuClickListener. Callers fill the content through loadIcon and the two text setters after
 * constructing it.
 */
package oms.mmc.fortunetelling.qifu.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;

public class QingdengDetailDialog extends FullScreenDialog {
    private ImageView iconView;
    private TextView textView;
    private TextView nameView;
    private OnQifuClickListener qifuListener;

    public QingdengDetailDialog(Context context) {
        super(context);
        setContentView(R.layout.layout_qingdeng_detail);
        matchScreenSize();
        // The dialog cannot be dismissed with back or an outside touch, so the close view is the
        // only way out it offers.
        setCancelable(false);
        setCanceledOnTouchOutside(false);

        iconView = (ImageView) findViewById(R.id.qingdeng_detail_icon);
        textView = (TextView) findViewById(R.id.qingdeng_detail_text);
        nameView = (TextView) findViewById(R.id.qingdeng_detail_name);
        View closeView = findViewById(R.id.qingdeng_detail_close);
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        View qifuView = findViewById(R.id.qingdeng_detail_qifu_button);
        qifuView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no listener set, a tap on the qifu button does nothing.
                if (qifuListener != null) {
                    qifuListener.onClick2(view);
                }
            }
        });

    }

    /**
     * Loads the image from the URL through ImageLoaderHelper. The drawable that
     * LampConfig.getLampImageRes returns for the category is passed along as the third argument.
     */
    public void loadIcon(Context context, String imageUrl, String category) {
        ImageLoaderHelper imageLoader = ImageLoaderHelper.getInstance(context);
        imageLoader.displayImage(imageUrl, iconView, LampConfig.getLampImageRes(category, false, true));
    }

    public void setDetailText(String text) {
        textView.setText(text);
    }

    public void setOnQifuClickListener(OnQifuClickListener listener) {
        qifuListener = listener;
    }

    public void close() {
        dismiss();
    }

    public void setNameText(String name) {
        this.nameView.setText(name);
    }

    public interface OnQifuClickListener {
        void onClick2(View v);
    }
}
