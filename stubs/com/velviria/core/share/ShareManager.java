// Stand-in for the vendor launch-image ad SDK (com.velviria.core.share.ShareManager): the ad service
// is not rebuilt, so no launch image is ever shown; a callback waiting for an image is told at once
// that loading is over.
package com.velviria.core.share;

import android.app.Activity;

import com.velviria.core.action.messagehandle.DefaultMessageHandler;

public class ShareManager {

    public interface ImageCallback {
        void onComplete();
    }

    private static ShareManager instance;

    public static synchronized ShareManager getInstance() {
        if (instance == null) {
            instance = new ShareManager();
        }
        return instance;
    }

    public void init(Activity activity, int slot) {
    }

    public void showLaunch(Activity activity, int slot, boolean preload, boolean show) {
    }

    public void showLaunch(Activity activity, int slot, boolean preload, DefaultMessageHandler handler) {
    }

    public void showLaunchWithCallback(Activity activity, int slot, boolean preload, boolean show, ImageCallback callback) {
        if (callback != null) {
            callback.onComplete();
        }
    }
}
