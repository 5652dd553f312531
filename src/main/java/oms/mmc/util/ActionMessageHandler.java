/*
 * Opens web actions in the in-app browser and passes every other message to DefaultMessageHandler.
 */
package oms.mmc.util;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.core.action.messagehandle.DefaultMessageHandler;

import oms.mmc.app.WebBrowserActivity;

/**
 * 本应用的消息动作处理：网页动作用应用内网页打开，其余交给 DefaultMessageHandler
 */
public class ActionMessageHandler extends DefaultMessageHandler {

    @Override
    public boolean handleMessage(Context context, String action, String content, boolean autoInstall) {
        // The action is trimmed before comparison, so padded action text still matches ACTION_WEB;
        // a null action or empty content falls through to the superclass.
        if (ACTION_WEB.equals(action == null ? null : action.trim()) && !TextUtils.isEmpty(content)) {
            WebBrowserActivity.openUrl(context, content.trim());
            return true;
        }
        return super.handleMessage(context, action, content, autoInstall);
    }
}
