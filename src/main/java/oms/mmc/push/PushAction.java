/*
 * Base class for one push message type: getPushType names the type it serves, onExecuteAction runs
 * a silent message, and onNotifactionClickAction handles a tap on its notification.
 */
package oms.mmc.push;

import android.content.Context;

/**
 * 一种推送协议(类型)的处理，由 PushController.putPushAction 按类型登记
 */
public abstract class PushAction {

    public PushAction() {
    }

    /** 协议类型，对应消息的 t */
    public abstract int getPushType();

    /** 静默执行消息 */
    public abstract void onExecuteAction(Context context, String content);

    /** 用户点击了该消息的通知 */
    public abstract void onNotifactionClickAction(Context context, long msgId, int action, String content);
}
