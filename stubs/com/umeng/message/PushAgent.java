// Stand-in for the Umeng push SDK's entry point (com.umeng.message.PushAgent). No cloud: register()
// makes a device token kept on the device; messages are handed in with deliver(UMessage) (a test)
// or, at register(), from the system property umeng.push.message (the start), and go to the app's
// message handler.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

import java.security.SecureRandom;

public class PushAgent {

    private static final String PREFS = "umeng_push_stub";
    private static PushAgent instance;

    private final Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler clickHandler = new UmengNotificationClickHandler();
    private String resourcePackageName;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != app) {
            instance = new PushAgent(app);
        }
        return instance;
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Unlike the Umeng SDK, which gets the device token from Umeng's servers and can report
     * onFailure, this stub makes a 44-digit hex token from 22 random bytes, keeps it in
     * SharedPreferences for later calls and only ever calls onSuccess, posted to the main thread.
     */
    public void register(final IUmengRegisterCallback callback) {
        String token = prefs().getString("device_token", null);
        if (token == null) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder sb = new StringBuilder();
            for (byte b : bytes) {
                sb.append(String.format("%02x", b));
            }
            token = sb.toString();
            prefs().edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        main.post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) {
                    callback.onSuccess(deviceToken);
                }
                String startMessage = System.getProperty("umeng.push.message");
                if (startMessage != null && startMessage.length() > 0) {
                    try {
                        deliver(new UMessage(new JSONObject(startMessage)));
                    } catch (JSONException e) {
                        android.util.Log.e("PushAgent", "bad umeng.push.message", e);
                    }
                }
            }
        });
    }

    /** 设备 token，未注册时为 "" */
    public String getRegistrationId() {
        return prefs().getString("device_token", "");
    }

    public void setResourcePackageName(String packageName) {
        this.resourcePackageName = packageName;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.clickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return clickHandler;
    }

    /**
     * 推送到达(代替友盟云)：推送关闭时丢弃
     *
     * @return 是否交给了消息处理器
     */
    public boolean deliver(UMessage message) {
        if (messageHandler == null) {
            return false;
        }
        messageHandler.handleMessage(context, message);
        return true;
    }
}
