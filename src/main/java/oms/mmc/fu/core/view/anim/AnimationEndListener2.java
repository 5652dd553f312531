package oms.mmc.fu.core.view.anim;

import com.nineoldandroids.animation.AnimatorListenerAdapter;

/**
 * 属性动画（nineoldandroids）监听，按需覆写
 */
public class AnimationEndListener2 extends AnimatorListenerAdapter {
}
