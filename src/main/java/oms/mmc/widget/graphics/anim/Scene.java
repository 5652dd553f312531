package oms.mmc.widget.graphics.anim;

import android.content.Context;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * A group of actions moving the sprites of an engine. Each action sits in a numbered slot:
 * adding an action to a slot replaces the one there, which keeps its state and can be put back
 * later to go on where it stopped.
 */
public class Scene {

    private Engine engine;
    private boolean created;
    /**
     * TreeMap makes actions run in ascending slot order each frame.
     */
    private final Map<Integer, Action> actions = new TreeMap<Integer, Action>();

    void attach(Engine engine) {
        this.engine = engine;
    }

    public Engine getEngine() {
        return engine;
    }

    public Context getContext() {
        return engine == null ? null : engine.getContext();
    }

    /** Runs once the view is laid out, before onCreate: subclasses read view positions here. */
    protected void prepareLayout() {
        initPositions();
    }

    protected void initPositions() {
    }

    protected void onCreate() {
    }

    /**
     * Only the first call does work; the engine calls this on every createScenes.
     */
    final void create() {
        if (!created) {
            created = true;
            prepareLayout();
            onCreate();
        }
    }

    public void addAction(int slot, Action action) {
        // Binds the action to this scene; putting it in an occupied slot replaces the action
        // there.
        action.scene = this;
        actions.put(slot, action);
        // Wakes a sleeping engine so the new action runs. Before the scene is attached, the action
        // waits for creation.
        if (engine != null) {
            engine.wake();
        }
    }

    public void removeAction(Action action) {
        // Removes the action from every slot that holds it.
        actions.values().remove(action);
    }

    /** Runs one frame of every action; false when the scene has nothing to do. */
    boolean update() {
        // A scene that is not created yet runs none of its actions.
        if (!created || actions.isEmpty()) {
            return false;
        }
        for (Action action : new ArrayList<Action>(actions.values())) {
            action.update();
        }
        return true;
    }
}
