/*
 * Horizontal container whose touch hooks both return false, so it never intercepts or consumes
 * touches; children get them first and unhandled ones go back to the parent, leaving scrolling to
 * code.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HorizontalScrollView;

/**
 * 由外层 LingFuLayout 控制滚动的横向容器：自身不处理触摸
 */
public class NestHorizontalScrollView extends HorizontalScrollView {

	public NestHorizontalScrollView(Context context) {
		super(context);
	}

	public NestHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		return false;
	}
}
