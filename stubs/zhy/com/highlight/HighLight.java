// Stand-in for the zhy Highlight guide library (zhy.com.highlight.HighLight), not served by any
// registry: a plain overlay that dims the screen, cuts out the target view and shows a tip layout.
package zhy.com.highlight;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Adds a full-screen mask over the decor view, clears the target's rectangle through the shape and
 * places the inflated tip at the callback's margins; show needs addHighLight first.
 */
public class HighLight {

	private final Activity activity;
	private int maskColor = 0xcc000000;
	private View target;
	private int tipLayoutId;
	private OnPosCallback posCallback;
	private LightShape lightShape;
	private FrameLayout overlay;

	public HighLight(Activity activity) {
		this.activity = activity;
	}

	public HighLight maskColor(int color) {
		maskColor = color;
		return this;
	}

	public HighLight addHighLight(View view, int decorLayoutId, OnPosCallback callback, LightShape shape) {
		// Only one target is kept, so each call replaces the last, unlike the library, which
		// collects every added view.
		target = view;
		tipLayoutId = decorLayoutId;
		posCallback = callback;
		lightShape = shape;
		return this;
	}

	public void show() {
		if (overlay != null || target == null) {
			return;
		}
		ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
		int[] t = new int[2];
		int[] d = new int[2];
		target.getLocationInWindow(t);
		decor.getLocationInWindow(d);
		final RectF rect = new RectF(t[0] - d[0], t[1] - d[1], t[0] - d[0] + target.getWidth(), t[1] - d[1] + target.getHeight());
		overlay = new MaskLayout(activity, rect);
		View tip = LayoutInflater.from(activity).inflate(tipLayoutId, overlay, false);
		MarginInfo info = new MarginInfo();
		if (posCallback != null) {
			posCallback.getPosition(rect.left, rect.top, rect, info);
		}
		FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		lp.leftMargin = (int) info.leftMargin;
		lp.topMargin = (int) info.topMargin;
		overlay.addView(tip, lp);
		decor.addView(overlay, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
	}

	public void remove() {
		if (overlay != null) {
			ViewGroup parent = (ViewGroup) overlay.getParent();
			if (parent != null) {
				parent.removeView(overlay);
			}
			overlay = null;
		}
	}

	private class MaskLayout extends FrameLayout {
		private final RectF hole;
		private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

		MaskLayout(Context context, RectF hole) {
			super(context);
			this.hole = hole;
			setWillNotDraw(false);
			setLayerType(LAYER_TYPE_SOFTWARE, null);
			setClickable(true);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			canvas.drawColor(maskColor);
			if (lightShape != null) {
				paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
				lightShape.shape(canvas, hole, paint);
			}
		}
	}

	/** 提示布局的位置 */
	public static class MarginInfo {
		public float topMargin;
		public float leftMargin;
	}

	public interface OnPosCallback {
		void getPosition(float left, float top, RectF rectF, MarginInfo marginInfo);
	}

	public interface LightShape {
		void shape(Canvas canvas, RectF rect, Paint paint);
	}
}
