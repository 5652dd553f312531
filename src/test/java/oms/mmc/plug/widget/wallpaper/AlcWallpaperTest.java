/*
 * Checks that AlcWallpaper's engine draws its background only when it becomes visible, and that
 * the image stretches over the whole surface. Robolectric's surface gives no canvas, so the test
 * puts BitmapHolder into the engine's private mSurfaceHolder field by reflection. BitmapHolder
 * hands out canvases over its own 400x700 bitmap and counts each posted frame. NATIVE graphics
 * mode makes drawing produce real pixels, so corner and centre pixels can be compared with the
 * decoded background image.
 */
package oms.mmc.plug.widget.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.service.wallpaper.WallpaperService;

import com.android.internal.view.BaseSurfaceHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.lang.reflect.Field;

import oms.mmc.plug.widget.modul.R;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AlcWallpaperTest {

    /** 画到一张比背景图大的 Bitmap 上的 SurfaceHolder（Robolectric 的 Surface 不给 Canvas） */
    static class BitmapHolder extends BaseSurfaceHolder {
        /**
         * A new bitmap starts with every pixel 0, so a 0 pixel later shows nothing was drawn
         * there.
         */
        final Bitmap bitmap = Bitmap.createBitmap(400, 700, Bitmap.Config.ARGB_8888);
        /**
         * Counts frames drawn, because each frame ends with one unlockCanvasAndPost call.
         */
        int posted;

        @Override public void onUpdateSurface() { }
        @Override public void onRelayoutContainer() { }
        @Override public boolean onAllowLockCanvas() { return true; }
        @Override public boolean isCreating() { return false; }
        @Override public void setKeepScreenOn(boolean screenOn) { }
        @Override public Canvas lockCanvas() { return new Canvas(bitmap); }
        @Override public void unlockCanvasAndPost(Canvas canvas) { posted++; }
        /**
         * The frame size comes from the bitmap, so the engine scales its drawing to 400x700.
         */
        @Override public Rect getSurfaceFrame() { return new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()); }
    }

    @Test
    public void drawsTheBackgroundOverTheWholeSurfaceWhenVisible() throws Exception {
        AlcWallpaper service = Robolectric.buildService(AlcWallpaper.class).create().get();
        WallpaperService.Engine engine = service.onCreateEngine();
        BitmapHolder holder = new BitmapHolder();
        // Must be set before any visibility change, or the engine would draw through its own
        // holder.
        Field field = WallpaperService.Engine.class.getDeclaredField("mSurfaceHolder");
        field.setAccessible(true);
        field.set(engine, holder);

        engine.onVisibilityChanged(false);
        assertEquals(0, holder.posted);
        // Hiding the wallpaper posts no frame and leaves the centre pixel untouched.
        assertEquals(0, holder.bitmap.getPixel(200, 350));

        engine.onVisibilityChanged(true);
        assertEquals(1, holder.posted);
        Bitmap bg = BitmapFactory.decodeResource(service.getResources(), R.drawable.alc_wdt_main_bg);
        // Uses last indices, so the checks match the background's first, middle and last pixels
        // with those of the surface; for example, the surface centre is (199, 349).
        int w = holder.bitmap.getWidth() - 1, h = holder.bitmap.getHeight() - 1;
        int bw = bg.getWidth() - 1, bh = bg.getHeight() - 1;
        assertEquals(bg.getPixel(0, 0), holder.bitmap.getPixel(0, 0));
        assertEquals(bg.getPixel(bw / 2, bh / 2), holder.bitmap.getPixel(w / 2, h / 2));
        assertEquals(bg.getPixel(bw, bh), holder.bitmap.getPixel(w, h));
    }
}
