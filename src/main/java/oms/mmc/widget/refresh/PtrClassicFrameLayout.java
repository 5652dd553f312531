/*
 * A PtrFrameLayout that also stores a key taken from an object's class name.
 */
package oms.mmc.widget.refresh;

import android.content.Context;
import android.util.AttributeSet;

/**
 * 带“上次更新时间”关联对象的下拉刷新容器
 */
public class PtrClassicFrameLayout extends PtrFrameLayout {

    private String lastUpdateKey;

    public PtrClassicFrameLayout(Context context) {
        super(context);
    }

    public PtrClassicFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setLastUpdateTimeRelateObject(Object object) {
        // object must not be null, and objects of the same class share one key.
        lastUpdateKey = object.getClass().getName();
    }

}
