// Stand-in for the Getui push SDK's receiving service: PushManager starts it with an event in the
// intent (see PushManager.EXTRA_*), and onStartCommand hands the event to the matching callback.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTCmdMessage;
import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

    public abstract void onReceiveServicePid(Context context, int pid);

    public abstract void onReceiveClientId(Context context, String clientid);

    public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

    public abstract void onReceiveOnlineState(Context context, boolean online);

    public abstract void onReceiveCommandResult(Context context, GTCmdMessage cmdMessage);

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            String event = intent.getStringExtra(PushManager.EXTRA_EVENT);
            if (PushManager.EVENT_MESSAGE.equals(event)) {
                onReceiveMessageData(this, (GTTransmitMessage) intent.getSerializableExtra(PushManager.EXTRA_DATA));
            } else if (PushManager.EVENT_COMMAND.equals(event)) {
                onReceiveCommandResult(this, (GTCmdMessage) intent.getSerializableExtra(PushManager.EXTRA_DATA));
            } else if (PushManager.EVENT_CLIENT_ID.equals(event)) {
                onReceiveClientId(this, intent.getStringExtra(PushManager.EXTRA_DATA));
            } else if (PushManager.EVENT_ONLINE.equals(event)) {
                onReceiveOnlineState(this, intent.getBooleanExtra(PushManager.EXTRA_DATA, false));
            } else if (PushManager.EVENT_PID.equals(event)) {
                onReceiveServicePid(this, intent.getIntExtra(PushManager.EXTRA_DATA, 0));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }
}
