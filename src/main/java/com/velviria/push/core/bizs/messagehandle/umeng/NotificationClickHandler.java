/*
 * Handles taps on Umeng notifications whose click type is a custom action. After the SDK's own
 * handling, it passes the action and actioncontent extras to MessageHandler with automatic install
 * on. Launch-app, open-activity and open-URL clicks keep the SDK's behaviour unchanged.
 */
package com.velviria.push.core.bizs.messagehandle.umeng;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.core.log.Logger;
import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import java.util.Map;

public class NotificationClickHandler extends UmengNotificationClickHandler {

    @Override
    public void dealWithCustomAction(Context context, UMessage msg) {
        super.dealWithCustomAction(context, msg);
        Map<String, String> extraMap = msg.extra;
        String action = extraMap.get("action");
        // A click without an action gets only the SDK's default handling.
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

        // A new handler is built for each click, using the callback PushManager2 holds at that
        // moment.
        MessageHandler messageHandler = new MessageHandler();
        messageHandler.setAutoInstall(true);
        messageHandler.setCallback(PushManager2.getInstance().getCallback());
        messageHandler.dispatch(context, action, actionContent);
    }

    @Override
    public void launchApp(Context context, UMessage msg) {
        super.launchApp(context, msg);
    }

    @Override
    public void openActivity(Context context, UMessage msg) {
        super.openActivity(context, msg);
    }

    @Override
    public void openUrl(Context context, UMessage msg) {
        super.openUrl(context, msg);
    }
}
