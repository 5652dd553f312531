/*
 * Lays out and animates a row of adapter-supplied item views that scrolls sideways inside a box
 * with a sliding cover, along with overlay views for the effects started by startIllumination,
 * startBlessing and startWildfire. Callers set the adapter, listener and noPreview, then call
 * initLayout to build the children in drawing order; the first changed layout pass runs setupView,
 * which turns the 480-wide reference sizes into pixels. Horizontal drags handled in onTouchEvent
 * end in onFlingFinished, which asks the inner LingFuAnimator for a one-step scroll, and taps on
 * the centre slot toggle the preview. The status and currentIndex fields are read and written by
 * both the touch code and the animations, and most animations clear touchEnabled until their end
 * listener restores it. Results go out through LingFuListener callbacks and adapter.bindItem
 * calls.
 */
package oms.mmc.fu.core.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.nineoldandroids.animation.AnimatorSet;
import com.nineoldandroids.animation.IntEvaluator;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.animation.ValueAnimator;
import com.nineoldandroids.view.ViewHelper;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.R;
import oms.mmc.fu.core.ui.particle.PetalSprite;
import oms.mmc.fu.core.view.anim.AnimationEndListener2;
import oms.mmc.util.LogUtil;

/**
 * Children draw in the order initViews adds them, so the cover sits above the scrolling items, and
 * dimView, the effect overlays, the flying view, previewView and actionView sit above everything
 * added earlier. Setup order matters: setAdapter, setOnLingFuListener and any noPreview value come
 * first, then initLayout, then a layout pass before playAnimation, because the animations read
 * laid-out sizes.
 */
public class LingFuLayout extends FrameLayout {

	/**
	 * Sizes and offsets in this group are in a reference space 480 units wide; setupView
	 * multiplies them by scaleFactor, the layout width divided by 480. For a 1080-pixel-wide
	 * layout the factor is 2.25, so the box becomes 951 by 1323 pixels, its bar 78 pixels high and
	 * its left offset 64 pixels.
	 */
	private static final float[] boxSizes = { 423, 588, 35 }; // width, height,
																// bar height
	private static final float[] boxOffsets = { 28.5f, 28.5f }; // left, top
	private static final float[] edgeSizes = { 250, 525 }; // width, height
	/**
	 * itemOffsets[0] becomes edgeGap, the left margin every item starts from, and itemSpacing is a
	 * quarter of edgeGap; itemOffsets[1] plus the header height becomes itemTop.
	 */
	private static final float[] itemOffsets = { 87, 87 }; // left, top
	private static final int[] itemSizes = { 306, 475 }; // width, height
	private static final float[] coverSizes = { 410, 556 }; // width, height
	private static final float[] coverOffsets = { 35, 44.5f }; // left,top
	/**
	 * Static, so every LingFuLayout shares it: setupView overwrites it with the dot row width
	 * divided by the dot count, and layoutDots uses it to centre the row.
	 */
	private static float dotSpacing = 35f;

	/**
	 * touchX and touchY are the reference point that movement deltas are measured from, while
	 * downX and downY hold the press point used for the vertical start correction; onTouchEvent's
	 * own move handling leaves touchX alone, so on release the horizontal distance is measured
	 * from wherever touchX was last set.
	 */
	private float touchX, touchY, downX, downY;
	private boolean isDragging;
	private boolean unableToDrag;
	private VelocityTracker velocityTracker;
	/**
	 * -1 means no pointer is tracked; the intercepted move case does nothing while it holds that
	 * value.
	 */
	private int activePointerId = -1;

	private int headerHeight = 0;
	private int edgeGap = 0;
	private int itemSpacing = 0;
	private int itemWidth = 0;
	private int itemHeight = 0;
	private int itemTop = 0;
	/**
	 * Shared by the touch code and the animator: INIT_HALF blocks scrolling and makes startSummon
	 * open the cover, SCROLL allows drags and taps, and PREVIEW makes a tap or onPreviewTap leave
	 * the preview.
	 */
	private Status status = Status.INIT_HALF;
	private float scaleFactor = 1.0f;
	/**
	 * An index into itemContainer's children, not an adapter position; once the tail view is added
	 * it can equal the tail's index, which isLastPage and the scroll animations treat as the end.
	 */
	private int currentIndex = 0;

	private View topView = null;
	private ImageView boxView = null;
	private ImageView edgeView = null;
	public ImageView effectView = null; // 向外暴露大德功效而已
	private NestHorizontalScrollView scrollView = null;
	private FrameLayout itemContainer = null;
	private LinearLayout dotLayout = null;
	private ImageView coverView = null;
	private ImageView lightOpenView = null;
	private View footerView = null;
	private View bottomView = null;
	private ImageView hintView = null;
	private TextView effectTipView = null;
	private TextView specialTipView = null;
	private ImageView dimView = null;
	private ImageView spellView = null;
	private ImageView glowView = null;
	private ImageView highlightView = null;
	private ShapeFlowView flyingView = null;
	private View previewView = null;
	private View actionView = null;
	public boolean previewActive = false;
	private LingFuAnimator animator = null;
	/**
	 * When false, onInterceptTouchEvent returns false and onTouchEvent hands events to
	 * FrameLayout, so drags and taps are ignored; lockTouch clears it at the start of most
	 * animations and their end listeners set it back, and onPreviewTap checks it before acting.
	 */
	private boolean touchEnabled = true;

	private LingFuListener listener = null;
	private ItemAdapter<?> adapter = null;
	private int touchSlop; // 判断拖动手势的阀值
	private int swipeThreshold; // 滑动的阀值
	private int maxFlingVelocity; // 最大滑动速度
	private int tapSlop;
	/**
	 * Guards addTailView; nothing in this class sets it back to false, so the tail is appended at
	 * most once per instance.
	 */
	private boolean tailAdded = false;
	/**
	 * Read by initViews and setupView, so it must be set before initLayout; when true no
	 * previewView is built and onTouchEvent never treats a release as a tap.
	 */
	public boolean noPreview = false;

	/**
	 * lastTapTime is the press time recorded outside PREVIEW, and tapBlocked stays true for 350 ms
	 * after a handled tap; together they filter repeated taps in onTouchEvent.
	 */
	private long lastTapTime = 0;
	private boolean tapBlocked = false;

	private Context context;

	public LingFuLayout(Context context) {
		this(context, null);
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	public LingFuLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		// ViewGroups skip their own drawing by default; clearing this flag lets this layout draw.
		setWillNotDraw(false);

		setDescendantFocusability(FOCUS_AFTER_DESCENDANTS);
		setFocusable(true);

		this.context = context;

		// Remember some essential touch parameters
		final ViewConfiguration configuration = ViewConfiguration.get(context);
		final float density = context.getResources().getDisplayMetrics().density;
		// The paging slop is the distance a finger must travel before either touch handler starts
		// a drag.
		touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
		maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
		// Density-independent values converted to pixels: at density 3.0, swipeThreshold is 1200
		// and tapSlop is 75.
		swipeThreshold = (int) (400 * density);
		tapSlop = (int) (25 * density);
		animator = new LingFuAnimator();
	}

	/**
	 * Appends the adapter's tail view after the existing children at the slot computeItemParams
	 * gives for index childCount, with edgeGap as right margin so the scroll range ends with a
	 * gap, then widens the container. The slot only makes sense after setupView has set itemWidth,
	 * itemSpacing and edgeGap.
	 */
	private void addTailView() {
		if (!tailAdded) {
			tailAdded = true;
			View v = adapter.getTailView();
			LayoutParams params;
			params = computeItemParams(itemContainer.getChildCount(), createItemParams(getContext()));
			params.rightMargin = edgeGap;
			itemContainer.addView(v, params);
			updateContainerWidth();
		}
	}

	/**
	 * Returns itemWidth plus three edge gaps plus one item-and-spacing step per current child.
	 * With itemWidth 688, edgeGap 195, itemSpacing 48 and three children this is 688 + 585 + 3 ×
	 * 736 = 3481 pixels; it is applied as the container's minimum width, so it sets how far the
	 * scroll view can move.
	 */
	private int computeContainerWidth() {
		int width = itemWidth + edgeGap * 3;
		int count = itemContainer.getChildCount();
		for (int i = 0; i < count; i++) {
			width = width + itemSpacing + itemWidth;
		}
		LogUtil.debug("[lingfu] container width= " + width);
		return width;
	}

