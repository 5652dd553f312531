/*
 * Each request runs on the IntentService worker thread. Every request first lets the adapter named
 * in the intent register its push actions with PushController. A click request is then handed
 * straight to PushController. Otherwise the service downloads the message list, parses each entry
 * with PushProtocol, and either executes it silently or asks PushController to show a
 * notification. A body that is not a JSON object is logged and dropped as a whole.
 */
package oms.mmc.push;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpResponse;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.Locale;

import oms.mmc.push.adapter.RemindAdapter;
import oms.mmc.util.LogUtil;

/**
 * 定时推送服务：RemindReceiver 按时启动，向推送服务器取本应用的消息，
 * 每条消息交给 PushController(同一条只处理一次)；也处理消息通知的点击。
 */
public class PushService extends IntentService {

    static final String MESSAGE_URL = "https://push.example/api/v1/messages.json";

    public PushService() {
        super("PushService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        // Registration runs before both branches, so the action classes are known whether this is
        // a click or a fetch; a missing or unloadable adapter name falls back to MyPushAdapter.
        RemindAdapter.getAdapter(intent.getStringExtra("pushAdapter")).onRegisterActions();
        // Click intents carry the message fields as extras and need no network; missing extras
        // read as 0 or null.
        if (intent.getBooleanExtra(PublicPushAction.EXTRA_CLICK, false)) {
            PushController.handleNotifationClickAction(this, intent.getLongExtra(PublicPushAction.EXTRA_ID, 0),
                    intent.getIntExtra(PublicPushAction.EXTRA_TYPE, 0), intent.getIntExtra(PublicPushAction.EXTRA_ACTION, 0),
                    intent.getStringExtra(PublicPushAction.EXTRA_CONTENT));
            return;
        }
        // A null body means the request failed or was not successful, and nothing is processed.
        String body = fetchMessages(this);
        if (body == null) {
            return;
        }
        try {
            JSONArray messages = new JSONObject(body).optJSONArray("messages");
            // A missing or non-array "messages" field gives null, and the loop runs zero times.
            for (int i = 0; messages != null && i < messages.length(); i++) {
                PushProtocol p = PushProtocol.parser(messages.optString(i));
                // Entries that PushProtocol cannot parse are skipped without stopping the
                // remaining ones.
                if (p == null) {
                    continue;
                }
                // Action 0 marks a silent message; any other action value is shown as a
                // notification, and its extras carry the data back on click.
                if (p.getAction() == 0) {
                    PushController.handleExecuteAction(this, p.getMsgId(), p.getType(), p.getContent());
                } else {
                    Intent show = new Intent();
                    show.putExtra(PublicPushAction.EXTRA_ID, p.getMsgId());
                    show.putExtra(PublicPushAction.EXTRA_ACTION, p.getAction());
                    show.putExtra(PublicPushAction.EXTRA_CONTENT, p.getContent());
                    show.putExtra(PublicPushAction.EXTRA_ICON, p.getIcon());
                    // The icon resource id is copied from the starting intent so the notification
                    // can use it; it is 0 when absent.
                    show.putExtra("push_icon_res", intent.getIntExtra("push_icon_res", 0));
                    PushController.handleNotifationShowAction(this, show, p.getMsgId(), p.getType());
                }
            }
        } catch (JSONException e) {
            LogUtil.d(RemindReceiver.TAG, "消息格式错误:" + body);
        }
    }

    /**
     * Returns the raw response body, or null when the request throws IOException or the response
     * is not a success; the caller treats null as nothing to do.
     */
    static String fetchMessages(Context context) {
        // The query carries the package name and the default Locale's toString, e.g. zh_CN for
        // simplified Chinese in mainland China.
        HttpRequest request = new HttpRequest.Builder(MESSAGE_URL)
                .setMethod(0)
                .setRetryPolicy(7000, 1, 1.0f)
                .addParam("package", context.getPackageName())
                .addParam("lang", Locale.getDefault().toString())
                .build();
        try {
            HttpResponse response = HttpManager.perform(request, null);
            return response.isSuccess() ? response.body : null;
        } catch (IOException e) {
            LogUtil.d(RemindReceiver.TAG, "取消息失败:" + e.getMessage());
            return null;
        }
    }
}
