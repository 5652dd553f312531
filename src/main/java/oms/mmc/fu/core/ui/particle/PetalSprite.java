/*
 * Particle that flies in a straight line from a corner of the parent view toward its center,
 * fading, shrinking and turning as it goes, then reports itself dead. update first waits out a
 * per-sprite delay, then picks a path by shape: 0 from top-left, 1 from top-right, 2 from
 * bottom-left, 3 from bottom-right. resetState returns the sprite to its starting state so it can
 * fly again.
 */
package oms.mmc.fu.core.ui.particle;

import android.graphics.Bitmap;
import android.view.View;

import oms.mmc.fu.core.view.ShapeEntity;

/**
 * 斜向飞行并逐渐淡出的粒子
 */
public class PetalSprite extends ShapeEntity {

	private View parentView = null;
	private int shape = 0;
	private float elapsed = 0.0f;
	private boolean alive = false;
	private int delay = 0;
	private Bitmap bitmap = null;
	private boolean reset = false;
	private boolean delayed = false;
	private int delayFactor = 0;

	public PetalSprite(final View parent, final int shape, Bitmap bitmap, int delayFactor) {
		alive = true;
		parentView = parent;
		this.bitmap = bitmap;
		this.shape = shape;
		this.delayFactor = delayFactor;

		width = this.bitmap.getWidth();
		height = this.bitmap.getHeight();

		position[0] = (int) (-width / 2.0f);
		position[1] = (int) (-height / 2.0f);
	}

	@Override public Bitmap getBitmap() {
		return bitmap;
	}

	@Override public boolean isAlive() {
		return alive;
	}

	/**
	 * 缩放和以一定角度飞行
	 * @param centerX 横向中间值
	 * @param centerY 竖线中间值
	 * @param tDelta 未使用, 每帧固定移动
	 */
	private void moveDownRight(final int centerX, final int centerY, final float tDelta) {
		float offset = 1.0f;
		int x = centerX;
		int y = centerY;

		if (position[0] >= x) {
			return;
		}

		// Each step moves x by a fixed 4.5 and derives y on the line toward the center. offset is
		// the share of the way covered: with centerX 200 and x at 100, offset is 0.5, giving alpha
		// 127, scale 0.75 and rotation 52.5.
		this.position[0] += 4.5f;
		this.position[1] = this.position[0] * y / x;

		offset = (this.position[0] / centerX);
		if (offset >= 1.0f) {
			offset = 1.0f;
		}
		alpha = (int) (255 * (1.0f - offset));
		scale[0] = 0.5f + ((1.0f - offset) / 2);
		scale[1] = scale[0];

		rotation = 45  + (offset * 15);

		if (offset == 1.0f) {
			alive = false;
		}
	}

	/**
	 * 另一个方向缩放和以一定角度飞行
	 */
	private void moveDownLeft(final int centerX, final int centerY, final float tDelta) {
		final int screenW = parentView.getWidth();
		final int x = centerX;
		final int y = centerY;
		float offset = 1.0f;

		// On its first call this path jumps to the top-right corner, just above the top edge. The
		// reset flag keeps later frames from jumping back.
		if (!reset) {
			this.position[0] = screenW;
			this.position[1] = -getScaledHeight();
			reset = true;
		}

		if (position[0] <= x) {
			return;
		}

		this.position[0] -= 4.5f;
		this.position[1] = (screenW - this.position[0]) * y / x;

		// Progress on this path comes from y over centerY rather than from x.
		offset = (this.position[1] / centerY);
		if (offset >= 1.0f) {
			offset = 1.0f;
		}
		alpha = (int) (255.0f * (1.0f - offset));
		scale[0] = 0.5f + ((1.0f - offset) / 2.0f);
		scale[1] = scale[0];
		rotation = -45 - (offset * 15.0f);
		if (offset == 1.0f) {
			alive = false;
		}
	}

	/**
	 * 另一个方向缩放和以一定角度飞行
	 */
	private void moveUpRight(final int centerX, final int centerY, final float tDelta) {
		final int x = centerX;
		final int y = centerY;
		float offset = 1.0f;

		if (position[0] >= x) {
			return;
		}

		this.position[0] += 4.5f;
		// No corner jump is made here. y is derived from x each step, so the flight starts near
		// the bottom-left corner.
		this.position[1] = parentView.getHeight() - (this.position[0] * y / x);

		offset = (this.position[0] / centerX);
		if (offset >= 1.0f) {
			offset = 1.0f;
		}
		alpha = (int) (255.0f * (1.0f - offset));
		scale[0] = 0.5f + ((1.0f - offset) / 2.0f);
		scale[1] = scale[0];
		rotation = -60 + (offset * 15.0f);
		if (offset == 1.0f) {
			alive = false;
		}
	}

	/**
	 * 另一个方向缩放和以一定角度飞行
	 */
	private void moveUpLeft(final int centerX, final int centerY, final float tDelta) {
		final int screenW = parentView.getWidth();
		final int screenH = parentView.getHeight();
		final int x = centerX;
		final int y = centerY;
		float offset = 1.0f;

		if (!reset) {
			reset = true;
			this.position[0] = screenW;
			this.position[1] = screenH;
		}

		if (position[0] <= x) {
			return;
		}

		this.position[0] -= 4.5f;
		// diff is the distance travelled from the right edge, and it drives both y and progress.
		float diff = (screenW - this.position[0]);
		this.position[1] = screenH - (y * diff / x);

		offset = (diff / centerX);
		if (offset >= 1.0f) {
			offset = 1.0f;
		}
		alpha = (int) (255 * (1.0f - offset));
		scale[0] = 0.5f + ((1.0f - offset) / 2);
		scale[1] = scale[0];
		rotation = 60 - (offset * 15.0f);
		if (offset == 1.0f) {
			alive = false;
		}

	}

	@Override public void update(final float tDelta) {
		final int centerX = (int) (parentView.getWidth() /2.0f);
		final int centerY = (int) (parentView.getHeight() /2.0f);

		if (!delayed) {
			delayed = true;
			// delay is computed once, as 0.6 of the sprite's largest dimension, and resetState
			// does not recompute it.
			delay = (int) (0.6f * getMaxDimension());
		}

		// Waiting counts a fixed 4.5 per call rather than tDelta. For example, delay 60 with
		// delayFactor 2 gives 120, so the first 26 calls only wait and the 27th (at 121.5) starts
		// moving. A delayFactor of 0 moves at once.
		float nextElapsed = elapsed + 4.5f;
		if (nextElapsed < delay * delayFactor) {
			elapsed = nextElapsed;
			return;
		}

		// A shape outside 0 to 3 leaves the sprite still.
		switch (shape) {
			case 0:
				moveDownRight(centerX, centerY, tDelta);
				break;
			case 1:
				moveDownLeft(centerX, centerY, tDelta);
				break;
			case 2:
				moveUpRight(centerX, centerY, tDelta);
				break;
			case 3:
				moveUpLeft(centerX, centerY, tDelta);
				break;
		}
	}

	@Override public void resetState() {
		super.resetState();
		elapsed = 0.0f;
		// Clearing reset makes the paths that start on the right jump back to their corner on the
		// next flight. Zeroing elapsed makes the start delay run again.
		reset = false;
		scale[0] = 1.0f;
		scale[1] = 1.0f;
		alpha = 255;
		rotation = 0.0f;
		this.position[0] = (int) (-width / 2.0f);
		this.position[1] = (int) (-height / 2.0f);
		alive = true;
	}
}
