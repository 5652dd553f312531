/*
 * Forwards scene registration, view readiness and drawing to an Engine built for the given view;
 * add and register do the same thing.
 */
package oms.mmc.widget.graphics.anim;

import android.graphics.Canvas;
import android.view.View;

import oms.mmc.widget.graphics.draw.DrawManager;

/**
 * The scenes of one SimpleAnimView and their engine; also serves as the view's DrawManager.
 */
public class Manager implements DrawManager {

    private final Engine engine;

    public Manager(View view) {
        engine = new Engine(view);
    }

    public void add(Scene scene) {
        engine.addScene(scene);
    }

    @Override
    public void register(Scene scene) {
        add(scene);
    }

    /**
     * Called on each non-zero size change; scenes already created are not created again.
     */
    public void onViewReady() {
        engine.createScenes();
    }

    public void draw(Canvas canvas) {
        engine.draw(canvas);
    }

    public void stop() {
        engine.stop();
    }

    public void release() {
        engine.release();
    }
}
