/*
 * Handles Umeng messages. A custom message with a non-blank bigimgurl is shown as a custom-built
 * big-picture notification through NotifyBuilder; any other custom message is dispatched to
 * MessageHandler right away. For each regular notification, getNotification first broadcasts its
 * action, content, title and text, then returns the SDK's default notification.
 */
package com.velviria.push.core.bizs.messagehandle.umeng;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.velviria.core.log.Logger;
import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;
import com.velviria.push.core.notify.NotifyBuilder;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class CustomMessageHandler extends UmengMessageHandler {

    @Override
    public void dealWithCustomMessage(Context context, UMessage msg) {
        super.dealWithCustomMessage(context, msg);
        Map<String, String> extraMap = msg.extra;
        String action = extraMap.get("action");
        // Messages without an action are ignored entirely, even if they carry an image URL.
        if (TextUtils.isEmpty(action)) {
            return;
        }
        String actionContent = extraMap.get("actioncontent");
        String bigImageUrl = extraMap.get("bigimgurl");
        if (Logger.enabled) {
            Logger.e("action:" + action);
            Logger.e("actionContent:" + actionContent);
            Logger.e("bigimgurl:" + bigImageUrl);
        }

        // The trimmed check treats whitespace-only URLs as absent, so a value of "  " is
        // dispatched directly instead of building a notification.
        if (!TextUtils.isEmpty(bigImageUrl) && !TextUtils.isEmpty(bigImageUrl.trim())) {
            new NotifyBuilder(context, msg, getLargeIcon(context, msg), getSmallIconId(context, msg)).show();
        } else {
            MessageHandler messageHandler = new MessageHandler();
            // Auto install is off on this direct path, while the notification and click paths turn
            // it on.
            messageHandler.setAutoInstall(false);
            messageHandler.setCallback(PushManager2.getInstance().getCallback());
            messageHandler.dispatch(context, action, actionContent);
        }
    }

    @Override
    public Notification getNotification(Context context, UMessage msg) {
        switch (msg.builder_id) {
            case 1:
                break;
            default:
                break;
        }
        Intent info = new Intent();
        info.setAction("com.velviria.umpush.msg.coming");
        Map<String, String> extraMap = msg.extra;
        // action and actioncontent are added only when extras exist. Title and text are always
        // sent, even when they are null.
        if (extraMap != null && extraMap.size() > 0) {
            String action = extraMap.get("action");
            String actionContent = extraMap.get("actioncontent");
            info.putExtra("action", action);
            info.putExtra("actioncontent", actionContent);
        }
        info.putExtra("titletext", msg.title);
        info.putExtra("contentext", msg.text);
        context.sendBroadcast(info);
        return super.getNotification(context, msg);
    }

}
