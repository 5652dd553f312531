/*
 * Particle that drifts upward over a parent view and wraps back to its bottom once it leaves the
 * top. All instances share one bitmap, decoded by the first constructor call. Each dot picks its
 * own start position and scale on its first update.
 */
package oms.mmc.fu.core.ui.particle;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.view.ShapeEntity;

/**
 * 向上飘动的圆点粒子
 */
public class DotSprite extends ShapeEntity {

	private static Bitmap dotBitmap = null;
	private double speed = 0.0f;
	private boolean firstFrame = true;
	private View parentView = null;
	
	public DotSprite(double speed, final View parent) {
		this.speed = speed;
		this.parentView = parent;
		if (DotSprite.dotBitmap == null) {
			DotSprite.dotBitmap = BitmapFactory.decodeResource(parent.getResources(), R.drawable.fy_dot);
		}
		width     = dotBitmap.getWidth();
		height    = dotBitmap.getHeight();
		position[0] = (int)(-width / 2.0f);
		position[1] = (int)(-height / 2.0f);
	}

	@Override
	public Bitmap getBitmap() {
		return DotSprite.dotBitmap;
	}

	@Override
	public void update(final float tDelta) {
		// Random placement waits for the first update, which reads the parent's size. Scale falls
		// between 0.2 and 0.6, and width and height shrink to match.
		if (firstFrame) {
			firstFrame = false;
			this.position[0] = (int)(parentView.getWidth() * Math.random());
			this.position[1] = (int)(parentView.getHeight() * Math.random());
			scale[0] = (float) (0.2f + Math.random() * 0.4f);
			scale[1] = scale[0];

			width = (int)(width * scale[0]);
			height = (int)(height * scale[1]);
		}
		this.position[1] -= speed * tDelta;
		// Once the dot's bottom edge is at or above 0, it wraps to y equal to the parent height.
		if (this.position[1] + 0 + getScaledHeight() <= 0) {
			this.position[1] = parentView.getHeight();
		}
	}
}
