/*
 * Process-wide push switch held in one volatile flag; PushInitializer reads it before starting the
 * igexin SDK.
 */
package com.velviria.push.core;

import android.content.Context;

/**
 * 推送开关：setPushEnabled(boolean) 决定本进程是否初始化推送(PushInitializer)，
 * setPushEnabled(Context, boolean) 同样只记下开关，已在运行的推送服务不受影响
 */
public class PushController {

    private static final PushController INSTANCE = new PushController();

    /**
     * Starts true, so push stays on until a setter turns it off; both setters change only this
     * flag.
     */
    private volatile boolean pushEnabled = true;

    public static PushController getInstance() {
        return INSTANCE;
    }

    public void setPushEnabled(boolean enabled) {
        this.pushEnabled = enabled;
    }

    public boolean isPushEnabled() {
        return pushEnabled;
    }

    public void setPushEnabled(Context context, boolean enabled) {
        this.pushEnabled = enabled;
    }
}
