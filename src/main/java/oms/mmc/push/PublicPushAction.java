/*
 * Handles push messages of type 0. onNotifationShowAction turns an incoming intent into a
 * notification whose tap is routed back to PushService with the message's id, type, action and
 * content. onExecuteAction and onNotifactionClickAction both end in dispatch, which hands an
 * action code and its content to a new MessageHandler.
 */
package oms.mmc.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;

import org.json.JSONException;
import org.json.JSONObject;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.util.LogUtil;

/**
 * 公共协议(类型 0)：显示消息通知，执行消息或通知点击时按动作码交给 MessageHandler。
 * 通知内容 c 为 {"title","text","content"}；静默消息的 c 为 {"action","actioncontent"}。
 */
public class PublicPushAction extends PushAction {

    public static final String EXTRA_CLICK = "msg_click";
    public static final String EXTRA_ID = "msg_id";
    public static final String EXTRA_TYPE = "msg_type";
    public static final String EXTRA_ACTION = "msg_action";
    public static final String EXTRA_CONTENT = "msg_content";
    public static final String EXTRA_ICON = "msg_icon";

    /**
     * When set, its push type replaces 0 in the click intent.
     */
    private PushAction pushAction;

    @Override
    public int getPushType() {
        return 0;
    }

    /** 该消息所属类型的处理(类型 0 时为 null)，点击通知时交给它 */
    public void setPushAction(PushAction pushAction) {
        this.pushAction = pushAction;
    }

    public void onNotifationShowAction(Context context, Intent intent) {
        // A missing id becomes 0, which then serves as both request code and notification id.
        long msgId = intent.getLongExtra(EXTRA_ID, 0);
        int action = intent.getIntExtra(EXTRA_ACTION, 0);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        String title = context.getString(R.string.push_default_title);
        String text = content;
        String clickContent = content;
        // Content that is not JSON is shown as-is: the default title, the raw text as the body and
        // the raw text again as the click content.
        try {
            JSONObject json = new JSONObject(content);
            title = json.optString("title", title);
            // A JSON message without text yields an empty string here, so it shows no
            // notification.
            text = json.optString("text");
            clickContent = json.optString("content");
        } catch (JSONException e) {
            LogUtil.d("push", "plain message content");
        }
        if (TextUtils.isEmpty(text)) {
            return;
        }
        int icon = intent.getIntExtra("push_icon_res", 0);
        // Without a push_icon_res extra, the launcher icon is used.
        if (icon == 0) {
            icon = R.mipmap.taisui_ic_launcher;
        }

        Intent click = new Intent(context, PushService.class);
        click.putExtra(EXTRA_CLICK, true);
        click.putExtra(EXTRA_ID, msgId);
        click.putExtra(EXTRA_TYPE, pushAction != null ? pushAction.getPushType() : getPushType());
        click.putExtra(EXTRA_ACTION, action);
        click.putExtra(EXTRA_CONTENT, clickContent);
        // The id is cast to int, so two ids equal in their low 32 bits share a PendingIntent and a
        // notification, and the later one's extras win.
        PendingIntent pi = PendingIntent.getService(context, (int) msgId, click, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
                .setSmallIcon(icon)
                .setContentTitle(title)
                .setContentText(text)
                .setTicker(text)
                .setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setContentIntent(pi);
        String iconUrl = intent.getStringExtra(EXTRA_ICON);
        if (!TextUtils.isEmpty(iconUrl)) {
            // The large icon is added only when a URL is given and MessageHandler returns a
            // bitmap.
            Bitmap large = new MessageHandler().loadIcon(context, iconUrl);
            if (large != null) {
                builder.setLargeIcon(large);
            }
        }
        NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify((int) msgId, builder.build());
    }

    @Override
    public void onExecuteAction(Context context, String content) {
        try {
            JSONObject json = new JSONObject(content);
            // Silent messages dispatch with autoInstall off.
            dispatch(context, json.optString("action"), json.optString("actioncontent"), false);
        } catch (JSONException e) {
            LogUtil.d("push", "无效的消息内容:" + content);
        }
    }

    @Override
    public void onNotifactionClickAction(Context context, long msgId, int action, String content) {
        // Clicks pass the numeric action code as a string and turn autoInstall on.
        dispatch(context, String.valueOf(action), content, true);
    }

    private static void dispatch(Context context, String action, String content, boolean autoInstall) {
        // Each dispatch uses a new handler and fetches the callback from PushManager2 at that
        // moment.
        MessageHandler handler = new MessageHandler();
        handler.setAutoInstall(autoInstall);
        handler.setCallback(PushManager2.getInstance().getCallback());
        handler.dispatch(context, action, content);
    }
}
