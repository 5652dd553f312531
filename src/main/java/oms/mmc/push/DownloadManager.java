/*
 * Downloads an apk through HttpManager, with one notification per task title. addDownloadTask
 * picks a folder, builds a safe file name, posts an ongoing notification and starts the download.
 * On success the same notification becomes a tap-to-install entry, and with autoInstall the
 * install screen also opens. On error it becomes a failure notice.
 */
package oms.mmc.push;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.NotificationCompat;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.error.HttpError;

import java.io.File;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.util.LogUtil;

/**
 * 下载 apk：下载时显示通知，完成后通知点击安装(autoInstall 时直接打开安装界面)
 */
public class DownloadManager {

    private final Context context;
    private boolean autoInstall;

    public DownloadManager(Context context) {
        // Falls back to the given context when no application context is available.
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    /**
     * @param url     apk 地址
     * @param title   任务标识(同一标识共用一个通知)
     * @param name    应用名，显示在通知上
     * @param version 版本，与应用名一起组成文件名
     */
    public void addDownloadTask(String url, String title, final String name, String version) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
        // getExternalFilesDir returns null when shared storage is unavailable, so files then go to
        // an internal download folder.
        if (dir == null) {
            dir = new File(context.getFilesDir(), "download");
        }
        dir.mkdirs();
        // A null or empty name falls back to the url for both the notification title and the file
        // name.
        final String label = name == null || name.length() == 0 ? url : name;
        // Characters other than letters, digits, underscore, dot and hyphen become underscores;
        // for example, name My App with version 1.2 gives My_App_1.2.apk.
        final File apk = new File(dir, (label + "_" + version).replaceAll("[^\\w.-]", "_") + ".apk");
        // Tasks with the same title share one notification id; a null title hashes the string
        // null.
        final int notifyId = String.valueOf(title).hashCode();
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        nm.notify(notifyId, new NotificationCompat.Builder(context)
                .setSmallIcon(android.R.drawable.stat_sys_download)
                .setContentTitle(label)
                .setContentText(context.getString(R.string.push_download_running))
                .setOngoing(true)
                .build());

        HttpRequest request = new HttpRequest.Builder(url).setMethod(0).setRetryPolicy(15000, 1, 1.0f).build();
        HttpManager.getInstance(context).download(request, apk, new HttpCallback<String>() {
            @Override
            public void onSuccess(String path) {
                Intent install = installIntent(apk);
                // The notification id doubles as the request code, so each title keeps its own
                // install PendingIntent.
                PendingIntent pi = PendingIntent.getActivity(context, notifyId, install, PendingIntent.FLAG_UPDATE_CURRENT);
                nm.notify(notifyId, new NotificationCompat.Builder(context)
                        .setSmallIcon(android.R.drawable.stat_sys_download_done)
                        .setContentTitle(label)
                        .setContentText(context.getString(R.string.push_download_done))
                        .setAutoCancel(true)
                        .setContentIntent(pi)
                        .build());
                // autoInstall is read when the download finishes, so a later setAutoInstall call
                // still affects running tasks.
                if (autoInstall) {
                    context.startActivity(install);
                }
            }

            @Override
            public void onError(HttpError error) {
                LogUtil.d("DownloadManager", "下载失败:" + error);
                // Reusing the id replaces the ongoing progress notification with a dismissible
                // failure notice.
                nm.notify(notifyId, new NotificationCompat.Builder(context)
                        .setSmallIcon(android.R.drawable.stat_notify_error)
                        .setContentTitle(label)
                        .setContentText(context.getString(R.string.push_download_failed))
                        .setAutoCancel(true)
                        .build());
            }
        });
    }

    static Intent installIntent(File apk) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Opens the file by a file URI with the apk MIME type; NEW_TASK is needed because the
        // intent may be started from a non-activity context.
        intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
