/*
 * Base for per-app adapters that register push actions; getAdapter turns a class name into an
 * instance, and setPostIntent points an intent at PushService.
 */
package oms.mmc.push.adapter;

import android.content.Context;
import android.content.Intent;

import oms.mmc.push.PushService;
import oms.mmc.util.LogUtil;

/**
 * 定时推送的适配器：RemindReceiver 的 meta-data "pushAdapter" 给出类名，
 * 推送服务用它登记本应用的推送协议。
 */
public abstract class RemindAdapter {

    public static final String DEFAULT_ADAPTER = "oms.mmc.push.adapter.MyPushAdapter";

    /**
     * 让 intent 指向推送服务
     */
    public static void setPostIntent(Context context, Intent intent) {
        intent.setClass(context, PushService.class);
    }

    /**
     * Null or the default name gives MyPushAdapter directly. Any other name is loaded by
     * reflection and needs a public no-arg constructor. If loading, construction or the cast
     * fails, the error is logged and MyPushAdapter is returned instead.
     */
    public static RemindAdapter getAdapter(String className) {
        if (className != null && !DEFAULT_ADAPTER.equals(className)) {
            try {
                return (RemindAdapter) Class.forName(className).newInstance();
            } catch (Exception e) {
                LogUtil.d("push", "无法创建推送适配器 " + className);
            }
        }
        return new MyPushAdapter();
    }

    /** 登记推送协议(PushController.putPushAction) */
    public abstract void onRegisterActions();
}
