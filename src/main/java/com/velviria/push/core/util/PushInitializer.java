/*
 * Starts the igexin SDK once per application context and registers the service class that receives
 * its messages. init does nothing while PushController reports push off, or after it has already
 * run for the same context. A skipped call records nothing, so a later call after push is switched
 * on still initializes. findIntentService takes the first manifest service whose class extends
 * GTIntentService. getToken reads the Umeng registration id.
 */
package com.velviria.push.core.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.PushManager;
import com.umeng.message.PushAgent;
import com.velviria.push.core.PushController;
import com.velviria.push.core.bizs.messagehandle.getui.GeTuiIntentService;

/**
 * 个推初始化：把清单里声明的 GTIntentService(没有时为 GeTuiIntentService)登记为接收服务
 */
public class PushInitializer {

    private static Context initializedFor;

    public static synchronized void init(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (initializedFor == app || !PushController.getInstance().isPushEnabled()) {
            return;
        }
        initializedFor = app;
        PushManager.getInstance().initialize(app);
        PushManager.getInstance().registerPushIntentService(app, findIntentService(app));
    }

    /** 友盟推送的设备 token */
    public static String getToken(Context context) {
        return PushAgent.getInstance(context).getRegistrationId();
    }

    @SuppressWarnings("unchecked")
    static Class<? extends GTIntentService> findIntentService(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_SERVICES);
            if (info.services != null) {
                for (ServiceInfo service : info.services) {
                    // A declared service whose class cannot be loaded is skipped, so the rest of
                    // the list is still checked.
                    try {
                        Class<?> c = Class.forName(service.name);
                        if (GTIntentService.class.isAssignableFrom(c)) {
                            return (Class<? extends GTIntentService>) c;
                        }
                    } catch (ClassNotFoundException e) {
                        // not ours
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e) {
            // fall through
        }
        // Reached when no declared service qualifies or the package lookup fails.
        return GeTuiIntentService.class;
    }
}
