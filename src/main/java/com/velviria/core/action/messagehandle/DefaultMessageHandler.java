/*
 * Turns an action code and its content into an Android intent or a download task, and reports
 * whether it acted. Every activity start goes through start, which subclasses may override. A
 * missing target, empty content or unknown code returns false, and runtime failures are logged
 * rather than thrown.
 */
package com.velviria.core.action.messagehandle;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.velviria.core.log.Logger;

import oms.mmc.push.DownloadManager;

/**
 * 消息动作的处理：推送消息、启动图点击等携带 (action, actioncontent)，按动作码执行。
 * 应用可继承它处理自己的动作(oms.mmc.util.ActionMessageHandler)，未处理的交回这里。
 */
public class DefaultMessageHandler {

    /** 打开应用 */
    public static final String ACTION_LAUNCH = "0";
    /** 用浏览器打开网址，内容为网址 */
    public static final String ACTION_BROWSER = "1";
    /** 应用内网页打开网址，默认交给浏览器 */
    public static final String ACTION_WEB = "2";
    /** 打开应用内界面，内容为 Activity 类名 */
    public static final String ACTION_ACTIVITY = "3";
    /** 打开应用市场，内容为包名 */
    public static final String ACTION_MARKET = "4";
    /** 下载应用，内容为 apk 地址 */
    public static final String ACTION_DOWNLOAD = "5";

    /**
     * @return 是否处理了该动作
     */
    public boolean handleMessage(Context context, String action, String content, boolean autoInstall) {
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        // Trimmed so codes with stray spaces still match.
        action = action.trim();
        try {
            if (ACTION_LAUNCH.equals(action)) {
                Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                // getLaunchIntentForPackage returns null when the app has no launcher activity.
                return intent != null && start(context, intent);
            } else if (ACTION_BROWSER.equals(action) || ACTION_WEB.equals(action)) {
                // ACTION_WEB is handled exactly like ACTION_BROWSER here.
                return !TextUtils.isEmpty(content) && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse(content.trim())));
            } else if (ACTION_ACTIVITY.equals(action)) {
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                Intent intent = new Intent();
                // The class name is resolved inside this app's own package.
                intent.setClassName(context, content.trim());
                return start(context, intent);
            } else if (ACTION_MARKET.equals(action)) {
                return !TextUtils.isEmpty(content)
                        && start(context, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + content.trim())));
            } else if (ACTION_DOWNLOAD.equals(action)) {
                if (TextUtils.isEmpty(content)) {
                    return false;
                }
                String url = content.trim();
                DownloadManager dm = new DownloadManager(context);
                dm.setAutoInstall(autoInstall);
                dm.addDownloadTask(url, url, Uri.parse(url).getLastPathSegment(), String.valueOf(url.hashCode()));
                return true;
            }
        } catch (RuntimeException e) {
            Logger.e("push", "action " + action + " failed", e);
        }
        // Reached for unrecognised codes and also after a caught RuntimeException.
        Logger.i("push", "unknown action: " + action);
        return false;
    }

    protected boolean start(Context context, Intent intent) {
        // NEW_TASK is needed because context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Logger.e("push", "no activity for " + intent);
            return false;
        }
    }
}
