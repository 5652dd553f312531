// Stand-in for the Umeng push SDK's notification-tap receiver: hands the tapped message to the
// click handler set on PushAgent.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike Umeng's receiver, which also reports the click or dismissal, this only parses the message
 * JSON and passes it to the click handler.
 */
public class NotificationProxyBroadcastReceiver extends BroadcastReceiver {

    public static final String EXTRA_MESSAGE = "umeng_message";

    @Override
    public void onReceive(Context context, Intent intent) {
        String raw = intent.getStringExtra(EXTRA_MESSAGE);
        if (raw == null) {
            return;
        }
        try {
            UMessage msg = new UMessage(new JSONObject(raw));
            UmengNotificationClickHandler handler = PushAgent.getInstance(context).getNotificationClickHandler();
            if (handler != null) {
                handler.handleMessage(context, msg);
            }
        } catch (JSONException e) {
            android.util.Log.e("UmengClick", "bad message", e);
        }
    }
}
