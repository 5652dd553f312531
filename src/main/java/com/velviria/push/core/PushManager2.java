/*
 * Singleton entry point for push setup. init registers the Umeng agent with message and
 * notification-click handlers. Once Umeng reports a device token, it registers the device and
 * uploads device info. The stored message handler is what NotifyManagerIntentService reads before
 * dispatching clicks. The push switch delegates to PushController, and TagManager sends tags to
 * the igexin SDK.
 */
package com.velviria.push.core;

import android.content.Context;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.Tag;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.velviria.core.action.messagehandle.DefaultMessageHandler;
import com.velviria.core.log.Logger;
import com.velviria.push.core.bizs.device.DeviceRegistrar;
import com.velviria.push.core.bizs.messagehandle.umeng.CustomMessageHandler;
import com.velviria.push.core.bizs.messagehandle.umeng.NotificationClickHandler;

import oms.mmc.util.DeviceInfoUploader;

/**
 * 推送入口：注册友盟推送与消息处理，注册成功后向推送服务器登记设备并上传设备信息；
 * 保存应用的消息处理器(MessageHandler 的回调)；推送开关；标签。
 */
public class PushManager2 {

    private static final PushManager2 INSTANCE = new PushManager2();

    private DefaultMessageHandler callback;
    private final TagManager tagManager = new TagManager();
    private Context initializedFor;

    public static PushManager2 getInstance() {
        return INSTANCE;
    }

    /**
     * @param packageName 通知资源所在的包名
     */
    public synchronized void init(Context context, String packageName) {
        // Uses the given context when it has no application context, so the check below compares
        // one context per app.
        final Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        // A second call for the same context returns at once, so the handlers and registration are
        // set up only once. synchronized stops two threads from both passing this check.
        if (initializedFor == app) {
            return;
        }
        initializedFor = app;
        PushAgent agent = PushAgent.getInstance(app);
        agent.setResourcePackageName(packageName);
        agent.setMessageHandler(new CustomMessageHandler());
        agent.setNotificationClickHandler(new NotificationClickHandler());
        agent.register(new IUmengRegisterCallback() {
            @Override
            public void onSuccess(String deviceToken) {
                Logger.i("push", "友盟注册成功:" + deviceToken);
                // Runs only after Umeng reports success; on failure the device is neither
                // registered nor uploaded, and only an error is logged.
                DeviceRegistrar.getInstance(app).registerDevice();
                DeviceInfoUploader.uploadIfNeeded(app);
            }

            @Override
            public void onFailure(String code, String message) {
                Logger.e("push", "友盟注册失败:" + code + " " + message);
            }
        });
    }

    /**
     * @param debug 是否输出推送日志
     */
    public void init(Context context, boolean debug) {
        // Sets the shared Logger flag, which governs every Logger call in the process, not only
        // push output.
        Logger.enabled = debug;
        init(context, context.getPackageName());
    }

    public void setMessageHandler(DefaultMessageHandler handler) {
        this.callback = handler;
    }

    public DefaultMessageHandler getCallback() {
        return callback;
    }

    /**
     * 推送开关，同 PushController
     */
    public void setPushEnabled(Context context, boolean enabled) {
        PushController.getInstance().setPushEnabled(context, enabled);
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    /**
     * 设备标签：设置到个推，结果由个推服务的 onReceiveCommandResult 收到
     */
    public static class TagManager {

        public boolean setTags(Context context, String[] tags) {
            if (tags == null) {
                return false;
            }
            Tag[] tagArray = new Tag[tags.length];
            for (int i = 0; i < tags.length; i++) {
                tagArray[i] = new Tag();
                tagArray[i].setName(tags[i]);
            }
            // The current time in milliseconds is the third argument, so each call carries a
            // different string. The result is true only when setTag returns 0, and a null array
            // returns false without calling it.
            int code = PushManager.getInstance().setTag(context, tagArray, String.valueOf(System.currentTimeMillis()));
            Logger.i("push", "setTag result " + code);
            return code == 0;
        }
    }
}
