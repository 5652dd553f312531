/*
 * Lays out several child charm views inside one slot using fractional frames from the subclass,
 * and drives their entry, enlarge, blink and background-glow animations. Each added child receives
 * the image at its position in fuImageIds and a click listener that reports its current index to
 * the FuLayoutClickListener. With startMode 1, children are hidden as they are added until
 * playStartAnimation fades them in and sets startMode back to 0. Blink animators are kept in a
 * list and the glow animator is created once, so the stop methods can cancel them.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.ObjectAnimator;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.module.bean.UserLabel;

/**
 * 组合灵符（多张符放在一个灵符位中）的基类，子类决定摆放位置
 */
public abstract class UnknowFuLayout extends FrameLayout {

	/** 各子符的图片 */
	public int[] fuImageIds;
	/** 1：没有灵符时先隐藏，再播放进场动画 */
	public int startMode = 0;
	/** 请符动画待播放 */
	public boolean pendingQingAnim = true;

	private FuLayoutClickListener clickListener;
	private final List<ObjectAnimator> blinkAnimators = new ArrayList<ObjectAnimator>();
	private ObjectAnimator lightAnimator;

	public UnknowFuLayout(Context context) {
		this(context, null);
	}

	public UnknowFuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** 第 index 张子符的位置与大小（相对本布局的比例：左、上、宽、高） */
	protected abstract float[] getChildFrame(int index, int count);

	/**
	 * All ViewGroup.addView overloads end in this three-argument form, so every child gets the
	 * image, click listener and startMode handling. The image index is the child's position right
	 * after insertion.
	 */
	@Override
	public void addView(View child, int index, android.view.ViewGroup.LayoutParams params) {
		super.addView(child, index, params);
		final int childIndex = indexOfChild(child);
		if (child instanceof FiveFuView && fuImageIds != null && childIndex < fuImageIds.length) {
			((FiveFuView) child).setFuImageId(fuImageIds[childIndex]);
		}
		child.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The index is looked up at click time, so it stays correct after other children
				// are removed.
				if (clickListener != null) {
					clickListener.onFuClick(v, indexOfChild(v));
				}
			}
		});
		if (startMode == 1) {
			child.setVisibility(INVISIBLE);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		int w = right - left;
		int h = bottom - top;
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			// Frame values are fractions of this layout: with width 300, height 200 and frame
			// {0.1, 0.2, 0.5, 0.4} the child is placed at left 30, top 40, right 180, bottom 120.
			float[] f = getChildFrame(i, count);
			int l = (int) (f[0] * w);
			int t = (int) (f[1] * h);
			child.layout(l, t, l + (int) (f[2] * w), t + (int) (f[3] * h));
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int w = getMeasuredWidth();
		int h = getMeasuredHeight();
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			float[] f = getChildFrame(i, count);
			// Children are measured with EXACTLY specs from the same fractions as onLayout, so
			// their measured size matches the box they are laid out in.
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec((int) (f[2] * w), MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec((int) (f[3] * h), MeasureSpec.EXACTLY));
		}
	}

	public void setFuLayoutCkickListener(FuLayoutClickListener listener) {
		clickListener = listener;
	}

	/** 立即显示或隐藏所有子符 */
	public void setVisibility(boolean visible) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setVisibility(visible ? VISIBLE : INVISIBLE);
		}
	}

	/** 子符依次淡入 */
	public void playStartAnimation() {
		List<Animator> list = new ArrayList<Animator>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(VISIBLE);
			ObjectAnimator a = ObjectAnimator.ofFloat(child, "alpha", 0f, 1f).setDuration(400);
			// Staggers the fade-ins by 200 ms per child: the third child (index 2) starts at 400
			// ms and is fully shown at 800 ms.
			a.setStartDelay(200L * i);
			list.add(a);
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(list);
		set.start();
		// Reset so that children added afterwards are no longer hidden in addView.
		startMode = 0;
	}

	/** 请符后子符放大再还原 */
	public void playQingAnimation() {
		List<Animator> list = new ArrayList<Animator>();
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.setVisibility(VISIBLE);
			list.add(ObjectAnimator.ofFloat(child, "scaleX", 0.6f, 1.1f, 1f).setDuration(600));
			list.add(ObjectAnimator.ofFloat(child, "scaleY", 0.6f, 1.1f, 1f).setDuration(600));
		}
		AnimatorSet set = new AnimatorSet();
		set.playTogether(list);
		set.start();
	}

	public void setUserLabel(UserLabel label) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child instanceof FuView) {
				((FuView) child).setUserLabel(label);
			}
		}
	}

	/** 子符的警示背景，0 为清除 */
	public void setAlertBackground(int resId) {
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setBackgroundResource(resId);
		}
	}

	/** 整组的底图 */
	public void setFuBackground(int resId) {
		setBackgroundResource(resId);
	}

	/** 灵力消失时子符闪烁 */
	public void startBlink() {
		// Returns while a blink is running, so repeated calls do not stack animators on the same
		// children.
		if (!blinkAnimators.isEmpty()) {
			return;
		}
		for (int i = 0; i < getChildCount(); i++) {
			ObjectAnimator a = ObjectAnimator.ofFloat(getChildAt(i), "alpha", 0.65f, 1f, 0.65f).setDuration(2000L);
			a.setRepeatMode(ObjectAnimator.REVERSE);
			a.setRepeatCount(ObjectAnimator.INFINITE);
			a.start();
			blinkAnimators.add(a);
		}
	}

	public void stopBlink() {
		for (ObjectAnimator a : blinkAnimators) {
			a.cancel();
		}
		// Clearing the list lets the next startBlink create fresh animators; alpha is then forced
		// back to 1 because a cancelled animator leaves each child at whatever alpha it had
		// reached.
		blinkAnimators.clear();
		for (int i = 0; i < getChildCount(); i++) {
			getChildAt(i).setAlpha(1f);
		}
	}

	/** 开光、加持后底图光效 */
	public void startLightEffect() {
		if (lightAnimator == null) {
			// Animates the property lightAlpha, which the animator applies through setLightAlpha;
			// the glow goes from 80 to 255 and back over 6 s, repeating without end.
			lightAnimator = ObjectAnimator.ofInt(this, "lightAlpha", 80, 255, 80).setDuration(6000L);
			lightAnimator.setRepeatMode(ObjectAnimator.REVERSE);
			lightAnimator.setRepeatCount(ObjectAnimator.INFINITE);
		}
		// The same animator is reused; starting it only when it is not running avoids restarting
		// the glow from the beginning.
		if (!lightAnimator.isRunning()) {
			lightAnimator.start();
		}
	}

	public void stopLightEffect() {
		if (lightAnimator != null) {
			lightAnimator.cancel();
		}
		// Restores the background to full opacity, since cancelling leaves it at the last animated
		// alpha.
		setLightAlpha(255);
	}

	/** 光效动画使用：底图透明度 */
	public void setLightAlpha(int alpha) {
		if (getBackground() != null) {
			// mutate gives this view its own drawable state, so changing alpha does not dim other
			// views that share the same background resource.
			getBackground().mutate().setAlpha(alpha);
			invalidate();
		}
	}

	public interface FuLayoutClickListener {
		void onFuClick(View childView, int index);
	}
}
