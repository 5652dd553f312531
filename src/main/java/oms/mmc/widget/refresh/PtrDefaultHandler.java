/*
 * Base PtrHandler whose pull check passes only at the top; subclasses supply onRefreshBegin.
 */
package oms.mmc.widget.refresh;

import android.support.v4.view.ViewCompat;
import android.view.View;

/**
 * 内容已滚到顶部时才可下拉
 */
public abstract class PtrDefaultHandler implements PtrHandler {

    public static boolean checkContentCanBePulledDown(PtrFrameLayout frame, View content, View header) {
        // canScrollVertically(-1) being false means the content cannot scroll further up; null
        // content blocks pulling.
        return content != null && !ViewCompat.canScrollVertically(content, -1);
    }

    @Override
    public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
        return checkContentCanBePulledDown(frame, content, header);
    }
}
