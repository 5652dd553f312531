/*
 * Wraps the shared flow view with a delayed start, a per-particle reset and listener forwarding.
 * start(delay) posts the starter runnable, which calls startFlow; startFlow resets every particle
 * of this package's ShapeEntity type and then starts the inherited flow animation. The bridge
 * listener relays the platform animator's start and end to listeners added through
 * addFlowListener, passing null as the animation.
 */
package oms.mmc.fu.core.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

/**
 * 灵符粒子漂浮视图：祈福漂浮视图加上延时启动、重置与 nineoldandroids 监听
 */
public class ShapeFlowView extends oms.mmc.fortunetelling.qifu.animation.ShapeFlowView {

	private final List<com.nineoldandroids.animation.Animator.AnimatorListener> flowListeners =
			new ArrayList<com.nineoldandroids.animation.Animator.AnimatorListener>();
	private boolean bridgeAdded = false;

	private final Runnable starter = new Runnable() {
		@Override
		public void run() {
			startFlow();
		}
	};

	private final Animator.AnimatorListener bridge = new AnimatorListenerAdapter() {
		@Override
		public void onAnimationStart(Animator animation) {
			// Iterates over a copy so a listener may add further listeners during the callback
			// without a ConcurrentModificationException.
			for (com.nineoldandroids.animation.Animator.AnimatorListener l : new ArrayList<com.nineoldandroids.animation.Animator.AnimatorListener>(flowListeners)) {
				l.onAnimationStart(null);
			}
		}

		@Override
		public void onAnimationEnd(Animator animation) {
			for (com.nineoldandroids.animation.Animator.AnimatorListener l : new ArrayList<com.nineoldandroids.animation.Animator.AnimatorListener>(flowListeners)) {
				l.onAnimationEnd(null);
			}
		}
	};

	public ShapeFlowView(Context context) {
		this(context, null);
	}

	public ShapeFlowView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public boolean hasShapes() {
		return hasShapeEntities();
	}

	/** 重置所有粒子后开始漂浮 */
	@Override
	public void startFlow() {
		for (oms.mmc.fortunetelling.qifu.animation.ShapeEntity entity : getShapeEntity()) {
			if (entity instanceof ShapeEntity) {
				((ShapeEntity) entity).resetState();
			}
		}
		// The bridge is handed over only on the first call; later calls pass null, so a restart
		// does not hand the same bridge over again.
		startFlowAnimation(true, 3000, bridgeAdded ? null : bridge);
		bridgeAdded = true;
	}

	public void start() {
		start(0);
	}

	/** 延时 delay 毫秒后开始漂浮 */
	public void start(long delay) {
		// Removing first keeps at most one pending start: calling start(500) and then start(0)
		// runs only the later one.
		removeCallbacks(starter);
		postDelayed(starter, delay);
	}

	@Override
	public void stop() {
		// Cancels a start that is still waiting, so a delayed start cannot begin flowing after
		// stop.
		removeCallbacks(starter);
		super.stop();
	}

	public void stopFlow() {
		stop();
	}

	public void addFlowListener(com.nineoldandroids.animation.Animator.AnimatorListener listener) {
		flowListeners.add(listener);
	}
}
