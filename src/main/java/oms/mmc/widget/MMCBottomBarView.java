package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * 底部栏（广告位）：页面内容下方的容器，默认不显示内容。
 */
public class MMCBottomBarView extends FrameLayout {

    public MMCBottomBarView(Context context) {
        super(context);
    }

    public MMCBottomBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
