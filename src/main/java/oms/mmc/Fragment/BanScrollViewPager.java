/*
 * A ViewPager whose swipe paging can be switched off. While noScroll is true, both touch hooks
 * return false without calling the superclass, so drags neither move pages nor get consumed here.
 * setCurrentItem still changes pages from code.
 */
package oms.mmc.Fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class BanScrollViewPager extends ViewPager {
	/**
	 * Starts false, so the pager swipes like a normal ViewPager until setNoScroll(true) is called.
	 */
	private boolean noScroll = false;

	public BanScrollViewPager(Context context) {
		super(context);
	}

	public BanScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void setCurrentItem(int item, boolean smoothScroll) {
		super.setCurrentItem(item, smoothScroll);
	}

	@Override
	public void setCurrentItem(int item) {
		super.setCurrentItem(item);
	}

	@Override
	public void scrollTo(int arg0, int arg1) {
		super.scrollTo(arg0, arg1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent arg0) {
		if (noScroll)
			return false;
		else
			return super.onInterceptTouchEvent(arg0);
	}

	@SuppressLint("ClickableViewAccessibility") @Override
	public boolean onTouchEvent(MotionEvent arg0) {
		if (noScroll)
			return false;
		else
			return super.onTouchEvent(arg0);

	}

	public void setNoScroll(boolean noScroll) {
		this.noScroll = noScroll;
	}
}
