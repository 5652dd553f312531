/*
 * Live wallpaper that paints a solid dark background and, when one has been chosen, the stored
 * talisman centred on the screen. loadWallpaperFu rebuilds a LingFu from three WpSettings values.
 * The engine redraws on every surface change and whenever it becomes visible, and it reads those
 * settings again on each draw, so a new choice shows at the next redraw.
 */
package oms.mmc.fu.core.ui;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.util.DataUtils;
import oms.mmc.fu.core.util.WpSettings;

/**
 * 灵符动态壁纸：显示在灵符预览中“设为桌面”的那道符
 */
public class FuWallpaperService extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new FuEngine();
	}

	/** 读取设为桌面的灵符，未设置时为null */
	public static LingFu loadWallpaperFu(android.content.Context context) {
		int flag = WpSettings.getWpFlag(context);
		// A flag of 0 means no talisman was set, and the pid and index are then not read.
		if (flag == 0) {
			return null;
		}
		LingFu fu = new LingFu();
		fu.setFlags(flag);
		fu.setFuId(WpSettings.getWpPid(context));
		fu.fiveFuIndex = WpSettings.getWpIndex(context);
		return fu;
	}

	class FuEngine extends Engine {
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		@Override
		public void onVisibilityChanged(boolean visible) {
			if (visible) {
				draw();
			}
			super.onVisibilityChanged(visible);
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
			draw();
		}

		private void draw() {
			SurfaceHolder holder = getSurfaceHolder();
			Canvas c = holder.lockCanvas();
			// lockCanvas can return null when the surface is not ready; nothing is drawn then.
			if (c == null) {
				return;
			}
			try {
				Rect frame = holder.getSurfaceFrame();
				c.drawColor(0xff3e1208);
				LingFu fu = loadWallpaperFu(FuWallpaperService.this);
				Bitmap bitmap = fu == null ? null : DataUtils.loadLingFuBitmap(FuWallpaperService.this, fu);
				if (bitmap != null) {
					// 按宽度的六成居中绘制
					int w = frame.width() * 3 / 5;
					// Height keeps the bitmap's aspect ratio, and Math.max avoids dividing by
					// zero. Example: a 1080-wide frame gives w = 648, and a 400x800 bitmap then
					// gives h = 648 * 800 / 400 = 1296.
					int h = bitmap.getHeight() * w / Math.max(1, bitmap.getWidth());
					int left = frame.centerX() - w / 2;
					int top = frame.centerY() - h / 2;
					c.drawBitmap(bitmap, null, new Rect(left, top, left + w, top + h), paint);
					bitmap.recycle();
				}
			} finally {
				// Posting in finally releases the canvas lock even if drawing throws.
				holder.unlockCanvasAndPost(c);
			}
		}
	}
}
