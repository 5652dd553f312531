package oms.mmc.widget.graphics.draw;

import oms.mmc.widget.graphics.anim.Scene;

/** Registers the scenes an animation view draws (implemented by anim.Manager). */
public interface DrawManager {

    /**
     * Called with each scene the view should create and update.
     */
    void register(Scene scene);
}
