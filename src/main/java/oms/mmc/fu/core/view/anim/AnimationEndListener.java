/*
 * Empty implementations of all three tween animation callbacks, so a subclass overrides only the
 * ones it needs.
 */
package oms.mmc.fu.core.view.anim;

import android.view.animation.Animation;

/**
 * 只关心结束事件的补间动画监听
 */
public class AnimationEndListener implements Animation.AnimationListener {

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}
}
