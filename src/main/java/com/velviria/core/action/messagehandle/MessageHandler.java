/*
 * Routes a pushed action and its content to a handler, and separately fetches notification icons
 * over HTTP. dispatch uses the handler given to setCallback, or a fresh DefaultMessageHandler when
 * none is set, and passes along whatever autoInstall flag was set before the call. loadIcon blocks
 * while it downloads to a temporary cache file, decodes that file and then removes it.
 */
package com.velviria.core.action.messagehandle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;

import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpResponse;
import com.velviria.core.log.Logger;

import java.io.File;
import java.io.IOException;

/**
 * 消息分发：把 (action, actioncontent) 交给回调(应用设置的处理器，没有时用 DefaultMessageHandler)
 */
public class MessageHandler {

    private DefaultMessageHandler callback;
    private boolean autoInstall;

    public void setCallback(DefaultMessageHandler callback) {
        this.callback = callback;
    }

    /**
     * 下载类动作完成后是否直接打开安装界面
     */
    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public boolean dispatch(Context context, String action, String content) {
        // A null or empty action returns false before any handler is created or anything is
        // logged.
        if (TextUtils.isEmpty(action)) {
            return false;
        }
        DefaultMessageHandler handler = callback != null ? callback : new DefaultMessageHandler();
        Logger.i("push", "dispatch action:" + action + " content:" + content);
        return handler.handleMessage(context, action, content, autoInstall);
    }

    /**
     * 下载图片(不可在主线程调用)，失败返回 null
     */
    public Bitmap loadIcon(Context context, String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        // The name comes from the URL's hash, so two URLs with equal hashes share one file name;
        // finally deletes the file whether the download or decode succeeded or not.
        File file = new File(context.getCacheDir(), "push_icon_" + Integer.toHexString(url.hashCode()));
        try {
            HttpRequest request = new HttpRequest.Builder(url).setMethod(0).setRetryPolicy(7000, 1, 1.0f).build();
            HttpResponse response = HttpManager.perform(request, file);
            if (!response.isSuccess()) {
                return null;
            }
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        } catch (IOException e) {
            Logger.e("push", "load icon failed: " + url, e);
            return null;
        } finally {
            file.delete();
        }
    }
}
