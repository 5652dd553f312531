/*
 * Covers the screen with a translucent dark layer, cuts an oval hole over the highlighted view and
 * draws a tip image above or below it. The highlight's position is recomputed from window
 * coordinates on every draw and every touch. A release inside the oval's bounding rectangle calls
 * the highlight listener; a release anywhere else hides the view, and the overridden setVisibility
 * then calls the dismiss listener.
 */
package oms.mmc.fu.core.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * 新手引导蒙板：遮暗界面，只露出高亮的控件，并在其上方显示提示图
 */
public class UserGuideView extends View {

	private final Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint clearPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
	private View highLightView;
	private Bitmap tipBitmap;
	private int weiZhi = 0;
	private GuideHighlightClickListener highlightClickListener;
	private GuideDismissListener dismissListener;

	public UserGuideView(Context context) {
		this(context, null);
	}

	public UserGuideView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// A software layer gives this view its own bitmap to draw into, so clearPaint's CLEAR mode
		// erases the mask pixels drawn there.
		setLayerType(LAYER_TYPE_SOFTWARE, null);
		maskPaint.setColor(0xbb000000);
		clearPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		setClickable(true);
	}

	/** 提示图位置：0 在高亮控件上方，1 在下方 */
	public void setWeiZhi(int weiZhi) {
		this.weiZhi = weiZhi;
		invalidate();
	}

	public void setTipView(Bitmap bitmap) {
		tipBitmap = bitmap;
		invalidate();
	}

	public void setHighLightView(View view) {
		highLightView = view;
		invalidate();
	}

	public void setOnHigeLighClickListener(GuideHighlightClickListener listener) {
		highlightClickListener = listener;
	}

	public void setOnDismissListener(GuideDismissListener listener) {
		dismissListener = listener;
	}

	/** 高亮控件在本视图中的位置 */
	public RectF getHighlightRect() {
		if (highLightView == null) {
			return null;
		}
		int[] target = new int[2];
		int[] self = new int[2];
		highLightView.getLocationInWindow(target);
		getLocationInWindow(self);
		// Subtracting this view's window position turns the target's window position into local
		// coordinates: a target at (100, 300) and this view at (0, 50) give left 100, top 250.
		float left = target[0] - self[0];
		float top = target[1] - self[1];
		return new RectF(left, top, left + highLightView.getWidth(), top + highLightView.getHeight());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		canvas.drawRect(0, 0, getWidth(), getHeight(), maskPaint);
		RectF rect = getHighlightRect();
		if (rect != null) {
			canvas.drawOval(rect, clearPaint);
			if (tipBitmap != null && !tipBitmap.isRecycled()) {
				int w = Math.min(tipBitmap.getWidth(), getWidth());
				// Scales the tip to fit the view width while keeping its aspect ratio: an 800x400
				// image in a 600 px wide view is drawn 600x300. Math.max(1, ...) avoids dividing
				// by zero for a zero-width bitmap.
				int h = tipBitmap.getHeight() * w / Math.max(1, tipBitmap.getWidth());
				// Centres the tip over the highlight, then clamps left into 0..getWidth() - w so
				// the tip never runs off either side.
				int left = (int) Math.max(0, Math.min(rect.centerX() - w / 2f, getWidth() - w));
				// Any weiZhi other than 0 puts the tip under the highlight; above it, top is
				// clamped to 0, so near the top edge the tip may overlap the highlight.
				int top = weiZhi == 0 ? (int) Math.max(0, rect.top - h) : (int) rect.bottom;
				canvas.drawBitmap(tipBitmap, null, new Rect(left, top, left + w, top + h), bitmapPaint);
			}
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP) {
			RectF rect = getHighlightRect();
			if (rect != null && rect.contains(event.getX(), event.getY())) {
				if (highlightClickListener != null) {
					highlightClickListener.onClick();
				}
			} else {
				setVisibility(GONE);
			}
		}
		// Returning true for every event keeps touches from reaching the screen under the guide.
		return true;
	}

	@Override
	public void setVisibility(int visibility) {
		boolean wasVisible = getVisibility() == VISIBLE;
		super.setVisibility(visibility);
		// Fires only on a change from VISIBLE to hidden, so hiding an already hidden guide does
		// not call onDismiss a second time.
		if (wasVisible && visibility != VISIBLE && dismissListener != null) {
			dismissListener.onDismiss();
		}
	}

	public interface GuideHighlightClickListener {
		void onClick();
	}

	public interface GuideDismissListener {
		void onDismiss();
	}
}
