// Stand-in for the Getui push SDK's entry point (com.igexin.sdk.PushManager). No cloud: the client
// id is made and kept on the device; pass-through messages are handed in with deliverPayload (a
// test) or, at initialize(), from the system property getui.push.payload (the start); events reach
// the app through the registered GTIntentService, started with the event in the intent.
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Process;

import com.igexin.sdk.message.FeedbackCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.igexin.sdk.message.SetTagCmdMessage;

import java.io.Serializable;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * getVersion gives the fixed "stub-1.0" and isPushTurnedOn always gives true, while the SDK
 * reports its real version and whether push was turned off. initialize only reads or makes the
 * client id and starts no push service. Feedback and tag results are built on the spot and sent
 * straight to the registered service, with no server reply.
 */
public class PushManager {

    public static final String EXTRA_EVENT = "gt_event";
    public static final String EXTRA_DATA = "gt_data";
    public static final String EVENT_MESSAGE = "message";
    public static final String EVENT_COMMAND = "command";
    public static final String EVENT_CLIENT_ID = "clientid";
    public static final String EVENT_ONLINE = "online";
    public static final String EVENT_PID = "pid";

    private static final String PREFS = "getui_push_stub";
    private static final PushManager INSTANCE = new PushManager();

    private Class<? extends GTIntentService> serviceClass;

    public static PushManager getInstance() {
        return INSTANCE;
    }

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public void initialize(Context context) {
        getClientid(context);
    }

    /**
     * 登记接收服务，并把 clientid、在线状态交给它
     */
    public void registerPushIntentService(Context context, Class<? extends GTIntentService> service) {
        this.serviceClass = service;
        send(context, EVENT_PID, Process.myPid());
        send(context, EVENT_CLIENT_ID, getClientid(context));
        send(context, EVENT_ONLINE, true);
        String payload = System.getProperty("getui.push.payload");
        if (payload != null && payload.length() > 0) {
            deliverPayload(context, "start", "start", payload.getBytes(Charset.forName("UTF-8")));
        }
    }

    public String getClientid(Context context) {
        String cid = prefs(context).getString("clientid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            prefs(context).edit().putString("clientid", cid).apply();
        }
        return cid;
    }

    public String getVersion(Context context) {
        return "stub-1.0";
    }

    public boolean isPushTurnedOn(Context context) {
        return true;
    }

    /**
     * 消息回执：结果以 10006 命令交给接收服务
     */
    public boolean sendFeedbackMessage(Context context, String taskid, String messageid, int actionid) {
        if (serviceClass == null || taskid == null || messageid == null) {
            return false;
        }
        send(context, EVENT_COMMAND, new FeedbackCmdMessage(appId(context), getClientid(context), taskid,
                String.valueOf(actionid), "success", System.currentTimeMillis()));
        return true;
    }

    /**
     * 设置标签：结果以 10009 命令交给接收服务；返回 0 表示已受理
     */
    public int setTag(Context context, Tag[] tags, String sn) {
        String code = "0";
        if (tags == null || tags.length == 0) {
            code = "20006";
        } else if (tags.length > 200) {
            code = "20001";
        }
        send(context, EVENT_COMMAND, new SetTagCmdMessage(appId(context), getClientid(context), sn, code));
        return Integer.parseInt(code);
    }

    /**
     * 透传消息到达(代替个推云)：没有接收服务时丢弃
     */
    public boolean deliverPayload(Context context, String taskId, String messageId, byte[] payload) {
        if (serviceClass == null) {
            return false;
        }
        send(context, EVENT_MESSAGE, new GTTransmitMessage(appId(context), taskId, messageId, payload,
                context.getPackageName(), getClientid(context)));
        return true;
    }

    private void send(Context context, String event, Object data) {
        if (serviceClass == null) {
            return;
        }
        Intent intent = new Intent(context, serviceClass);
        intent.putExtra(EXTRA_EVENT, event);
        if (data instanceof Serializable) {
            intent.putExtra(EXTRA_DATA, (Serializable) data);
        }
        context.startService(intent);
    }

    private static String appId(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (info.metaData != null && info.metaData.get("PUSH_APPID") != null) {
                return String.valueOf(info.metaData.get("PUSH_APPID"));
            }
        } catch (PackageManager.NameNotFoundException e) {
            // ignore
        }
        return "";
    }
}
