/*
 * Only passes its constructor arguments on to the qifu OppositeLayout and adds no behaviour.
 */
package oms.mmc.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 同 qifu 的 OppositeLayout（子视图可按另一个视图水平居中）。
 */
public class OppositeLayout extends oms.mmc.fortunetelling.qifu.widget.OppositeLayout {

    public OppositeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
