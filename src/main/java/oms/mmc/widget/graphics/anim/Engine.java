/*
 * Manager builds one of these per view. addScene attaches a scene and, once the view has a width,
 * createScenes posts a pass that creates each scene and starts the loop. wake posts frame after
 * 1000/fps ms; frame updates every scene and reschedules itself while any scene reported work, and
 * Scene.addAction calls wake again after an idle spell. stop blocks wake, the posted creation pass
 * and postDelayed.
 */
package oms.mmc.widget.graphics.anim;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The sprites, shared values and frame loop of one animation view. Frames run on the main
 * thread at the set fps while any scene has actions; the view is redrawn after each frame.
 */
public class Engine {

    private final View view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final List<Sprite> sprites = new ArrayList<Sprite>();
    private final List<Scene> scenes = new ArrayList<Scene>();
    private final Map<String, Object> values = new HashMap<String, Object>();
    private int fps = 15;
    /**
     * True while a frame is posted, so at most one frame is pending.
     */
    private boolean scheduled;
    private boolean stopped;

    private final Runnable frame = new Runnable() {
        @Override
        public void run() {
            // Cleared first so an action that adds another action during this frame can schedule
            // the next one.
            scheduled = false;
            boolean busy = false;
            for (Scene scene : new ArrayList<Scene>(scenes)) {
                busy |= scene.update();
            }
            view.invalidate();
            if (busy) {
                wake();
            }
        }
    };

    Engine(View view) {
        this.view = view;
    }

    public Context getContext() {
        return view.getContext();
    }

    public int getWidth() {
        return view.getWidth();
    }

    public int getHeight() {
        return view.getHeight();
    }

    public void setFps(int fps) {
        // Kept at 1 or more so 1000 / fps stays defined; the default of 15 gives a 66 ms delay
        // after integer division.
        this.fps = Math.max(1, fps);
    }

    void addScene(Scene scene) {
        if (!scenes.contains(scene)) {
            scenes.add(scene);
            scene.attach(this);
        }
        // Before the view has a width, creation waits for Manager.onViewReady; adding a known
        // scene again does no harm because each scene creates itself only once.
        if (view.getWidth() > 0) {
            createScenes();
        }
    }

    /** Creates the scenes added so far, once the view has its size and the window is laid out. */
    void createScenes() {
        // Runs later on the main thread; it checks stopped because stop does not remove runnables
        // posted to the view.
        view.post(new Runnable() {
            @Override
            public void run() {
                if (!stopped) {
                    for (Scene scene : new ArrayList<Scene>(scenes)) {
                        scene.create();
                    }
                    view.invalidate();
                    wake();
                }
            }
        });
    }

    void wake() {
        if (!scheduled && !stopped) {
            scheduled = true;
            handler.postDelayed(frame, 1000 / fps);
        }
    }

    public Object findByTag(String tag) {
        for (Sprite sprite : sprites) {
            // tag must not be null; the first sprite with an equal tag is returned.
            if (tag.equals(sprite.getTag())) {
                return sprite;
            }
        }
        return null;
    }

    public void put(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public void addSprite(Sprite sprite) {
        sprites.add(sprite);
        // postInvalidate can be called from any thread.
        view.postInvalidate();
    }

    public void addSprite(int index, Sprite sprite) {
        // An index past the end appends the sprite.
        sprites.add(Math.min(index, sprites.size()), sprite);
        view.postInvalidate();
    }

    public void removeSprite(Sprite sprite) {
        sprites.remove(sprite);
        view.postInvalidate();
    }

    public void postDelayed(Runnable runnable, long delayMillis) {
        if (!stopped) {
            handler.postDelayed(runnable, delayMillis);
        }
    }

    void draw(Canvas canvas) {
        // List order is paint order, so later sprites are drawn on top; the copy guards against
        // changes to the list during the pass.
        for (Sprite sprite : new ArrayList<Sprite>(sprites)) {
            sprite.draw(canvas, paint);
        }
    }

    /** Stops the frame loop and drops the pending runnables. */
    public void stop() {
        stopped = true;
        scheduled = false;
        // Removes the posted frame and every runnable sent through postDelayed. Nothing in this
        // class clears stopped, so the engine does not start again.
        handler.removeCallbacksAndMessages(null);
    }

    public void release() {
        stop();
        sprites.clear();
        scenes.clear();
        values.clear();
    }
}
