/*
 * Callback that GuidePagerAdapter invokes on its Context before it attaches each page.
 */
package oms.mmc.viewpaper.viewpager;

import android.view.View;

public interface PageAddListener {
    public void onPageAdded(View page, int index);
}
