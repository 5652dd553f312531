/*
 * Places popup views over an Activity's content by adding a full-screen FrameLayout with
 * addContentView. Each PopupItem's view is wrapped in its own FrameLayout, starts invisible, and
 * is found later by view id; the view's tag leads back to its item. show, hide and remove are
 * posted to the overlay, so they run on its message queue rather than at once. When a wrapper
 * changes size, its item reapplies left and top margins from the window offsets stored by
 * updatePosition. Touches on the overlay go to every tagged item.
 */
package oms.mmc.util;

import android.app.Activity;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class PopupOverlay {

	private FrameLayout layout;

	private Activity activity;
	
	public PopupOverlay(Activity a) {
		super();
		this.activity = a;
		layout = new FrameLayout(activity);
		layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
		activity.addContentView(layout, layout.getLayoutParams());

		layout.setOnTouchListener(new View.OnTouchListener() {
			public boolean onTouch(View v, MotionEvent event) {
				FrameLayout item  = (FrameLayout) v;
				for (int i = 0; i < item.getChildCount(); i++) {
					// Each child is a wrapper frame whose first child is the item's view. Only
					// views carrying a PopupItem tag receive the event.
					View temp = ((ViewGroup) item.getChildAt(i)).getChildAt(0);
					if (temp.getTag() != null) {
						((PopupItem) temp.getTag()).onTouchEvent((FrameLayout) v, event);
					}
				}
				// Returning false leaves the touch unconsumed by the overlay.
				return false;
			}
		});
	}

	public void removeLayout() {
		ViewGroup vg = (ViewGroup) layout.getParent();
		vg.removeView(layout);
	}

	/**
	 * Expects id to belong to a view added with addPopup. onLayoutAttached runs before the wrapper
	 * becomes visible.
	 */
	public void showPopup(final int id) {
		layout.post(new Runnable() {
			public void run() {
				View temp = layout.findViewById(id);
				PopupItem item = (PopupItem) temp.getTag();
				item.onLayoutAttached(layout);
				((View)item.getView().getParent()).setVisibility(View.VISIBLE);
			}

		});
	}

	public void addPopup(final PopupItem item) {
		FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
		frameParams.gravity = Gravity.LEFT | Gravity.TOP;
		// The wrapper reapplies margins after each size change, posted so the new size is in place
		// when adjustMargins runs.
		FrameLayout frame = new FrameLayout(activity) {
			@Override
			protected void onSizeChanged(int w, int h, int oldw, int oldh) {
				super.onSizeChanged(w, h, oldw, oldh);
				post(new Runnable() {
					public void run() {
						item.adjustMargins(layout);
					}
				});
			}
		};
		// The item's width and height, WRAP_CONTENT by default, size the view inside its wrapper.
		FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(item.getWidth(), item.getHeight());
		frame.addView(item.getView(), layoutParams);
		layout.addView(frame, frameParams);
		frame.setVisibility(View.INVISIBLE);
		// Tagging the view with its item lets lookups by id and touch dispatch get back to the
		// PopupItem.
		item.getView().setTag(item);
	}

	/** 与 showPopup 相对: 把弹出项的外框设为不可见 */
	public void hidePopup(final int id) {
		layout.post(new Runnable() {
			public void run() {
				View temp = layout.findViewById(id);
				if (temp != null) {
					((View) temp.getParent()).setVisibility(View.INVISIBLE);
				}
			}
		});
	}

	public void removePopup(final int id) {
		layout.post(new Runnable() {
			public void run() {
				View temp = layout.findViewById(id);
				if (temp != null) {
					PopupItem item = (PopupItem) temp.getTag();
					// Removes the wrapper, not just the view, so the overlay's children stay
					// wrappers only.
					layout.removeView((ViewGroup) item.getView().getParent());
				}
			}
		});
	}
	
	/** Popup项 */
	public static class PopupItem {
		/**
		 * Direction values tested in getLocationOffset and updatePosition: the side of the anchor
		 * point on which the popup sits.
		 */
		public static int ALIGN_TOP = 180;
		public static int ALIGN_BOTTOM = 0;
		public static int ALIGN_LEFT = 90;
		public static int ALIGN_RIGHT = -90;

		/**
		 * The popup's own view, returned by getView. The anchor is the View passed to
		 * updatePosition.
		 */
		private View anchorView;

		/** y边框位移大小 */
		private int offsetY;
		/** x边框位移大小 */
		private int offsetX;

		private int width = -2;// LayoutParams.WRAP_CONTENT
		private int height = -2;// LayoutParams.WRAP_CONTENT

		private int direction;

		public View getView() {
			return anchorView;
		}

		public void setOffsetX(int x) {
			offsetX = x;
		}

		/**
		 * Positions the popup around the anchor's reference point. For example, ALIGN_TOP with a
		 * point at (300, 500) and a 200x80 popup gives x=200, y=420, centred above it. ALIGN_LEFT
		 * places it left of the point, centred vertically.
		 */
		public void updatePosition(View anchor, FrameLayout layout) {
			int[] componentOffset = getLocationOffset(anchor);
			int x = 0;
			int y = 0;
			int w = anchorView.getWidth();
			int h = anchorView.getHeight();
			if (getDirection() == ALIGN_LEFT) {
				x = componentOffset[0] - w;
				y = componentOffset[1] - h / 2;
			} else if (getDirection() == ALIGN_TOP) {
				x = componentOffset[0] - w / 2;
				y = componentOffset[1] - h;
			} else if (getDirection() == ALIGN_RIGHT) {
				x = componentOffset[0];
				y = componentOffset[1] - h / 2;
			} else if (getDirection() == ALIGN_BOTTOM) {
				x = componentOffset[0] - w / 2;
				y = componentOffset[1];
			}
			
			//当按钮时wrap_content的时候。检测是否有溢出屏幕的。
			if(-2 == getWidth()){
				anchorView.measure(0,0);
				int curLeft = x;
				int excessWidth = (curLeft + anchorView.getMeasuredWidth() - layout.getWidth());
				System.out.println("excessWidth=" + excessWidth);
				if(excessWidth > 0){
					x -= excessWidth;
				}				
			}			
			
			// Stores window coordinates only; adjustMargins applies them to the wrapper.
			setOffsetX(x);
			setOffsetY(y);
		}

		/**
		 * 按位移调整视图在布局中的边距
		 * @param layout
		 */
		public void adjustMargins(FrameLayout layout) {
			// Offsets are window coordinates, so subtracting the overlay's own window position
			// turns them into margins inside the overlay.
			int[] locations = new int[2];
			layout.getLocationInWindow(locations);
			FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) ((View) getView().getParent()).getLayoutParams();
			params.topMargin = getOffsetY() - locations[1];
			params.leftMargin = getOffsetX() - locations[0];
			layout.updateViewLayout((View) getView().getParent(), params);
		}

		/**
		 * Hook called by showPopup before the wrapper is made visible; empty by default.
		 */
		public void onLayoutAttached(FrameLayout layout) {
		}

		/**
		 * Hook that receives each touch on the overlay; empty by default.
		 */
		public void onTouchEvent(FrameLayout view, MotionEvent event) {
			
		}

		/**
		 * 返回视图在窗体中的x,y坐标
		 * @param v
		 * @return
		 */
		protected int[] getLocationOffset(View v) {
			// Returns the window coordinates of the middle of the anchor's side named by
			// direction; for example, ALIGN_BOTTOM gives bottom-centre. An unknown direction
			// leaves the top-left corner, and a null view gives (0, 0).
			int[] to = new int[2];
			if (v != null) {
				v.getLocationInWindow(to);
				if (direction == ALIGN_LEFT) {
					to[0] = to[0];
					to[1] = to[1] + v.getHeight() / 2;
				} else if (direction == ALIGN_TOP) {
					to[0] = to[0] + v.getWidth() / 2;
					to[1] = to[1];
				} else if (direction == ALIGN_RIGHT) {
					to[0] = to[0] + v.getWidth();
					to[1] = to[1] + v.getHeight() / 2;
				} else if (direction == ALIGN_BOTTOM) {
					to[0] = to[0] + v.getWidth() / 2;
					to[1] = to[1] + v.getHeight();
				}
			}
			return to;
		}

		public int getWidth() {
			return width;
		}

		/**
		 * 设置y位移
		 */
		public void setOffsetY(int y) {
			offsetY = y;
		}

		/**
		 * 设置view
		 */
		public void setView(View v) {
			this.anchorView = v;
		}

		public int getHeight() {
			return height;
		}

		public void setDirection(int d) {
			this.direction = d;
		}

		public int getOffsetX() {
			return offsetX;
		}

		public int getOffsetY() {
			return offsetY;
		}

		public int getDirection() {
			return direction;
		}
		
		
	}

}