	// 水平位移超过6像素才算有效拖动
	private boolean isGutterDrag(float x, float dx) {
		// True when the horizontal movement of one event is more than 6 pixels in either
		// direction; 6 pixels or less counts as no drag.
		if (dx > 6.0f || dx < -6.0f) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * decodeResource scales the bitmap to the screen density; initViews calls this for the three
	 * petal bitmaps, each then shared by many sprites.
	 */
	private Bitmap loadBitmap(int resource_id) {
		return BitmapFactory.decodeResource(getResources(), resource_id);
	}

	/**
	 * Places an item at slot position: the plain offset is scaled by 1.1 and a tenth of the
	 * correction margin is taken off. With itemWidth 688, itemSpacing 48 and edgeGap 195, position
	 * 3 gives 3 × 688 + 48 × 7 = 2400, then 2640 − 19.5, so leftMargin 2620. Neighbouring slots
	 * differ by (itemWidth + itemSpacing) × 1.1, the same step the scroll animations move by.
	 */
	private LayoutParams computeItemParams(int position, LayoutParams params) {
		int x = position * itemWidth + itemSpacing * (position + 4);
		// Params from createItemParams have a zero leftMargin, so edgeGap is used; params with a
		// margin already set use that margin instead, which is how createItemSlideAnimation
		// reaches the same end position.
		x = (int) (1.1f * x - (params.leftMargin == 0 ? edgeGap : params.leftMargin) * 0.1f);
		params.width = itemWidth;
		params.height = itemHeight;
		params.leftMargin = x;
		params.topMargin = itemTop;
		return params;
	}

	/**
	 * 当fling的动作结束
	 * 
	 * @param dx
	 *            水平拖拽的距离，如果向右拖拽，则dx为正数，反之为负数
	 * @param dy
	 *            垂直拖拽的距离
	 */
	private void onFlingFinished(float dx, float dy) {
		// Only SCROLL reacts; in other states the drag is dropped without locking touch. Otherwise
		// touch stays locked until the scroll set's end listener unlocks it, and is unlocked at
		// once if no set is built.
		if (status == Status.SCROLL) { // 处理滑动事件
			lockTouch();
			// dx is truncated, so a release less than one pixel from touchX passes 0, which the
			// step animation treats like a rightward drag.
			AnimatorSet set = animator.createScrollToNextAnimation(getCurrentCentre(), (int) dx);
			if (set != null) {
				set.start();
			} else {
				unlockTouch();
			}
		}
	}

	/**
	 * Recycling returns the tracker to the platform pool; both touch handlers obtain a fresh one
	 * on their next event.
	 */
	private void resetTouch() {
		isDragging = false;
		unableToDrag = false;
		if (velocityTracker != null) {
			velocityTracker.recycle();
			velocityTracker = null;
		}
	}

	private void onReleaseDrag(Context context) {
		// nothing to do
	}

	private void setDotsHidden(boolean hidden) {
		dotLayout.setVisibility(hidden ? GONE : VISIBLE);
	}

	/**
	 * The hit box is the unscaled item rectangle at the first slot, with exclusive bounds: with
	 * edgeGap 195, itemWidth 688, itemTop 295 and itemHeight 1068, x must lie between 195 and 883
	 * and y between 295 and 1363. Only SCROLL and PREVIEW react; in INIT_HALF the tap is ignored.
	 */
	private void onSingleTap(MotionEvent e) {
		// 点击坐标落在中央灵符内，且当前不是最后一项时才处理
		LogUtil.debug("on single tap");
		int beginX = edgeGap, endX = edgeGap + itemWidth;
		int beginY = itemTop, endY = itemTop + itemHeight;
		int xx = (int) e.getX();
		int yy = (int) e.getY();
		LogUtil.debug("singletap x=" + xx + ", y=" + yy);
		if (xx < endX && xx > beginX && yy > beginY && yy < endY) {
			// The tail view is excluded, so taps while it is centred never open a preview.
			if (!isLastPage()) {
				LogUtil.debug("single taped");
				if (status == Status.SCROLL) {
					animator.enterPreview();
				} else if (status == Status.PREVIEW) {
					animator.exitPreview();
				}
			}
		}
	}

	/**
	 * Every child built by initViews starts from these params; a fresh FrameLayout.LayoutParams
	 * has all margins zero, which computeItemParams relies on.
	 */
	private LayoutParams createItemParams(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		params.gravity = Gravity.LEFT | Gravity.TOP;
		return params;
	}

	/**
	 * Both notifications use listener without a check, so setOnLingFuListener must be called
	 * before anything reaches them.
	 */
	private void notifyItemSelected() {
		listener.onItemSelected(getCurrentPostion());
	}

	private void notifyItemChanged(int position) {
		listener.onPositionChanged(position);
	}

	/**
	 * Brings the dot count to adapter.getCount() + 1, one dot per item plus one for the tail, then
	 * re-highlights the current dot and recentres the row; nothing happens when the count already
	 * matches.
	 */
	private void updateDots() {
		if (dotLayout == null)
			return;
		int count = adapter.getCount();
		int targetCount = count + 1;
		int childCount = dotLayout.getChildCount();
		if (targetCount != childCount) {
			if (targetCount > childCount) {
				// Dots are added until there is one for every item plus the tail.
				while (dotLayout.getChildCount() < targetCount) {
					ImageView dotView = new ImageView(getContext());
					dotView.setImageResource(R.drawable.fy_introductions_mei);
					LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
							LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
					params.leftMargin = 10;
					dotLayout.addView(dotView, params);
				}

			} else {
				// Only one dot is removed per call, so a count that dropped by two needs two calls
				// before the row matches.
				dotLayout.removeViewAt(dotLayout.getChildCount() - 1);
			}
			// Runs after any change to the row, so the highlight and centring follow the new dot
			// count.
			setCurrentDotPosition(getCurrentPostion());
			layoutDots();
		}
	}

	/**
	 * Every item gets the same size, leftMargin edgeGap and itemTop whatever the index, so after
	 * setupView all items overlap at the first slot until setScrollStatus slides them out.
	 */
	private FrameLayout.LayoutParams layoutItem(int index, FrameLayout.LayoutParams params) {
		params.width = itemWidth;
		params.height = itemHeight;
		params.leftMargin = edgeGap;
		params.topMargin = itemTop;
		return params;
	}

	/**
	 * Centres a row of adapter.getCount() + 1 dots under the enlarged centre item using the static
	 * dotSpacing. With width 1080, itemWidth 688 and four dots 35 apart, w is 756, x is 162 and
	 * leftMargin is (756 − 140) / 2 + 162 = 470.
	 */
	private void layoutDots() {
		// position the dots below the centre item
		int w = (int) (itemWidth * 1.1f);
		int h = (int) (itemHeight * 1.1f);
		int x = (int) ((getWidth() - w) / 2f);
		int y = (int) (itemTop - 0.05f * itemHeight);

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		int count = adapter.getCount() + 1;
		params.leftMargin = (int) ((w - count * dotSpacing) / 2 + x);
		// The row sits edgeGap / 1.8 above the bottom of the enlarged item; with itemTop 295,
		// itemHeight 1068 and edgeGap 195, y is 241, h is 1174 and topMargin is 1306.
		params.topMargin = (int) (y + h - edgeGap / 1.8);

		dotLayout.setLayoutParams(params);
	}

	/**
	 * get the current centre item view
	 * 
	 * @return
	 */
	private View getCurrentCentre() {
		// getChildAt returns null when currentIndex is outside the children, and callers use the
		// result without a check.
		return itemContainer.getChildAt(getCurrentPostion());
	}

	/**
	 * 获取当前中央item索引
	 * 
	 * @return
	 */
	private int getCurrentPostion() {
		return currentIndex;
	}

	/**
	 * 判断当前位置是否最后一项
	 * 
	 * @return
	 */
	private boolean isLastPage() {
		return getCurrentPostion() == itemContainer.getChildCount() - 1;
	}

	/**
	 * Positions outside 0..getCount() are ignored, which absorbs the -1 and one-past-the-end
	 * values the scroll code can pass. The loop expects at least getCount() + 1 dots; the dot at
	 * position gets fy_introductions_putong and every other dot fy_introductions_mei.
	 */
	private void setCurrentDotPosition(int position) {
		int count = adapter.getCount();
		if (position < 0 || position > count)
			return;
		for (int i = 0; i <= count; i++) {
			if (i == position) {
				((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.fy_introductions_putong);
			} else {
				((ImageView) dotLayout.getChildAt(i)).setImageResource(R.drawable.fy_introductions_mei);
			}
		}
	}

	private void setCurrentPostion(int index) {
		currentIndex = index;
	}

	private void setStatus(Status status) {
		this.status = status;
	}

	/**
	 * Runs from onLayout after a changed pass, so children such as topView, hintView and dotLayout
	 * are already measured; it converts the reference sizes to pixels, stores itemWidth,
	 * itemHeight, edgeGap, itemSpacing and itemTop for the rest of the class, and repositions
	 * every overlay. Every view it touches must already exist, so initLayout has to run before the
	 * first changed layout.
	 */
	private void setupView(Context context) {
		float w = getWidth();
		float h = getHeight();
		float sf = w / 480f;
		scaleFactor = sf;
		// The header height is added to every top offset below, pushing the box, items and
		// overlays down by that amount.
		headerHeight = topView.getHeight();
		LayoutParams params = (LayoutParams) boxView.getLayoutParams();
		int width = (int) (sf * boxSizes[0]);
		int height = (int) (sf * boxSizes[1]);
		int left = (int) (boxOffsets[0] * sf);
		int top = (int) (sf * boxOffsets[1]) + headerHeight;
		params.width = width;
		params.height = height;
		params.leftMargin = left;
		params.topMargin = top;
		boxView.setLayoutParams(params);
		FrameLayout.LayoutParams aw = (FrameLayout.LayoutParams) edgeView.getLayoutParams();
		aw.topMargin = top;
		aw.width = (int) (sf * edgeSizes[0]);
		aw.height = (int) (sf * edgeSizes[1]);
		edgeView.setLayoutParams(aw);
		FrameLayout.LayoutParams bw = (FrameLayout.LayoutParams) bottomView.getLayoutParams();
		bw.topMargin = top;
		bw.width = (int) w;
		bw.height = (int) (boxSizes[2] * sf);
		bottomView.setLayoutParams(bw);
		// With sf 2.25 these become itemWidth 688, itemHeight 1068, edgeGap 195, itemSpacing 48
		// and itemTop 195 plus the header height, each truncated.
		itemWidth = (int) (sf * itemSizes[0]);
		itemHeight = (int) (sf * itemSizes[1]);
		edgeGap = (int) (sf * itemOffsets[0]);
		itemSpacing = (int) (edgeGap * 0.25f);
		itemTop = (int) (sf * itemOffsets[1]) + headerHeight;

		updateContainerWidth();
		// relayout item views
		int count = itemContainer.getChildCount();
		// Items are reset to the first slot here; their spread-out positions come from
		// setScrollStatus and the scroll animations, so a later size change gathers them back to
		// the first slot.
		for (int i = 0; i < count; i++) {
			View item = itemContainer.getChildAt(i);
			FrameLayout.LayoutParams ip = (FrameLayout.LayoutParams) item.getLayoutParams();
			layoutItem(i, ip);
			item.setLayoutParams(ip);
		}

		// light view above the cover, pivoted at its bottom right corner
		FrameLayout.LayoutParams pp = (FrameLayout.LayoutParams) lightOpenView.getLayoutParams();
		pp.width = (int) (sf * coverSizes[0]);
		pp.leftMargin = (int) (sf * coverOffsets[0]);
		// Its bottom is placed 20 pixels below the cover's top using lightOpenView's measured
		// height, and the pivot set below makes its rotationX turn about that bottom edge.
		pp.topMargin = (int) (sf * coverOffsets[1] - lightOpenView.getHeight() + 20) + headerHeight;
		lightOpenView.setLayoutParams(pp);
		ViewHelper.setPivotX(lightOpenView, lightOpenView.getWidth());
		ViewHelper.setPivotY(lightOpenView, lightOpenView.getHeight());

		// cover view
		FrameLayout.LayoutParams cp = (FrameLayout.LayoutParams) coverView.getLayoutParams();
		cp.width = (int) (sf * coverSizes[0]);
		cp.height = (int) (sf * coverSizes[1]);
		cp.leftMargin = (int) (sf * coverOffsets[0]);
		cp.topMargin = (int) (sf * coverOffsets[1]) + headerHeight;
		coverView.setLayoutParams(cp);

		// 放大后的中央灵符尺寸与位置
		int centreWidth = (int) (itemWidth * 1.1f);
		// The enlarged centre box is 1.1 times an item, centred horizontally and raised by half
		// its extra height; with width 1080 and itemWidth 688 it is 756 wide and starts at x 162.
		int centreHeight = (int) (itemHeight * 1.1f);
		int x = (int) ((w - centreWidth) / 2f);
		int y = (int) (itemTop - 0.05f * itemHeight);
		FrameLayout.LayoutParams dp = (FrameLayout.LayoutParams) hintView.getLayoutParams();
		// Centred on the enlarged box and 10 pixels above its bottom edge; effectTipView below
		// follows the same rule.
		dp.leftMargin = centreWidth / 2 + x - hintView.getWidth() / 2;
		dp.topMargin = y + centreHeight - hintView.getHeight() - 10;
		hintView.setLayoutParams(dp);

		dp = (FrameLayout.LayoutParams) effectTipView.getLayoutParams();
		dp.leftMargin = centreWidth / 2 + x - effectTipView.getWidth() / 2;
		dp.topMargin = y + centreHeight - effectTipView.getHeight() - 10;
		effectTipView.setLayoutParams(dp);

		if (adapter.getCount() > 0) {
			int dotWidth = dotLayout.getWidth();
			// Integer division happens before the float store: a 290-pixel row with seven dots
			// gives 41, not about 41.4.
			dotSpacing = dotWidth / (adapter.getCount() + 1);
		}
		dp = new FrameLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Unlike layoutDots, this centres the row by its measured width rather than by dotSpacing.
		dp.leftMargin = (centreWidth - dotLayout.getWidth()) / 2 + x;
		dp.topMargin = (int) (y + centreHeight - edgeGap / 1.8);
		dotLayout.setLayoutParams(dp);

		FrameLayout.LayoutParams ep = (FrameLayout.LayoutParams) effectView.getLayoutParams();
		// Sits to the right of the enlarged box, one sixth of its height below the box top; with
		// sf 2.25 it is 176 by 324 pixels.
		ep.topMargin = centreHeight / 6 + top;
		ep.leftMargin = centreWidth + left + itemSpacing / 2;
		ep.width = (int) (98f * sf / 1.25);
		ep.height = (int) (180f * sf / 1.25);
		effectView.setLayoutParams(ep);

		ep = (FrameLayout.LayoutParams) specialTipView.getLayoutParams();
		ep.width = centreWidth;
		ep.leftMargin = x;
		// The horizontal inset x − left is added to the vertical position, so the tip moves with
		// the screen width as well as with the item height.
		ep.topMargin = (int) (top + itemSpacing + x - left + centreHeight / 1.95);
		specialTipView.setLayoutParams(ep);

		// spellView, glowView and highlightView share the enlarged box, so their scale animations
		// grow about the same centre.
		ep = (FrameLayout.LayoutParams) spellView.getLayoutParams();
		ep.width = centreWidth;
		ep.height = centreHeight;
		ep.leftMargin = x;
		ep.topMargin = y;
		spellView.setLayoutParams(ep);

		ep = (FrameLayout.LayoutParams) glowView.getLayoutParams();
		ep.width = centreWidth;
		ep.height = centreHeight;
		ep.leftMargin = x;
		ep.topMargin = y;
		glowView.setLayoutParams(ep);

		ep = (FrameLayout.LayoutParams) highlightView.getLayoutParams();
		ep.width = centreWidth;
		ep.height = centreHeight;
		ep.leftMargin = x;
		ep.topMargin = y;
		highlightView.setLayoutParams(ep);

		// previewView starts on the first slot like an item, which the translation and scale in
		// enterPreview assume.
		if (!noPreview) {
			FrameLayout.LayoutParams fp = (FrameLayout.LayoutParams) previewView.getLayoutParams();
			layoutItem(0, fp);
			previewView.setLayoutParams(fp);
		}

		FrameLayout.LayoutParams afp = (FrameLayout.LayoutParams) actionView.getLayoutParams();
		afp.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		actionView.setLayoutParams(afp);
		// actionView's direct children stay unclickable until enterPreview enables them.
		setChildrenClickable((ViewGroup) actionView, false);
	}

	/**
	 * Builds every child in drawing order from the adapter and drawables; it needs the adapter set
	 * and reads noPreview. Touch is disabled here and stays off until the end path of
	 * createStartAnimation enables it.
	 */
	private void initViews(Context context) {
		disableTouch();
		FrameLayout.LayoutParams tparams = createItemParams(context);
		topView = adapter.getHeaderView(this);
		tparams.width = FrameLayout.LayoutParams.MATCH_PARENT;
		// topView is the adapter's header; setupView turns its height into headerHeight, so a
		// header with no height leaves no space above the box.
		addView(topView, tparams);
		boxView = new ImageView(context);
		boxView.setImageResource(R.drawable.fy_lingfu_box);
		FrameLayout.LayoutParams params = createItemParams(context);
		addView(boxView, params);
		edgeView = new ImageView(context);
		edgeView.setImageResource(R.drawable.fy_lingfu_edge);
		edgeView.setScaleType(ImageView.ScaleType.FIT_XY);
		params = createItemParams(context);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		addView(edgeView, params);
		effectView = new ImageView(context);
		effectView.setImageResource(R.drawable.fy_dade_gongxiao);
		params = createItemParams(context);
		addView(effectView, params);
		bottomView = adapter.getTopView(this);
		params = createItemParams(context);
		addView(bottomView, params);
		// Inflated without a parent, so the params set below are the ones it uses; the scroll
		// view, item container and dot row all come from this one layout.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.fy_layout_fu_container, null);
		scrollView = (NestHorizontalScrollView) view.findViewById(R.id.fy_fu_scrollView);
		itemContainer = (FrameLayout) view.findViewById(R.id.fy_fu_container_ll);
		dotLayout = (LinearLayout) view.findViewById(R.id.fy_fu_dot_layout);
		FrameLayout.LayoutParams pp = createItemParams(context);
		pp.width = LayoutParams.MATCH_PARENT;
		pp.height = LayoutParams.MATCH_PARENT;
		addView(view, pp);
		hintView = new ImageView(context);
		hintView.setImageResource(R.drawable.fy_flxt);
		params = createItemParams(context);
		hintView.setVisibility(INVISIBLE);
		addView(hintView, params);
		effectTipView = new TextView(context);
		effectTipView.setTextColor(0xfffff646);
		effectTipView.setText(R.string.shiXiaoTip);
		params = createItemParams(context);
		effectTipView.setVisibility(INVISIBLE);
		addView(effectTipView, params);
		lightOpenView = new ImageView(context);
		lightOpenView.setImageResource(R.drawable.fy_lingfu_light_open);
		params = createItemParams(context);
		addView(lightOpenView, params);
		// Starts fully transparent; createStartAnimation's alpha keyframes 0.2, 1, 0 make it
		// appear and fade.
		ViewHelper.setAlpha(lightOpenView, 0);
		coverView = new ImageView(context);
		coverView.setImageResource(R.drawable.fy_lingfu_cover);
		params = createItemParams(context);
		addView(coverView, params);
		specialTipView = new TextView(context);
		specialTipView.setTextColor(0xfffed82a);
		specialTipView.setTextSize(16.0f);
		params = createItemParams(context);
		specialTipView.setVisibility(INVISIBLE);
		addView(specialTipView, params);
		footerView = adapter.getFooterView();
		params = createItemParams(context);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		addView(footerView, params);

		// container view
		int count = adapter.getCount();
		// With a zero count a single item for position 0 is still added and no dots are made;
		// createStartAnimation then takes its half-open path.
		if (count != 0) {
			for (int i = 0; i < count; i++) {
				params = createItemParams(context);
				View itemView = adapter.getView(i, null, itemContainer);
				itemContainer.addView(itemView, params);
				// Each item is bound with type 0 and disabled; setScrollStatus rebinds the centre
				// item enabled once the items have slid out.
				adapter.bindItem(i, itemView, bottomView, 0, false);
			}

			if (dotLayout.getChildCount() > 0) {
				dotLayout.removeAllViews();
			}
			// One more dot than items, the extra one standing for the tail view added later.
			for (int i = 0; i <= count; i++) {
				ImageView dotView = new ImageView(context);
				dotView.setImageResource(R.drawable.fy_introductions_mei);
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT,
						LayoutParams.WRAP_CONTENT);
				p.leftMargin = 10;
				dotLayout.addView(dotView, p);
			}
		} else {
			FrameLayout.LayoutParams paramss = createItemParams(context);
			itemContainer.addView(adapter.getView(0, null, itemContainer), paramss);

		}
		// dimView, spellView, glowView and highlightView are added after the container and start
		// transparent, so they cover the items only when the illumination or burst animation
		// raises their alpha.
		dimView = new ImageView(context);
		dimView.setBackgroundResource(R.color.oms_mmc_black_75_transparent);
		params = createItemParams(context);
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.MATCH_PARENT;
		addView(dimView, params);
		ViewHelper.setAlpha(dimView, 0.0f);
		spellView = new ImageView(context);
		spellView.setBackgroundResource(R.drawable.fy_lingfu_spell_kai);
		params = createItemParams(context);
		addView(spellView, params);
		ViewHelper.setAlpha(spellView, 0.0f);
		glowView = new ImageView(context);
		glowView.setBackgroundResource(R.drawable.fy_lingfu_light);
		params = createItemParams(context);
		addView(glowView, params);
		ViewHelper.setAlpha(glowView, 0.0f);
		highlightView = new ImageView(context);
		highlightView.setBackgroundResource(R.drawable.fy_lingfu_highlight);
		params = createItemParams(context);
		addView(highlightView, params);
		ViewHelper.setAlpha(highlightView, 0.0f);

		flyingView = new ShapeFlowView(context);
		LayoutParams fp = createItemParams(context);
		fp.width = LayoutParams.MATCH_PARENT;
		fp.height = LayoutParams.MATCH_PARENT;
		addView(flyingView, fp);
		Bitmap bmp1 = loadBitmap(R.drawable.fy_lingfu_flewin_1);
		Bitmap bmp2 = loadBitmap(R.drawable.fy_lingfu_flewin_2);
		Bitmap bmp3 = loadBitmap(R.drawable.fy_lingfu_flewin_3);
		List<ShapeEntity> entities = new ArrayList<ShapeEntity>();
		// Twenty rounds of four sprites give 80 PetalSprite entities; the bitmap cycles with i %
		// 3, so rounds 0, 3, 6 and so on use the first bitmap, and each of the three bitmaps is
		// decoded once and shared.
		for (int i = 0; i < 20; i++) {
			switch (i % 3) {
			case 0:
				entities.add(new PetalSprite(this, 0, bmp1, i));
				entities.add(new PetalSprite(this, 1, bmp1, i));
				entities.add(new PetalSprite(this, 2, bmp1, i));
				entities.add(new PetalSprite(this, 3, bmp1, i));
				break;
			case 1:
				entities.add(new PetalSprite(this, 0, bmp2, i));
				entities.add(new PetalSprite(this, 1, bmp2, i));
				entities.add(new PetalSprite(this, 2, bmp2, i));
				entities.add(new PetalSprite(this, 3, bmp2, i));
				break;
			case 2:
				entities.add(new PetalSprite(this, 0, bmp3, i));
				entities.add(new PetalSprite(this, 1, bmp3, i));
				entities.add(new PetalSprite(this, 2, bmp3, i));
				entities.add(new PetalSprite(this, 3, bmp3, i));
				break;
			default:
				break;
			}
		}
		flyingView.setShapeEntity(entities);

		if (!noPreview) {
			// A separate view for position 0 that is never put into itemContainer; enterPreview
			// rebinds it to the current position before showing it.
			previewView = adapter.getView(0, null, itemContainer);
			FrameLayout.LayoutParams section = createItemParams(context);
			addView(previewView, section);
			ViewHelper.setAlpha(previewView, 0.0f);
		}
		FrameLayout.LayoutParams apParams = createItemParams(context);
		actionView = adapter.getActionView();
		addView(actionView, apParams);
		ViewHelper.setAlpha(actionView, 0.0f);
	}

	/**
	 * When the tracked pointer lifts, tracking moves to index 1 if index 0 lifted and to index 0
	 * otherwise, and the tracker is cleared so velocity is not mixed between fingers. Only touchY
	 * is set here; the caller then reads both coordinates of the new pointer.
	 */
	private void onPointerUp(MotionEvent ev) {
		final int pointerIndex = MotionEventCompat.getActionIndex(ev);
		final int pointerId = MotionEventCompat.getPointerId(ev, pointerIndex);
		if (pointerId == activePointerId) {
			// This was our active pointer going up. Choose a new
			// active pointer and adjust accordingly.
			final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
			touchY = MotionEventCompat.getY(ev, newPointerIndex);
			activePointerId = MotionEventCompat.getPointerId(ev, newPointerIndex);
			if (velocityTracker != null) {
				velocityTracker.clear();
			}
		}
	}

	/**
	 * Only direct children change; deeper descendants keep their own clickable state.
	 */
	private void setChildrenClickable(ViewGroup vg, boolean isClickable) {
		int count = vg.getChildCount();
		for (int i = 0; i < count; i++) {
			View child = vg.getChildAt(i);
			child.setClickable(isClickable);
		}
	}

	/**
	 * Stops ancestors from intercepting the rest of the gesture once a drag starts; a view with no
	 * parent skips the call.
	 */
	private void requestParentDisallow(boolean disallow) {
		ViewParent parent = getParent();
		if (parent != null) {
			parent.requestDisallowInterceptTouchEvent(disallow);
		}
	}

	private void enableTouch() {
		touchEnabled = true;
	}

	private void disableTouch() {
		touchEnabled = false;
	}

	/**
	 * lockTouch and unlockTouch only toggle touchEnabled; animations use them in pairs, with the
	 * unlock in an end listener.
	 */
	private void lockTouch() {
		disableTouch();
	}

	private void unlockTouch() {
		enableTouch();
	}

	private void updateContainerWidth() {
		itemContainer.setMinimumWidth(computeContainerWidth());
	}

	private void ensureTailView() {
		addTailView();
	}

	/**
	 * Called from startSummon outside INIT_HALF. The view at currentIndex gets the slot for index
	 * childCount, then a fresh adapter view is inserted at currentIndex, pushing the old view up
	 * by one; the old view's slot matches its new index only when it was the last child. With
	 * items 0 to 2 and the tail at 3, current 3 moves the tail to slot 4 and puts the new item at
	 * 3.
	 */
	private void insertNextItem() {
		// move the current item to the end and insert a new one at its place
		View s = itemContainer.getChildAt(getCurrentPostion());
		FrameLayout.LayoutParams params;
		params = computeItemParams(itemContainer.getChildCount(), createItemParams(getContext()));
		params.rightMargin = edgeGap;
		s.setLayoutParams(params);
		s = adapter.getView(getCurrentPostion(), itemContainer, null);
		params = computeItemParams(getCurrentPostion(), createItemParams(getContext()));
		itemContainer.addView(s, getCurrentPostion(), params);
		updateContainerWidth();
		notifyItemSelected();
		notifyItemChanged(getCurrentPostion());
	}

	/**
	 * Spreads the items from the first slot to their computed slots and, once they finish, reports
	 * the entered state; the caller's listener also receives the set's end. count is read once,
	 * before the tail is added, so slide targets and the right-margin rule do not include the
	 * tail.
	 */
	private void setScrollStatus(Animator.AnimatorListener animationListener) {
		updateContainerWidth();
		int count = itemContainer.getChildCount();
		AnimatorSet set = new AnimatorSet();
		ArrayList<Animator> animationList = null;
		// Children are walked from the highest index down; index 0 is never slid and keeps its
		// laid-out margin.
		for (int i = count; i > 0;) {
			// create animations
			i--;
			// Only the highest index gets an end listener, which calls addTailView; the tailAdded
			// guard makes that call do nothing if the tail was already added.
			if (i > 0) {
				Animator animator = this.animator.createItemSlideAnimation(
						itemContainer.getChildAt(i), i, count);
				if (i == count - 1) {
					animator.addListener(new AnimationEndListener2() {

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							LogUtil.debug("[anim] [1] The last anim has been finshed and setup last item.");
							addTailView();
						}

					});
				}
				if (animationList == null) {
					animationList = new ArrayList<Animator>();
				}
				animationList.add(animator);
			} else if (i == 0) {
				// This branch runs whenever the loop reaches index 0, so addTailView is also
				// called synchronously here, before the slide animations start.
				LogUtil.debug("[anim] [1] Only one item view. Setup last item directly.");
				addTailView();
			}
		}
		if (animationList != null) {
			// Runs once after every slide has finished: the centre item is rebound enabled with
			// type 0, touch is unlocked, and the dots reappear with the first one highlighted.
			set.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					LogUtil.debug("[anim] [1] set end.");
					notifyItemChanged(getCurrentPostion());
					listener.onStateChanged(true);
					adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 0, true);
					unlockTouch();
					setDotsHidden(false);
					setCurrentDotPosition(0);
				}

			});
			set.addListener(animationListener);
			set.playTogether(animationList);
			set.start();
		} else {
			// 当且只有一个view的时候
			LogUtil.debug("[anim] [1] setstatus anim is null. only one item is valid. current centre pos is '0'");
			notifyItemChanged(getCurrentPostion());
			listener.onStateChanged(true);
			adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 0, true);
			unlockTouch();
			// With no slide animations the caller's listener is called directly and receives a set
			// that was never started.
			animationListener.onAnimationEnd(set);
			setDotsHidden(false);
			setCurrentDotPosition(0);
		}
	}

	public void setOnLingFuListener(LingFuListener listener) {
		this.listener = listener;
	}

	/**
	 * 滚动到指定位置的灵符
	 */
	public void scrollToPage(int t) {
		// Touch is locked before the set is built; in INIT_HALF, or when t is not below the child
		// count, no set is built and nothing starts.
		lockTouch();
		AnimatorSet set = animator.createScrollAnimation(t);
		if (set != null) {
			set.start();
		}
	}

	/**
	 * 播放开盖进场动画
	 */
	public void playAnimation(Animator.AnimatorListener animListener) {
		// Must run after a layout pass, because the cover distances come from
		// coverView.getHeight(), which is 0 before layout.
		animator.createStartAnimation(animListener).start();
	}

	/**
	 * 显示或隐藏底部区域与顶部标签区域
	 */
	public void setBottomVisibility(boolean footerHidden, boolean topHidden) {
		footerView.setVisibility(footerHidden ? INVISIBLE : VISIBLE);
		bottomView.setVisibility(!topHidden ? VISIBLE : INVISIBLE);
		footerView.setClickable(footerHidden);
	}

	/**
	 * 显示提示图标
	 */
	public void showHint() {
		hintView.setVisibility(VISIBLE);
		// Each call installs a new click listener that forwards to listener.onHintClicked().
		hintView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				listener.onHintClicked();
			}
		});
	}

	/**
	 * 隐藏提示图标
	 */
	public void hideHint() {
		hintView.setVisibility(INVISIBLE);
	}

	/**
	 * 显示shiXiaoTip提示文字
	 */
	public void showEffectTip() {
		effectTipView.setVisibility(VISIBLE);
	}

	/**
	 * 隐藏shiXiaoTip提示文字
	 */
	public void hideEffectTip() {
		effectTipView.setVisibility(INVISIBLE);
	}

	/**
	 * 返回：预览中则退出预览，否则播放返回动画
	 */
	public void onPreviewTap() {
		// Does nothing while touch is disabled, so a press during an animation is dropped. Outside
		// PREVIEW it locks touch, plays the return animation, and reports onCompleted after touch
		// is enabled again.
		if (touchEnabled) {
			if (status == Status.PREVIEW) {
				animator.exitPreview();
			} else {
				lockTouch();
				AnimatorSet set = animator.createReturnAnimation();
				set.addListener(new AnimationEndListener2() {
					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						unlockTouch();
						listener.onCompleted();
					}

				});
				set.start();
			}
		}
	}

	/**
	 * 停止预览
	 */
	public void cancelPreview() {
		// Only acts in PREVIEW; every other state leaves the layout unchanged.
		if (animator != null) {
			if (status == Status.PREVIEW) {
				animator.exitPreview();
			}
		}
	}

	/**
	 * 停止飞灵符
	 */
	public void stopFlyingAnimation() {
		flyingView.stopFlow();
	}

	public ItemAdapter<?> getAdapter() {
		return adapter;
	}

	public String getTeShuFuTipText() {
		return specialTipView.getText().toString();
	}

	public void initLayout() {
		initViews(getContext());
	}

	public void refreshCurrentItem() {
		adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 0, true);
	}

	/**
	 * 开始灵符的请入动画
	 */
	public void startSummon() {
		LogUtil.debug("开始请符...");
		// INIT_HALF plays the cover set, whose end switches to SCROLL and adds the tail; any other
		// status inserts a new item at the current position at once and rebinds it with type 1.
		if (status == Status.INIT_HALF) {
			AnimatorSet set = animator.createCoverOpenAnimation();
			set.start();
			setDotsHidden(false);
			// updateDots compares against adapter.getCount() + 1, not the child count, so it
			// reacts only to a changed adapter count.
			updateDots();
		} else {
			insertNextItem();
			setDotsHidden(false);
			updateDots();
			adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 1, true);
		}
	}

	/**
	 * 开始灵符的开光动画
	 */
	public void startIllumination() {
		LogUtil.debug("开始开光...");
		// Type 0 selects the first spell drawable and rebinds the item with type 2 when the flow
		// starts; on completion onIlluminated is reported. Touch is locked when the animation is
		// built and unlocked only in this end listener.
		AnimatorSet set = animator.createIlluminationAnimation(new AnimationEndListener2() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				listener.onIlluminated(getCurrentPostion());
				listener.onPreviewChanged(false);
				unlockTouch();
			}
		}, 0);
		set.start();
	}

	/**
	 * These flags connect startWildfire to markFlameSucceeded and markFlameFailed. They are written
	 * from outside and read by the 200 ms polling runnable.
	 */
	boolean flameSucceeded = false, flameFailed = false;
	/**
	 * Set by the burst set's end listener and cleared by the polling runnable when it applies a
	 * result, so a result marked before the burst ends waits until it does.
	 */
	boolean flameAnimEnded = false;

	/**
	 * 播放点火动画，动画结束后按 markFlameSucceeded/markFlameFailed 的结果收尾并回调
	 */
	public void startWildfire() {
		// Shows a 400-pixel fire view at the bottom centre, 100 pixels up, then polls every 200
		// ms. The burst runs 5000 ms and then sets flameAnimEnded; the first poll after that which
		// also sees markFlameSucceeded or markFlameFailed removes the fire, unlocks touch and
		// reports the result. Until then the fire keeps wobbling and touch stays locked.
		lockTouch();
		final ImageView fire = new ImageView(context);
		fire.setImageResource(R.drawable.fy_taisui_baopen_fire);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(400, 400);
		params.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
		params.bottomMargin = 100;
		addView(fire, params);
		fire.postDelayed(new Runnable() {
			float step = 0.1f;

			@Override
			public void run() {
				// Success is checked first, so if both marks are set the reported result is true.
				if ((flameSucceeded || flameFailed)&& flameAnimEnded) {
					flameAnimEnded = false;
					if (flameSucceeded) {
						fire.removeCallbacks(this);
						removeView(fire);
						unlockTouch();
						listener.onFlameResult(true);
						flameSucceeded = false;
						return;
					} else if (flameFailed) {
						fire.removeCallbacks(this);
						removeView(fire);
						unlockTouch();
						// Undoes what the burst set left behind: the centre item returns to full
						// alpha and scale 1, and highlightView and dimView become transparent.
						getCurrentCentre().setAlpha(1f);
						getCurrentCentre().setScaleX(1f);
						getCurrentCentre().setScaleY(1f);
						highlightView.setAlpha(0f);
						dimView.setAlpha(0f);
						flameFailed = false;
						listener.onFlameResult(false);
						return;
					}
				}
				// 火焰在0.95~1.05倍之间来回缩放
				if (fire.getScaleX() > 1.05f) {
					// Scale changes by 0.1 each tick and the sign flips once it passes 1.05 or
					// 0.95, giving 1.0, 1.1, 1.0, 0.9, 1.0, 1.1 and so on. Rotation around Y moves
					// 10 degrees per tick in the step's direction and alpha moves with the step.
					step = -step;
				} else if (fire.getScaleX() < 0.95f) {
					step = -step;
				}
				System.out.println("野火在摇曳");
				// The pivot is the bottom centre, so the fire scales and turns about its base.
				fire.setPivotX(fire.getWidth() / 2);
				fire.setPivotY(fire.getHeight());
				fire.setRotationY(fire.getRotationY() + 100 * step);
				fire.setScaleX(fire.getScaleX() + step);
				fire.setScaleY(fire.getScaleY() + step);
				fire.setAlpha(fire.getAlpha() + 1f * step);
				fire.postDelayed(this, 200);
			}
		}, 200);
		AnimatorSet set = animator.createBurstAnimation();
		set.addListener(new AnimatorListenerAdapter() {
			
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				flameAnimEnded = true;
			}
			
		});
		set.start();
	}

	public void markFlameSucceeded() {
		flameSucceeded = true;
	}

	public void markFlameFailed() {
		flameFailed = true;
	}

	public void startBlessing() {
		LogUtil.debug("开始加持...");
		// Same sequence as startIllumination with type 1, which picks the other spell drawable,
		// skips the type 2 rebind when the flow starts, rebinds with type 3 instead of 0 after
		// 3000 ms, and reports onBlessed.
		AnimatorSet set = animator.createIlluminationAnimation(new AnimationEndListener2() {
			@Override
			public void onAnimationEnd(Animator animation) {
				super.onAnimationEnd(animation);
				listener.onBlessed(getCurrentPostion());
				listener.onPreviewChanged(false);
				unlockTouch();
			}

		}, 1);
		set.start();
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Action values here are the MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel. Up and
		// cancel end the gesture; otherwise the result is whether a drag has started. Returning
		// true sends the rest of the gesture to onTouchEvent.
		boolean flag = true;
		if (!touchEnabled) {
			flag = false;
		} else {
			int action = ev.getAction() & 0xff;
			if (action != 3 && action != 1) {
				if (action != 0) {
					if (isDragging && LogUtil.DEBUG) {
						LogUtil.trace("Intercept returning true!");
						return flag;
					}
					if (unableToDrag) {
						if (LogUtil.DEBUG) {
							LogUtil.trace("Intercept returning false!");
						}
						return false;
					}
				}
				switch (action) {
				case 2: {
					int pointerId = activePointerId;
					if (pointerId == -1) {
						break;
					}
					int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					final float dx = x - touchX;
					float xDiff = Math.abs(dx);
					final float y = MotionEventCompat.getY(ev, pointerIndex);
					final float dy = y - touchY;
					float yDiff = Math.abs(y - downY);
					if (LogUtil.DEBUG) {
						LogUtil.trace("Moved x to " + x + "," + y + " diff=" + xDiff
								+ "," + yDiff);
					}

					// A move with a nonzero dx of 6 pixels or less marks the gesture as not
					// draggable; later non-down events then return false early until the next down
					// clears the flag.
					if (dx != 0 && !isGutterDrag(touchX, dx)) {
						LogUtil.debug("isGutterDrag is false");
						touchX = x;
						touchY = y;
						unableToDrag = true;
						return false;
					}

					// A vertical drag starts when the finger has moved more than touchSlop from
					// downY and the vertical distance is more than twice the horizontal one. With
					// touchSlop 24, yDiff 60 and xDiff 20 a drag starts; with xDiff 40 it does
					// not.
					if (yDiff > touchSlop && 0.5f * yDiff > xDiff) {
						if (LogUtil.DEBUG) {
							LogUtil.trace("Starting drag!");
						}
						isDragging = true;
						requestParentDisallow(true);
						touchX = x;
						// 首次拖动y的修正跟手指垂直移动的方向有关
						touchY = dy > 0 ? downY + touchSlop : downY
								- touchSlop;
					} else if (xDiff > touchSlop) {
						if (LogUtil.DEBUG) {
							LogUtil.trace("Starting unable to drag!");
						}
						unableToDrag = true;
					}
					if (isDragging) {
						touchY = y;
					}
				}
					// 移动事件处理完后同样按按下事件重新记录起点
				case 0:
					// Every move also runs these assignments, so touchX, touchY, downX and downY
					// take this event's position, the pointer id resets to the first pointer and
					// unableToDrag is cleared; deltas in the next move therefore cover one event.
					touchX = downX = ev.getX();
					touchY = downY = ev.getY();
					activePointerId = MotionEventCompat.getPointerId(ev, 0);
					unableToDrag = false;
					break;
				}

				// Both handlers feed this one tracker; it is released on up or cancel here and in
				// resetTouch.
				if (velocityTracker == null) {
					velocityTracker = VelocityTracker.obtain();
				}
				velocityTracker.addMovement(ev);
				flag = isDragging;
			} else {
				if (LogUtil.DEBUG) {
					LogUtil.trace("Intercept done!");
				}
				// Up and cancel clear all drag state, release the tracker, and never intercept.
				isDragging = false;
				unableToDrag = false;
				activePointerId = -1;
				if (velocityTracker != null) {
					velocityTracker.recycle();
					velocityTracker = null;
				}
				flag = false;
			}
		}
		return flag;
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// setupView runs only when the bounds change; its setLayoutParams calls request another
		// pass, which reports no change, so it does not run again.
		super.onLayout(changed, l, t, r, b);
		if (changed) {
			setupView(getContext());
		}
	}

	@TargetApi(Build.VERSION_CODES.DONUT)
	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		// With touch disabled, events get FrameLayout's default handling. A down on a screen edge
		// is refused, so the rest of that gesture does not come here.
		boolean flag = false;
		if (!touchEnabled)
			flag = super.onTouchEvent(ev);
		else if (ev.getAction() == 0 && ev.getEdgeFlags() != 0) {
			flag = false;
		} else {
			if (velocityTracker == null) {
				velocityTracker = VelocityTracker.obtain();
			}
			velocityTracker.addMovement(ev);
			int action = ev.getAction() & MotionEvent.ACTION_MASK;
			switch (action) {
			case MotionEvent.ACTION_DOWN: {
				touchX = downX = ev.getX();
				touchY = downY = ev.getY();
				activePointerId = MotionEventCompat.getPointerId(ev, 0);
				// lastTapTime is not refreshed in PREVIEW, so while previewing the 500 ms test on
				// release compares against the last press made before the preview.
				if (status != Status.PREVIEW)
					lastTapTime = System.currentTimeMillis();
			}
				break;
			case MotionEvent.ACTION_MOVE: {
				if (!isDragging) {
					final int pointerIndex = MotionEventCompat.findPointerIndex(ev, activePointerId);
					final float x = MotionEventCompat.getX(ev, pointerIndex);
					float xDiff = Math.abs(x - touchX);
					final float y = MotionEventCompat.getY(ev, pointerIndex);
					float yDiff = Math.abs(y - touchY);
					if (LogUtil.DEBUG) {
						LogUtil.trace("Moved x to " + x + "," + y + " diff="
								+ xDiff + "," + yDiff + ",touchSlop:"
								+ touchSlop);
					}

					// A horizontal drag starts once the move from touchX passes touchSlop and
					// exceeds the vertical move; vertical movement alone never starts one here.
					if (xDiff > touchSlop && xDiff > yDiff) {
						if (LogUtil.DEBUG) {
							LogUtil.trace("Starting drag!");
						}
						isDragging = true;
						requestParentDisallow(true);
						// 首次拖动y的修正跟手指垂直移动的方向有关
						touchY = y - downY > 0 ? downY + touchSlop : downY
								- touchSlop;

						ViewParent parent = getParent();
						if (parent != null) {
							parent.requestDisallowInterceptTouchEvent(true);
						}
					}
				}
				if (isDragging) {
					// While dragging only touchY follows the finger; touchX keeps its value, so on
					// release ddx is the distance from it.
					touchY = MotionEventCompat.getY(ev, MotionEventCompat.findPointerIndex(ev, activePointerId));
				}
			}
				break;
			case MotionEvent.ACTION_UP: {
				if (isDragging) {
					VelocityTracker vt = velocityTracker;
					vt.computeCurrentVelocity(1000, maxFlingVelocity);
					// The velocity is only logged; onFlingFinished receives the release distances.
					int initialVelocity = (int) VelocityTrackerCompat.getYVelocity(vt, activePointerId);
					if (LogUtil.DEBUG) {
						LogUtil.debug("initialVelocity --- >" + initialVelocity);
					}
					float ddx = ev.getX() - touchX;
					float ddy = ev.getY() - touchY;
					activePointerId = -1;
					resetTouch();

					onReleaseDrag(getContext());

					onFlingFinished(ddx, ddy);
				} else {
					// 按下超过0.5秒，或非预览状态下未被屏蔽时，才按点击处理
					if (!noPreview && (System.currentTimeMillis() - lastTapTime > 500
							|| status != Status.PREVIEW && !tapBlocked)) {
						// A release counts as a tap when previews are allowed and either more than
						// 500 ms passed since lastTapTime, or the state is not PREVIEW and no tap
						// was handled in the last 350 ms. Outside PREVIEW a 200 ms press taps, and
						// a second quick press within 350 ms is ignored.
						onSingleTap(ev);
						tapBlocked = true;
						// The Handler binds to the current thread's looper, so the unblock runs on
						// that thread after 0.7 × 500 = 350 ms.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								tapBlocked = false;
							}
						}, (long) (0.7 * 500));
					}
				}
			}
				break;
			case MotionEvent.ACTION_CANCEL: {
				if (isDragging) {
					activePointerId = -1;
					resetTouch();
				}
			}
				break;
			case MotionEvent.ACTION_POINTER_DOWN: {
				final int index = MotionEventCompat.getActionIndex(ev);
				final float x = MotionEventCompat.getX(ev, index);
				final float y = MotionEventCompat.getY(ev, index);
				touchX = x;
				touchY = y;
				activePointerId = MotionEventCompat.getPointerId(ev, index);
			}
				break;
			case MotionEvent.ACTION_POINTER_UP:
				// After onPointerUp picks the new active pointer, both reference coordinates move
				// to it so the next delta does not jump.
				onPointerUp(ev);
				touchX = MotionEventCompat.getX(ev,
						MotionEventCompat.findPointerIndex(ev, activePointerId));
				touchY = MotionEventCompat.getY(ev,
						MotionEventCompat.findPointerIndex(ev, activePointerId));
				break;
			}
			flag = true;

		}
		return flag;
	}

	public boolean isTouchEnabled() {
		return touchEnabled;
	}

	/**
	 * 滚动到最后一页
	 */
	public void scrollToEnd() {
		// Locks touch; in INIT_HALF no set is built and nothing starts.
		lockTouch();
		AnimatorSet set = animator.createScrollToLastAnimation();
		if (set != null) {
			set.start();
		}
	}

	public void setAdapter(ItemAdapter<?> adapter) {
		// Must be set before initLayout, which builds every view from it.
		this.adapter = adapter;
	}

	/**
	 * 根据参数显示或隐藏特殊符提示
	 * 
	 * @param isFuelled
	 */
	public void setTeShuFuTipStatus(boolean isFuelled) {
		// Hiding uses GONE, so the tip also gives up its layout space, unlike the hint views,
		// which use INVISIBLE.
		if (isFuelled) {
			specialTipView.setVisibility(VISIBLE);
		} else {
			specialTipView.setVisibility(GONE);
		}
	}

	/**
	 * 设置特殊符提示文字
	 * 
	 * @param s
	 */
	public void setTeShuFuTipText(String s) {
		specialTipView.setText(s);
	}

	/**
	 * 灵符的动画操作类，进场/出场/翻页等动画在这里实现
	 * 
	 */
	private class LingFuAnimator {

		/**
		 * 开光/加持动画
		 * 
		 * @return
		 */
		public AnimatorSet createIlluminationAnimation(Animator.AnimatorListener animListener,
				final int type) {
			// Builds the sequence as a chain of end listeners and returns only its first link, the
			// 250 ms pulse of the centre item. That pulse starts the 1500 ms dimView fade-in,
			// whose end starts the flying view's flow; the flow's start launches the spell and
			// glow fades, and its first end starts the highlight set, whose end fades dimView out
			// and then pulses the item back after 500 ms before calling animListener. Touch is
			// locked and onPreviewChanged(true) is reported as soon as this is built.
			lockTouch();
			if (type == 0) {
				spellView.setBackgroundResource(R.drawable.fy_lingfu_spell_kai);
			} else if (1 == type) { // 加持
				spellView.setBackgroundResource(R.drawable.fy_lingfu_spell_jia);
			}
			listener.onPreviewChanged(true);
			// spell_highlight
			Animator animatorh1 = ObjectAnimator.ofFloat(highlightView, "alpha", 0, 1, 1).setDuration(200);// 0-1-1/200
			Animator animatorh2 = ObjectAnimator.ofFloat(highlightView, "scaleX", 1, 4, 3).setDuration(3000);// 1-4-3/3000
			Animator animatorh3 = ObjectAnimator.ofFloat(highlightView, "scaleY", 1, 4, 3).setDuration(3000);// 1-4-3/3000
			Animator animatorh4 = ObjectAnimator.ofFloat(highlightView, "alpha", 1, 0, 0).setDuration(3000);// 1-0-0/3000
			animatorh4.setStartDelay(3000);

			// The first keyframe is 1, so spellView jumps to full alpha when the set starts and
			// fades to 0 over 1500 ms.
			Animator animator2 = ObjectAnimator.ofFloat(spellView, "alpha", 1, 0, 0).setDuration(1500); // 1-0-0/1500
			final Animator animator3 = ObjectAnimator.ofFloat(spellView, "alpha", 0, 1, 1).setDuration(4000);// 0-1-1/4000
			animator3.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					LogUtil.debug("[kaiguang]3.1 显示符文");
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
				}
			});
			// animator3 and animator4 are started from the flow listener, so their delays of 1500
			// and 3500 ms count from the flow's start.
			animator3.setStartDelay(1500);

			final Animator animator4 = ObjectAnimator.ofFloat(glowView, "alpha", 0, 1, 1).setDuration(3000); // 0-1-1/3000
			final Animator animation7 = ObjectAnimator.ofFloat(dimView, "alpha", 0, 1, 1).setDuration(1500); // 0-1-1/1500
			final Animator animation11 = ObjectAnimator.ofFloat(dimView, "alpha", 1, 0, 0).setDuration(1500);// 1-0-0/1500
			animation11.addListener(new AnimationEndListener2() {

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					LogUtil.debug("[kaiguang]6.0 动画结束");
					AnimatorSet backSet = createPulseBackAnimation(getCurrentCentre());
					backSet.addListener(animListener);
					backSet.setStartDelay(500);
					backSet.start();
				}

			});
			final AnimatorSet set = new AnimatorSet();
			// The longest member is animatorh4, 3000 ms of delay plus 3000 ms, so the set ends
			// 6000 ms after it starts.
			set.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					LogUtil.debug("[kaiguang]4.0 变暗灵符; 高亮光圈; 放大光圈; 变暗光圈");
					// for glow
					Animator animatorDismiss = ObjectAnimator.ofFloat(glowView, "alpha", 1, 0, 0).setDuration(1500); // 1-0
					animatorDismiss.setStartDelay(3000);
					animatorDismiss.start();
					// Rebinds the centre item 3000 ms after the set starts, with type 0 when type
					// is 0 and type 3 otherwise; the runnable is posted to this view.
					postDelayed(new Runnable() {
						@Override
						public void run() {
							if (LingFuLayout.this != null) {
								adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView,
										type == 0 ? 0 : 3, true);
							}
						}
					}, 3000);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					LogUtil.debug("[kaiguang]4.1 光圈消失; 符文消失");
					if (spellView != null)
						spellView.setBackgroundResource(R.drawable.fy_dade_transparent);
					// set2 sets no duration, so its animators use the library default of 300 ms to
					// scale the highlight back from 4 to 1.
					AnimatorSet set2 = new AnimatorSet();
					Animator animation10 = ObjectAnimator.ofFloat(highlightView, "scaleX", 4, 1, 1);
					Animator animation12 = ObjectAnimator.ofFloat(highlightView, "scaleY", 4, 1, 1);
					set2.playTogether(animation10, animation12);
					set2.start();
					LogUtil.debug("[kaiguang]5.0 背景透明");
					animation11.start();
				}

			});
			set.playTogether(animator2, animatorh1, animatorh2, animatorh3, animatorh4);
			animator4.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					LogUtil.debug("[kaiguang]3.2 高亮符文");
				}
			});
			animator4.setStartDelay(3500);
			animation7.addListener(new AnimationEndListener2() {

				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					LogUtil.debug("[kaiguang]2.0 背景变暗");
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					LogUtil.debug("[kaiguang]3.0 飞入灵符");
					flyingView.startFlow();
					// A new listener is added on every run; its finished flag makes it react to
					// the first end only and ignore starts after that.
					flyingView.addFlowListener(new AnimationEndListener2() {
						boolean finished = false;

						@Override
						public void onAnimationStart(Animator animation) {
							super.onAnimationStart(animation);
							if (finished)
								return;
							if (type == 0) // 开光
								adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 2, true);
							animator3.start();
							animator4.start();
						}

						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							if (finished)
								return;
							finished = true;
							set.start();
						}
					});
				}

			});

			// This pulse is what the caller starts; it scales the centre item to 1.1, and its end
			// starts the dim fade.
			final AnimatorSet returnAnim = createPulseAnimation(getCurrentCentre());
			returnAnim.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					LogUtil.debug("[kaiguang]0.0 开光加持动画开始");
					LogUtil.debug("[kaiguang]1.0 放大当前灵符");
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					animation7.start();
				}
			});
			return returnAnim;
		}

		/**
		 * 盖子下移一半的动画
		 * 
		 * @return
		 */
		public ObjectAnimator createCoverLiftAnimation() {
			// Keyframes 0, d, d move the cover down by half its height and hold it there; a cover
			// 1251 pixels high moves 625.5 pixels. The 0.95 variants below move it almost its
			// whole height.
			float distance = (coverView.getHeight()) * 0.5f;
			ObjectAnimator Y = ObjectAnimator.ofFloat(coverView, "translationY",
					new float[] { 0, distance, distance }).setDuration(1000);
			return Y;
		}

		/**
		 * 盖子从一半处回到原位的动画
		 * 
		 * @return
		 */
		public ObjectAnimator createCoverDownAnimation() {
			float distance = (coverView.getHeight()) * 0.5f;
			ObjectAnimator Y = ObjectAnimator.ofFloat(coverView, "translationY",
					new float[] { distance, 0, 0 }).setDuration(1000);
			return Y;
		}

		/**
		 * 盖子从底部回到原位的动画
		 * 
		 * @return
		 */
		public ObjectAnimator createCoverRiseAnimation() {
			float distance = (coverView.getHeight()) * 0.95f;
			ObjectAnimator Y = ObjectAnimator.ofFloat(coverView, "translationY",
					new float[] { distance, 0, 0 }).setDuration(1000);
			return Y;
		}

		/**
		 * 盖子移动到底部的动画
		 * 
		 * @return
		 */
		public ObjectAnimator createCoverDropAnimation() {
			float distance = (coverView.getHeight()) * 0.95f;
			ObjectAnimator Y = ObjectAnimator.ofFloat(coverView, "translationY",
					new float[] { 0, distance, distance }).setDuration(1000);
			return Y;
		}

		/**
		 * Two 1000 ms steps run one after the other: the cover moves from half its height back to
		 * 0, then down to 0.95 of its height. Its end switches to SCROLL, adds the tail, notifies,
		 * and posts the centre item's type 1 bind to the main looper so it runs after this
		 * callback returns.
		 */
		public AnimatorSet createCoverOpenAnimation() {
			LogUtil.debug("盖子从一半移动到底部");
			setTeShuFuTipStatus(false);
			// 先回到原位，再向下移动到底部
			final AnimatorSet set = new AnimatorSet();
			float distance1 = (coverView.getHeight()) * 0.95f;
			float distance0 = (coverView.getHeight()) * 0.5f;
			set.playSequentially(ObjectAnimator.ofFloat(coverView, "translationY",
					new float[] { distance0, 0, 0 }).setDuration(1000),
					ObjectAnimator.ofFloat(coverView, "translationY",
							new float[] { 0, distance1, distance1 }).setDuration(1000));
			set.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					setStatus(Status.SCROLL);
					LogUtil.debug("[status] changed to init_full.");

					ensureTailView();

					notifyItemSelected();
					notifyItemChanged(getCurrentPostion());
					listener.onStateChanged(true);
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							adapter.bindItem(getCurrentPostion(), getCurrentCentre(), bottomView, 1, true);
						}
					});
				}
			});
			return set;
		}

		public ObjectAnimator createLightDropAnimation() {
			float distance = (coverView.getHeight()) * 0.95f;
			ObjectAnimator Y = ObjectAnimator.ofFloat(lightOpenView, "translationY",
					new float[] { 0, distance, distance }).setDuration(1000);
			return Y;
		}

		public ObjectAnimator createLightHalfAnimation() {
			float distance = coverView.getHeight() * 0.5f;
			return ObjectAnimator.ofFloat(lightOpenView, "translationY",
					new float[] { 0, distance, distance }).setDuration(1000);
		}

		/**
		 * 光效灵符的进场动画
		 * 
		 * @return
		 */
		public AnimatorSet createStartAnimation(Animator.AnimatorListener animListener) {
			// With items, the cover and light drop 0.95 of the cover height, otherwise only half;
			// all four animators run together for 1000 ms while the light tilts to -60 degrees and
			// flashes. Dots are hidden at the start and shown again by setScrollStatus.
			lockTouch();
			LogUtil.debug("[anim] [1] set start.");
			final int count = adapter.getCount();
			// open_cover_slide
			Animator animator1;
			Animator animator4;
			if (count != 0) {
				animator1 = createCoverDropAnimation();
				animator4 = createLightDropAnimation();
			} else {
				animator1 = createCoverLiftAnimation();
				animator4 = createLightHalfAnimation();
			}
			animator1.setDuration(1000);
			// open_light_roll
			Animator animator2 = ObjectAnimator.ofFloat(lightOpenView, "rotationX",
					new float[] { 0, -60, -60 }).setDuration(1000);

			// open_light_alpha
			Animator animator3 = ObjectAnimator.ofFloat(lightOpenView, "alpha",
					new float[] { 0.2f, 1, 0 }).setDuration(1000);

			final AnimatorSet firstSet = new AnimatorSet();
			firstSet.playTogether(animator1, animator2, animator3, animator4);
			firstSet.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationStart(Animator animation) {
					super.onAnimationStart(animation);
					setDotsHidden(true);
				}

				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					if (count != 0) {
						LogUtil.debug("[status] changed to init_full.");
						// INIT_FULL is replaced by SCROLL at once, so no code observes it from
						// this path.
						setStatus(Status.INIT_FULL);
						setStatus(Status.SCROLL);
						setScrollStatus(animListener);
						setTeShuFuTipStatus(false);
					} else {
						LogUtil.debug("[anim] [1] set end.");
						LogUtil.debug("[status] changed to init_half.");
						setStatus(Status.INIT_HALF);
						notifyItemChanged(-1);
						listener.onStateChanged(false);
						setTeShuFuTipStatus(true);
						unlockTouch();
					}
					// Any positive adapter count hides the special tip again after the branch
					// above.
					if (adapter != null && adapter.getCount() > 0) {
						setTeShuFuTipStatus(false);
					}
				}

			});

			return firstSet;
		}

		/**
		 * 光效灵符的预览动画
		 * 
		 * @return
		 */
		public void enterPreview() {
			// Shows previewView over the centre item, hides the item, and grows previewView to
			// fill the layout while moving its centre to the layout's centre. With width 1080,
			// height 1800, itemWidth 688, itemHeight 1068 and itemTop 295, the scales are 1080 /
			// 653.6 ≈ 1.65 and 1800 / 1014.6 ≈ 1.77, and diffY is (1800 − 1068) / 2 − 295 = 71.
			previewActive = true;
			adapter.bindItem(getCurrentPostion(), previewView, bottomView, 0, true);
			setStatus(Status.PREVIEW);
			ViewHelper.setAlpha(previewView, 1);
			ViewHelper.setAlpha(getCurrentCentre(), 0);
			adapter.bindItem(getCurrentPostion(), previewView, bottomView, 0, true);
			float y = itemTop - (getHeight() - itemHeight) / 2f;
			float diffY = -y;
			float scaleX = getWidth() / (itemWidth * 0.95f);
			float scaleY = getHeight() / (itemHeight * 0.95f);
			Animator a1 = ObjectAnimator.ofFloat(previewView, "translationY",
					new float[] { 0, diffY, diffY }).setDuration(250);
			Animator a2 = ObjectAnimator.ofFloat(previewView, "scaleX",
					new float[] { 1, scaleX, scaleX }).setDuration(250);
			Animator a3 = ObjectAnimator.ofFloat(previewView, "scaleY",
					new float[] { 1, scaleY, scaleY }).setDuration(250);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(a1, a2, a3);
			set.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					// Expects footerView to be a ViewGroup whose child at index 1 is a FrameLayout
					// with at least two children; any other footer structure makes these casts or
					// lookups fail.
					View askBtn = ((FrameLayout) ((ViewGroup) footerView)
							.getChildAt(1)).getChildAt(0);
					View invokeBtn = ((FrameLayout) ((ViewGroup) footerView)
							.getChildAt(1)).getChildAt(1);
					askBtn.setClickable(false);
					invokeBtn.setClickable(false);
					setChildrenClickable((ViewGroup) actionView, true);
					ViewHelper.setAlpha(dimView, 1);
					ViewHelper.setAlpha(actionView, 1);
				}

			});
			set.start();
		}

		/**
		 * 光效灵符的退出预览动画
		 * 
		 */
		public void exitPreview() {
			// Status returns to SCROLL and the dim and action overlays vanish at once; the centre
			// item shows again only when the 250 ms shrink ends. Scale and offset are recomputed
			// from the current size, so they match enterPreview only if the layout size has not
			// changed since.
			setStatus(Status.SCROLL);
			ViewHelper.setAlpha(actionView, 0);
			ViewHelper.setAlpha(dimView, 0);
			float y = itemTop - (getHeight() - itemHeight) / 2f;
			float diffY = -y;
			float scaleX = getWidth() / (itemWidth * 0.95f);
			float scaleY = getHeight() / (itemHeight * 0.95f);
			Animator a1 = ObjectAnimator.ofFloat(previewView, "translationY",
					new float[] { diffY, 0, 0 }).setDuration(250);
			Animator a2 = ObjectAnimator.ofFloat(previewView, "scaleX",
					new float[] { scaleX, 1, 1 }).setDuration(250);
			Animator a3 = ObjectAnimator.ofFloat(previewView, "scaleY",
					new float[] { scaleY, 1, 1 }).setDuration(250);

			AnimatorSet set = new AnimatorSet();
			set.playTogether(a1, a2, a3);
			set.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationEnd(Animator animation) {
					super.onAnimationEnd(animation);
					View askBtn = ((FrameLayout) ((ViewGroup) footerView)
							.getChildAt(1)).getChildAt(0);
					View invokeBtn = ((FrameLayout) ((ViewGroup) footerView)
							.getChildAt(1)).getChildAt(1);
					askBtn.setClickable(true);
					invokeBtn.setClickable(true);
					setChildrenClickable((ViewGroup) actionView, false);
					ViewHelper.setAlpha(getCurrentCentre(), 1);
					ViewHelper.setAlpha(previewView, 0);
					previewActive = false;
				}
			});
			set.start();
		}

		/**
		 * 设置新的当前centerview的动画
		 * 
		 * @return
		 */
		public AnimatorSet createScrollAnimation(final int index) {
			// Nothing is built in INIT_HALF or when index is not below the child count. Otherwise
			// the current item pulses, the view scrolls, and the target item pulses back in
			// sequence; set.setDuration(1000) applies to each child, so each of the three steps
			// takes 1000 ms. The scroll target is absolute: index 2 with itemWidth 688 and
			// itemSpacing 48 is 736 × 1.1 × 2 = 1619.
			AnimatorSet set = null;
			if (status == Status.INIT_HALF
					|| !(index < itemContainer.getChildCount())) {
				// 只有不在半开状态且索引有效时方可切换
			} else {
				ValueAnimator xva = ValueAnimator.ofInt(1, 10000);
				xva.setDuration(700);
				xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					int mTarget = 0;
					IntEvaluator evaluator = new IntEvaluator();

					private int computeTarget() {
						// The target is fixed on the first frame as index steps from the start.
						// Each step is 1.1 times one item plus one spacing. A target that
						// works out to exactly 0 is recomputed every frame.
						if (mTarget == 0) {
							int offset = (int) ((itemWidth + itemSpacing) * 1.1f * index);
							mTarget = offset;
						}
						return mTarget;
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						// Each frame interpolates from the current scrollX, not the starting one,
						// toward the target, so each frame covers a share of the remaining
						// distance and the motion slows near the end; at the last frame value is 1
						// and scrollX equals the target.
						float value = (float) (Integer) animation.getAnimatedValue() / 10000;
						int ofvalue = scrollView.getScrollX();
						scrollView.scrollTo(evaluator.evaluate(value, ofvalue, computeTarget()), 0);
					}
				});
				xva.addListener(new AnimationEndListener2() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						lockTouch();
						setDotsHidden(true);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						// The centre index changes only here, so during the scroll
						// getCurrentCentre still returns the old item.
						setCurrentPostion(index);
						notifyItemChanged(index);
						unlockTouch();
						adapter.bindItem(index, itemContainer.getChildAt(index),
								bottomView, 0, true);
						setDotsHidden(false);
						setCurrentDotPosition(index);

						listener.onScrollEnd();
					}
				});
				Animator anim_in = createPulseAnimation(getCurrentCentre());
				Animator anim_out = createPulseBackAnimation(itemContainer.getChildAt(index));
				set = new AnimatorSet();
				set.playSequentially(anim_in, xva, anim_out);
				set.setDuration(1000);
			}
			return set;
		}

		/**
		 * 灵符放大到1.1倍的动画
		 * 
		 * @param view
		 * @return
		 */
		public AnimatorSet createPulseAnimation(View view) {
			// Scales a view from 1 to 1.1 on both axes in 250 ms and leaves it there;
			// createPulseBackAnimation undoes it. Inside a parent set whose duration is set, that
			// duration replaces the 250 ms.
			Animator anim1, anim2;
			AnimatorSet pulseSet = new AnimatorSet();

			anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1, 1.1f, 1.1f }).setDuration(250);
			anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1, 1.1f, 1.1f }).setDuration(250);
			pulseSet.setDuration(250);
			pulseSet.playTogether(anim1, anim2);
			return pulseSet;
		}

		/**
		 * 灵符从1.1倍缩放还原的动画
		 * 
		 * @param view
		 * @return
		 */
		public AnimatorSet createPulseBackAnimation(View view) {
			Animator anim1, anim2;
			AnimatorSet pulseBackSet = new AnimatorSet();

			anim1 = ObjectAnimator.ofFloat(view, "scaleX", new float[] { 1.1f, 1, 1 }).setDuration(250);
			anim2 = ObjectAnimator.ofFloat(view, "scaleY", new float[] { 1.1f, 1, 1 }).setDuration(250);
			pulseBackSet.setDuration(250);
			pulseBackSet.playTogether(anim1, anim2);
			return pulseBackSet;
		}

		/**
		 * 按滑动方向切换到相邻灵符的动画
		 * 
		 * @param view
		 *            当前中央灵符
		 * @param direction
		 *            水平拖拽距离，正数表示向右
		 * @return 半开状态下返回null
		 */
		public AnimatorSet createScrollToNextAnimation(View view, final int direction) {
			// Builds one parallel step from direction's sign: pulse the current item unless it is
			// the last, scroll one step unless the move would pass the first or last child, and
			// pulse back the item that becomes centre. With items 0 to 2 and the tail at 3,
			// current 1 with direction −120 pulses item 1, moves scrollX 809 pixels forward and
			// pulses back item 2; current 2 with direction −120 skips the neighbour pulse, ends at
			// 3 and reports onReachEnd.
			boolean atEdge = false;
			AnimatorSet set;
			if (status == Status.INIT_HALF) {
				set = null;
			} else {
				final int last = itemContainer.getChildCount() - 1;
				int current = getCurrentPostion();
				LogUtil.debug("[scroll to next] current= " + current + ", last= " + last);
				set = new AnimatorSet();
				List<Animator> list = new ArrayList<Animator>();
				if (current != last) {
					list.add(createPulseAnimation(view));
				}
				// 第一项不能再向右、最后一项不能再向左滚动
				if ((current != 0 || direction <= 0) && (current != last || direction >= 0)) {
					list.add(createScrollStepAnimation(direction));
				}
				boolean pulseNeighbour;
				// The neighbour pulse is skipped exactly when current is at or just before the
				// last index and direction is 0 or negative, that is when the move lands on or
				// stays at the tail.
				if (current + 1 >= last && (current != last || direction <= 0)
						&& (current + 1 != last || direction <= 0)) {
					pulseNeighbour = false;
				} else {
					pulseNeighbour = true;
				}
				if (current == 0 && direction > 0 || current == last && direction < 0) {
					atEdge = true;
				}
				if (pulseNeighbour) {
					// At an edge the current item is pulsed back in place; otherwise a positive
					// direction picks current − 1 and any other picks current + 1.
					int target = atEdge ? current : (direction > 0 ? -1 : 1) + current;
					list.add(createPulseBackAnimation(itemContainer.getChildAt(target)));
				}
				set.playTogether(list);
				final boolean neighbourPulsed = pulseNeighbour;
				set.addListener(new AnimationEndListener2() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						lockTouch();
						setDotsHidden(false);
						// The highlighted dot is worked out from the position before the step;
						// out-of-range values such as -1 at the first item are ignored by
						// setCurrentDotPosition.
						setCurrentDotPosition(direction > 0 ? getCurrentPostion() - 1
								: getCurrentPostion() + 1);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						super.onAnimationEnd(animation);
						// -1 is passed when the step ended on or toward the tail.
						notifyItemChanged(neighbourPulsed ? getCurrentPostion() : -1);
						unlockTouch();
						if (!neighbourPulsed && getCurrentPostion() == last) {
							listener.onReachEnd();
						} else {
							listener.onScrolled();
						}
					}
				});
			}
			return set;
		}

		/**
		 * 将容器滚动一个灵符宽度的动画，结束后更新当前位置
		 * 
		 * @param direction
		 *            非负数向左滚动，负数向右滚动
		 * @return
		 */
		public ValueAnimator createScrollStepAnimation(final int direction) {
			// Moves scrollX by one slot step, (itemWidth + itemSpacing) × 1.1, taken relative to
			// scrollX at the first frame: 809 pixels for itemWidth 688 and itemSpacing 48. A
			// direction of 0 or more moves back, a negative one forward.
			ValueAnimator xva = ValueAnimator.ofInt(1, 10000);
			xva.setDuration(700);
			xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				int mTarget = 0;
				IntEvaluator evaluator = new IntEvaluator();

				private int computeTarget() {
					if (mTarget == 0) {
						int offset = (int) ((itemWidth + itemSpacing) * 1.1f);
						int sx = scrollView.getScrollX();
						mTarget = (direction >= 0 ? -offset : offset) + sx;
					}
					return mTarget;
				}

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) (Integer) animation.getAnimatedValue() / 10000;
					int ofvalue = scrollView.getScrollX();
					scrollView.scrollTo(evaluator.evaluate(value, ofvalue, computeTarget()), 0);
				}
			});
			xva.addListener(new AnimationEndListener2() {
				@Override
				public void onAnimationEnd(Animator animation) {
					int current = getCurrentPostion();
					// The index moves by one in the scroll's direction, and stays put when that
					// would leave the child range; the new centre is rebound enabled unless it is
					// the tail.
					int next = (direction < 0 ? 1 : -1) + current;
					if (next < itemContainer.getChildCount() && next >= 0) {
						setCurrentPostion(next);
					}
					if (getCurrentPostion() != itemContainer.getChildCount() - 1) {
						adapter.bindItem(getCurrentPostion(),
								itemContainer.getChildAt(getCurrentPostion()), bottomView, 0, true);
					}
				}
			});
			return xva;
		}

		/**
		 * 滚动到最后一项的动画
		 * 
		 * @return 半开状态下返回null
		 */
		public AnimatorSet createScrollToLastAnimation() {
			// Null in INIT_HALF. Otherwise a pulse then a scroll whose target is scrollX at the
			// first frame plus (itemWidth + itemSpacing) × 1.1 × last; set.setDuration(1000) gives
			// each of the two steps 1000 ms. The end makes the tail current, highlights its dot
			// and reports onReachEnd.
			AnimatorSet set = null;
			if (status != Status.INIT_HALF) {
				final int last = itemContainer.getChildCount() - 1;
				ValueAnimator xva = ValueAnimator.ofInt(1, 10000);
				xva.setDuration(700);
				xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					int mTarget = 0;
					IntEvaluator evaluator = new IntEvaluator();

					private int computeTarget() {
						if (mTarget == 0) {
							mTarget = (int) ((itemWidth + itemSpacing) * 1.1f * last)
									+ scrollView.getScrollX();
						}
						return mTarget;
					}

					@Override
					public void onAnimationUpdate(ValueAnimator animation) {
						float value = (float) (Integer) animation.getAnimatedValue() / 10000;
						int ofvalue = scrollView.getScrollX();
						scrollView.scrollTo(evaluator.evaluate(value, ofvalue, computeTarget()), 0);
					}
				});
				xva.addListener(new AnimationEndListener2() {
					@Override
					public void onAnimationStart(Animator animation) {
						super.onAnimationStart(animation);
						lockTouch();
						setDotsHidden(true);
					}

					@Override
					public void onAnimationEnd(Animator animation) {
						setCurrentPostion(last);
						setDotsHidden(false);
						setCurrentDotPosition(last);
						notifyItemChanged(-1);
						unlockTouch();
						listener.onReachEnd();
					}
				});
				set = new AnimatorSet();
				set.playSequentially(createPulseAnimation(getCurrentCentre()), xva);
				set.setDuration(1000);
			}
			return set;
		}

		/**
		 * 返回动画：滚回第一项，收拢各灵符并移动盖子
		 * 
		 * @return
		 */
		public AnimatorSet createReturnAnimation() {
			// Outside INIT_FULL and SCROLL it only moves the cover from half its height back to 0.
			// Otherwise it scrolls to 0 with the current item pulsed, removes the tail either at
			// once when current is 0 or when item 0's pulse-back ends, slides every item after
			// index 0 back to edgeGap in 250 ms, and moves the cover from 0.95 of its height back
			// to 0; all of these run together.
			int current = getCurrentPostion();
			final int last = itemContainer.getChildCount() - 1;
			AnimatorSet set = new AnimatorSet();
			List<Animator> list = new ArrayList<Animator>();
			if (status == Status.INIT_FULL || status == Status.SCROLL) {
				if (current != 0) {
					if (current != last) {
						list.add(createPulseAnimation(getCurrentCentre()));
					}
					ValueAnimator xva = ValueAnimator.ofInt(1, 10000);
					xva.setDuration(700);
					xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						IntEvaluator evaluator = new IntEvaluator();

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) (Integer) animation.getAnimatedValue() / 10000;
							scrollView.scrollTo(evaluator.evaluate(value, scrollView.getScrollX(), 0), 0);
						}
					});
					xva.addListener(new AnimationEndListener2() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							setCurrentPostion(0);
						}
					});
					list.add(xva);
					Animator firstBack = createPulseBackAnimation(itemContainer.getChildAt(0));
					firstBack.addListener(new AnimationEndListener2() {
						@Override
						public void onAnimationEnd(Animator animation) {
							super.onAnimationEnd(animation);
							itemContainer.removeViewAt(last);
						}
					});
					list.add(firstBack);
				} else {
					itemContainer.removeViewAt(last);
				}
				setDotsHidden(true);
				// count is read after the tail may already be gone: when current is 0 it was
				// removed above; otherwise it is still a child here and slides too before its
				// delayed removal.
				final int count = itemContainer.getChildCount();
				for (int i = 1; i < count; i++) {
					final View item = itemContainer.getChildAt(i);
					final int from = ((FrameLayout.LayoutParams) item.getLayoutParams()).leftMargin;
					final int to = edgeGap;
					ValueAnimator slide = ValueAnimator.ofInt(1, 10000);
					final int index = i;
					slide.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
						IntEvaluator evaluator = new IntEvaluator();

						@Override
						public void onAnimationUpdate(ValueAnimator animation) {
							float value = (float) (Integer) animation.getAnimatedValue() / 10000;
							LayoutParams params = (LayoutParams) item.getLayoutParams();
							params.leftMargin = evaluator.evaluate(value, from, to);
							// 最后一项保留右边距
							params.rightMargin = index == count - 1 ? edgeGap : 0;
							item.requestLayout();
							invalidate();
						}
					});
					slide.setDuration(250);
					list.add(slide);
					list.add(createPulseBackAnimation(item));
				}
			}
			// The cover choice uses the status at build time, which this method does not change.
			list.add(status == Status.INIT_FULL || status == Status.SCROLL ? createCoverRiseAnimation()
					: createCoverDownAnimation());
			setTeShuFuTipStatus(false);
			set.playTogether(list);
			return set;
		}

		/**
		 * 将容器中的灵符从当前位置移动到展开后的位置
		 * 
		 * @param view
		 * @param index
		 * @param size
		 * @return
		 */
		public AnimatorSet createItemSlideAnimation(View view, final int index,
				final int size) {
			// Pulses an item, then over 250 ms moves its leftMargin from its current value to its
			// slot, using the computeItemParams formula with the current margin as correction.
			// From edgeGap 195, index 1 with itemWidth 688 and itemSpacing 48 goes to (688 + 48 ×
			// 5) × 1.1 − 19.5 = 1001.
			AnimatorSet set = new AnimatorSet();
			final View item = view;
			AnimatorSet anima1 = createPulseAnimation(item);
			int xx = ((FrameLayout.LayoutParams) item.getLayoutParams()).leftMargin;
			int ot = xx;
			xx = (int) ((itemWidth * index + itemSpacing * (index + 4)) * 1.1f - 0.1f * xx);
			final int x2 = xx;
			ValueAnimator xva = ValueAnimator.ofInt(1, 10000);
			xva.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
				IntEvaluator evaluator = new IntEvaluator();

				@Override
				public void onAnimationUpdate(ValueAnimator animation) {
					float value = (float) (Integer) animation.getAnimatedValue() / 10000;
					LayoutParams params = (LayoutParams) item.getLayoutParams();
					params.leftMargin = evaluator.evaluate(value, ot, x2);
					// 最后一项保留右边距
					params.rightMargin = index == size - 1 ? edgeGap : 0;
					item.requestLayout();
					invalidate();
				}
			});
			xva.setDuration(250);
			set.playSequentially(anima1, xva);
			return set;
		}

		/**
		 * 点火时的爆发动画，创建后立即开始播放
		 * 
		 * @return
		 */
		public AnimatorSet createBurstAnimation() {
			// set.setDuration(5000) gives every member 5000 ms. At the end the centre item is at
			// scale 1.2 and alpha 0, dimView is opaque and spellView is transparent at double
			// size; the failure path in startWildfire resets the centre item, dimView and
			// highlightView.
			spellView.setBackgroundResource(R.drawable.fy_lingfu_spell_jia);

			Animator spellAlpha = ObjectAnimator.ofFloat(spellView, "alpha", new float[] { 0, 1, 0 });
			Animator spellScaleX = ObjectAnimator.ofFloat(spellView, "scaleX", new float[] { 1, 2 });
			Animator spellScaleY = ObjectAnimator.ofFloat(spellView, "scaleY", new float[] { 1, 2 });

			Animator highA_anim1 = ObjectAnimator.ofFloat(highlightView, "alpha", new float[] { 0, 1, 1 });
			Animator highA_anim2 = ObjectAnimator.ofFloat(highlightView, "scaleX", new float[] { 1, 4, 3 });
			Animator highA_anim3 = ObjectAnimator.ofFloat(highlightView, "scaleY", new float[] { 1, 4, 3 });
			Animator highA_anim4 = ObjectAnimator.ofFloat(highlightView, "alpha", new float[] { 1, 0, 0 });
			Animator dimAlpha = ObjectAnimator.ofFloat(dimView, "alpha", new float[] { 0, 1, 1 });
			// item动画
			Animator item_anim_x1 = ObjectAnimator.ofFloat(getCurrentCentre(), "scaleX", new float[] { 1, 1.2f });
			Animator item_anim_x2 = ObjectAnimator.ofFloat(getCurrentCentre(), "scaleY", new float[] { 1, 1.2f });
			Animator item_anim_x3 = ObjectAnimator.ofFloat(getCurrentCentre(), "alpha", new float[] { 1, 0 });
			AnimatorSet set = new AnimatorSet();
			set.playTogether(dimAlpha, item_anim_x1, item_anim_x2, item_anim_x3, spellAlpha, spellScaleX, spellScaleY, highA_anim1, highA_anim2, highA_anim3, highA_anim4);
			set.setDuration(5000);
			// This already starts the set. startWildfire only adds a listener afterwards and starts
			// it again.
			set.start();
			return set;
		}
	}

	/**
	 * Every callback is invoked without a null check on listener, so a listener must be set before
	 * playAnimation, startSummon or any touch reaches the notify code.
	 */
	public interface LingFuListener {
		/**
		 * 每次有灵符正式选中后调用此方法
		 * 
		 * @param index
		 */
		void onItemSelected(int index);

		/**
		 * 开光或加持动画开始(true)与结束(false)时调用此方法
		 * 
		 * @param finish
		 */
		void onPreviewChanged(boolean finish);

		/**
		 * 当前灵符位置变化后调用此方法
		 * 
		 * @param index
		 */
		void onPositionChanged(int index);

		/**
		 * 当灵符滑动到最后一个item的时候调用此方法
		 */
		public void onReachEnd();

		/**
		 * 当进入时或者返回前调用此方法
		 * 
		 * @param inOrOut
		 */
		public void onStateChanged(boolean inOrOut);

		/**
		 * 灵符滑动结束且未到最后一项时调用此方法
		 */
		public void onScrolled();

		/**
		 * 滚动到指定灵符结束后调用此方法
		 */
		public void onScrollEnd();

		/**
		 * 当用户点击提示图标时调用此方法
		 */
		public void onHintClicked();

		/**
		 * 开光动画结束后调用此方法
		 */
		public void onIlluminated(int index);

		/**
		 * 当被加持之后调用此方法
		 */
		public void onBlessed(int index);

		/**
		 * 点火动画结束后回调结果
		 */
		public void onFlameResult(boolean is_succeed);

		/**
		 * 返回动画结束后调用此方法
		 */
		public void onCompleted();
	}

	/**
	 * INIT_HALF is the starting state and also the result of an entry with no items; INIT_FULL is
	 * set only for an instant before SCROLL; PREVIEW lasts from enterPreview until exitPreview.
	 */
	public static enum Status {
		INIT_HALF, INIT_FULL, SCROLL, PREVIEW
	}

	/**
	 * initViews calls getHeaderView, getTopView, getFooterView and getActionView, plus getView for
	 * each position and once more for previewView; addTailView calls getTailView later. bindItem
	 * is called whenever the centre changes or an effect stage finishes, with a type value and an
	 * enabled flag.
	 */
	public static abstract class ItemAdapter<T> {

		/**
		 * The default of 0 sends the layout down its empty path: one item for position 0, no dots,
		 * and a half-open cover.
		 */
		public int getCount() {
			return 0;
		}

		/**
		 * 创建灵符项的视图
		 * 
		 * @param root
		 * @return
		 */
		public abstract View getView(int position, View reuse, ViewGroup root);

		/**
		 * 灵符顶部的区域面板
		 * 
		 * @param root
		 * @return
		 */
		public View getHeaderView(ViewGroup root) {
			// initViews adds the returned header directly and setupView reads its height, so a
			// subclass must return a real view.
			return null;
		}

		/**
		 * 绑定灵符项及其标签区域
		 * 
		 * @param position
		 *            当前灵符在容器中的位置
		 * @param item
		 *            灵符项视图
		 */
		public abstract void bindItem(int position, View item, View bottomView,
				int type, boolean enabled);

		/**
		 * 容器末尾追加的视图
		 * 
		 * @return
		 */
		public abstract View getTailView();

		/**
		 * 放置于特殊区域顶部的数据或布局。
		 * 
		 * @param root
		 * @return
		 */
		public abstract View getTopView(ViewGroup root);

		/**
		 * 每个灵符列表的底部区域
		 * 
		 * @return
		 */
		public abstract View getFooterView();

		/**
		 * 获取预览状态的界面
		 * 
		 * @return
		 */
		public abstract View getActionView();
	}
}
