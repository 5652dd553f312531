/*
 * A static live wallpaper. Each engine draws one bundled background bitmap, stretched to fill the
 * surface, every time the wallpaper becomes visible. Nothing is drawn when it turns invisible, and
 * the other lifecycle callbacks simply defer to the base class. Each draw decodes the bitmap again
 * and keeps no cached copy.
 */
package oms.mmc.plug.widget.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;
import android.view.SurfaceHolder;

import oms.mmc.plug.widget.modul.R;

/**
 * 动态背景
 * 
 * 
 */
public class AlcWallpaper extends WallpaperService {

	@Override
	public Engine onCreateEngine() {
		return new DrawEngine();
	}

	class DrawEngine extends Engine {

		private final Paint	paint	= new Paint();

		/**
		 * Constructor
		 */
		DrawEngine() {
			final Paint paint = this.paint;
			paint.setAntiAlias(true);
			paint.setStrokeWidth(2.0f);
			paint.setStrokeCap(Paint.Cap.ROUND);
			paint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public void onCreate(SurfaceHolder surfaceHolder) {
			super.onCreate(surfaceHolder);
		}

		@Override
		public void onDestroy() {
			super.onDestroy();
		}

		@Override
		public void onSurfaceChanged(SurfaceHolder holder, int format, int width, int height) {
			super.onSurfaceChanged(holder, format, width, height);
		}

		@Override
		public void onSurfaceDestroyed(SurfaceHolder holder) {
			super.onSurfaceDestroyed(holder);
		}

		@Override
		public void onVisibilityChanged(boolean visible) {
			// Drawing happens only on the transition to visible, before the base class is
			// notified; there is no timer or animation loop.
			if (visible) {
				drawBackground();
			}
			super.onVisibilityChanged(visible);
		}

		private void drawBackground() {
			final SurfaceHolder holder = getSurfaceHolder();
			Canvas c = null;
			try {
				// lockCanvas can return null when the surface is not ready, and in that case the
				// frame is skipped rather than drawn.
				c = holder.lockCanvas();
				if (c != null) {
					c.save();
					Rect frame = holder.getSurfaceFrame();
					Bitmap bitmap = BitmapFactory.decodeResource(AlcWallpaper.this.getResources(), R.drawable.alc_wdt_main_bg);
					// A null source rectangle means the whole bitmap is scaled into the surface
					// frame, so its aspect ratio follows the screen.
					c.drawBitmap(bitmap, null, frame, paint);

					c.restore();
				}
			} finally {
				// The canvas is posted only if it was actually locked, and the finally block still
				// posts it if drawing throws.
				if (c != null) {
					holder.unlockCanvasAndPost(c);
				}
			}
		}

	}

}
