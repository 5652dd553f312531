/*
 * Runs each delivered intent on the IntentService worker thread. It builds a fresh MessageHandler
 * with auto-install on and the app's handler from PushManager2, then dispatches the action and
 * actioncontent extras.
 */
package com.velviria.push.core.notify;

import android.app.IntentService;
import android.content.Intent;

import com.velviria.core.action.messagehandle.MessageHandler;
import com.velviria.push.core.PushManager2;

/**
 * 大图推送通知的点击：按通知带的 action/actioncontent 交给 MessageHandler
 */
public class NotifyManagerIntentService extends IntentService {

    public NotifyManagerIntentService() {
        super("NotifyManagerIntentService");
    }

    @Override
    public void onHandleIntent(Intent intent) {
        if (intent == null) {
            return;
        }
        MessageHandler messageHandler = new MessageHandler();
        messageHandler.setAutoInstall(true);
        // A null callback is allowed; dispatch then falls back to a new DefaultMessageHandler.
        messageHandler.setCallback(PushManager2.getInstance().getCallback());
        messageHandler.dispatch(this, intent.getStringExtra("action"), intent.getStringExtra("actioncontent"));
    }
}
