package oms.mmc.widget.graphics.anim;

/**
 * One step of a scene's animation: onStart runs once, the first time the action is updated,
 * then onUpdate runs once a frame while the action holds a slot of its scene.
 */
public class Action {

    /**
     * Set by Scene.addAction.
     */
    Scene scene;
    private boolean started;

    protected void onStart() {
    }

    protected void onUpdate() {
    }

    /**
     * Called each frame by Scene.update. The started flag makes onStart run once, before the first
     * onUpdate, even if the action is removed and put back.
     */
    final void update() {
        if (!started) {
            started = true;
            onStart();
        }
        onUpdate();
    }

    public Scene getScene() {
        return scene;
    }

    public Engine getEngine() {
        return scene == null ? null : scene.getEngine();
    }
}
