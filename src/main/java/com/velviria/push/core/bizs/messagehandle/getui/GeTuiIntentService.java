/*
 * Receives pass-through messages from the Getui push SDK and forwards the action they carry to
 * MessageHandler with automatic install turned on. New client ids are only logged. Service pid,
 * online state and command results are ignored.
 */
package com.velviria.push.core.bizs.messagehandle.getui;

import android.content.Context;
import android.text.TextUtils;

import com.igexin.sdk.GTIntentService;
import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;
import com.velviria.core.log.Logger;
import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;

import org.json.JSONException;
import org.json.JSONObject;

public class GeTuiIntentService extends GTIntentService {

    @Override
    public void onReceiveServicePid(Context context, int pid) {

    }

    @Override
    public void onReceiveClientId(Context context, String clientid) {
        if (Logger.enabled) {
            Logger.i("push", "个推 onReceiveClientId：" + clientid);
        }
    }

    /**
     * The payload is decoded with the platform's default charset and must be a JSON object with
     * action and actioncontent keys.
     */
    @Override
    public void onReceiveMessageData(Context context, GTTransmitMessage msg) {
        byte[] payload = msg.getPayload();

        if (payload == null) {
            if (Logger.enabled) {
                Logger.i("push", "payload == null");
            }
        } else {
            String data = new String(payload);
            if (Logger.enabled) {
                Logger.i("push", "payload == null");
            }
            try {
                JSONObject dataJson = new JSONObject(data);
                // getString throws when a key is missing, so a missing action or actioncontent
                // ends in the catch below. The empty check only covers an action that is present
                // but empty.
                String action = dataJson.getString("action");
                if (TextUtils.isEmpty(action)) {
                    return;
                }
                String actionContent = dataJson.getString("actioncontent");
                if (Logger.enabled) {
                    Logger.e("action:" + action);
                    Logger.e("actionContent:" + actionContent);
                }

                MessageHandler messageHandler = new MessageHandler();
                // Auto install is on here, unlike the direct dispatch in CustomMessageHandler.
                messageHandler.setAutoInstall(true);
                messageHandler.setCallback(PushManager2.getInstance().getCallback());
                messageHandler.dispatch(context, action, actionContent);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onReceiveOnlineState(Context context, boolean online) {

    }

    @Override
    public void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage) {

    }
}
