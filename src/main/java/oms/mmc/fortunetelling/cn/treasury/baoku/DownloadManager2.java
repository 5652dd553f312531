/*
 * Queues APK downloads and runs them one at a time on a background HandlerThread, reporting each
 * state change back through a Handler on the thread that built the manager. addTask puts a
 * DownloadTask in the concurrent queue and calls updateQueue, which checks the network and wakes
 * the worker. The worker polls a task, resolves its real URL, streams it into a temp file with
 * Range-based resume, renames it and checks that it parses as a package, then calls updateQueue
 * again to pull the next task. Each state change travels as a Message whose arg1 is the task
 * status and whose arg2 is an error code; dispatchMessage turns it into notification updates, an
 * install for finished files, and listener callbacks. Connectivity broadcasts re-run updateQueue,
 * and cancelTask stops the running task by flagging it and shutting down its HTTP connection.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.cn.treasury.BaoKuService;
import oms.mmc.fortunetelling.cn.treasury.R;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.util.NetworkUtil;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.ConnectTimeoutException;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Implements Handler.Callback so that the Handler created in the constructor routes status
 * messages to handleMessage at the bottom of this class.
 */
public class DownloadManager2 implements Handler.Callback {
    /** 任务队列 **/
    private ConcurrentLinkedQueue<DownloadTask> pendingTasks;
    /**
     * Null while no worker exists; created on demand by startThread or stopThread, and set back to
     * null by updateQueue once the queue is empty.
     */
    private DownloadThread workerThread;

    final Context context;
    final NotificationManager notificationManager;
    /**
     * One Notification object is reused for every task and state; each call to buildNotification
     * rewrites its fields before it is posted under the task's id.
     */
    private Notification notification;
    /**
     * A plain HashSet with no locking; dispatchMessage iterates it on the handler's thread.
     */
    private HashSet<DownloadListener> listeners;
    /**
     * Bound to the looper of the constructing thread, so the worker's status messages are handled
     * there rather than on the download thread.
     */
    private Handler handler;
    /**
     * Percent last pushed to the notification. It is shared by all tasks, reset to 0 on each
     * start, and used to throttle progress redraws.
     */
    private int lastNotifiedPercent = 0;

    /**
     * Must run on a thread with a Looper, since Handler(this) binds to the current thread's
     * looper. The connectivity receiver registered here stays active until release unregisters it.
     */
    public DownloadManager2(Context context) {
        this.context = context;
        pendingTasks = new ConcurrentLinkedQueue<DownloadManager2.DownloadTask>();
        listeners = new HashSet<DownloadListener>();
        handler = new Handler(this);
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
        context.registerReceiver(networkReceiver, new IntentFilter(
                ConnectivityManager.CONNECTIVITY_ACTION));
    }

    /**
     * Fills the shared notification from a status message: arg1 picks the state, arg2 is read only
     * for errors, and the bundle supplies title, percent and, on completion, path and id. Start
     * and progress look the same, with an ongoing, non-clearable bar and a percent such as " 42%".
     * Stop stays ongoing and shows the stopping text. Stopped, complete and error are auto-cancel
     * and show a message line instead.
     */
    @SuppressWarnings("deprecation")
    private Notification buildNotification(Message msg) {
        Bundle data = msg.getData();
        String name = data.getString("name");
        String title = data.getString("title");
        int percent = data.getInt("percent");
        // The RemoteViews is built only on the first call; later calls edit the same views.
        if (notification == null) {
            notification = new Notification();
            notification.contentView = new RemoteViews(context
                    .getPackageName(), R.layout.china_baoku_notify_layout);
        }
        notification.contentView.setImageViewResource(R.id.notify_icon_img,
                android.R.drawable.stat_sys_download);
        notification.when = System.currentTimeMillis();
        notification.contentView.setTextViewText(R.id.notify_title_text, title);
        // Both optional areas are hidden first, so each state below only shows the one it needs.
        // Without this, a progress bar left over from an earlier state would stay visible.
        notification.contentView.setViewVisibility(R.id.notify_top_layout,
                View.GONE);
        notification.contentView.setViewVisibility(R.id.notify_message_text,
                View.GONE);
        switch (msg.arg1) {
            case DownloadTask.STATUS_START:
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(
                        R.id.notify_top_layout, View.VISIBLE);
                notification.flags = Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar,
                        100, percent, false);
                notification.contentView.setTextViewText(R.id.notify_percent_text,
                        String.format("%3d%%", percent));
                // Tapping a running download opens BaoKuActivity; every task uses the same request
                // code 100 and the same intent.
                notification.contentIntent = PendingIntent.getActivity(context,
                        100, new Intent(context, BaoKuActivity.class), 0);
                break;
            case DownloadTask.STATUS_PROGRESSING:
                notification.icon = android.R.drawable.stat_sys_download;
                notification.contentView.setViewVisibility(
                        R.id.notify_top_layout, View.VISIBLE);
                notification.flags = Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR;
                notification.contentView.setProgressBar(R.id.notify_progressbar,
                        100, percent, false);
                notification.contentView.setTextViewText(R.id.notify_percent_text,
                        String.format("%3d%%", percent));
                notification.contentIntent = PendingIntent.getActivity(context,
                        100, new Intent(context, BaoKuActivity.class), 0);
                break;
            // Posted by cancelTask while the worker is still unwinding; the notification stays
            // ongoing until the worker reports STATUS_STOPED.
            case DownloadTask.STATUS_STOP:
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_ONGOING_EVENT
                        | Notification.FLAG_NO_CLEAR;
                notification.contentView.setViewVisibility(
                        R.id.notify_message_text, View.VISIBLE);
                String msgInfo = context
                        .getString(R.string.china_baoku_message_info_stopping);
                notification.contentView.setTextViewText(R.id.notify_message_text,
                        msgInfo);
                break;
            case DownloadTask.STATUS_STOPED:
                notification.icon = android.R.drawable.stat_sys_download_done;
                // Auto-cancel is set here, but dispatchMessage cancels this notification right
                // after posting it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(
                        R.id.notify_message_text, View.VISIBLE);
                String info = context
                        .getString(R.string.china_baoku_message_info_stoped);
                notification.contentView.setTextViewText(R.id.notify_message_text,
                        info);
                break;
            case DownloadTask.STATUS_COMPLETE:
                String path = data.getString("path");
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(
                        R.id.notify_message_text, View.VISIBLE);
                // Tapping the finished notification starts BaoKuService with the package name and
                // file path. The task id is the request code, so each completed task gets its own
                // PendingIntent instead of sharing another task's extras.
                Intent intent = new Intent(context, BaoKuService.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("package", name);
                intent.putExtra("path", path);
                notification.contentIntent = PendingIntent.getService(context,
                        data.getInt("id"), intent, 0);
                String msgInfo2 = context
                        .getString(R.string.china_baoku_message_info_downloaded);
                notification.contentView.setTextViewText(R.id.notify_message_text,
                        msgInfo2);
                break;
            case DownloadTask.STATUS_ERROR:
                notification.icon = android.R.drawable.stat_sys_download_done;
                notification.flags = Notification.FLAG_AUTO_CANCEL;
                notification.contentView.setViewVisibility(
                        R.id.notify_message_text, View.VISIBLE);
                // arg2 carries the negative error code set by the worker; a code with no matching
                // case gives a null message.
                String message = getErrorMessage(msg.arg2);
                LogUtil.d("DownloadManager", "错误信息:" + message);
                notification.contentView.setTextViewText(R.id.notify_message_text,
                        message);
                break;
        }
        return notification;
    }

    /**
     * Snapshots a task into a message tagged 0x7b, the only what value handleMessage dispatches.
     * arg1 takes the task's current status, and the status parameter goes into arg2 as the error
     * code (0 for ordinary updates via createMessage). The bundle copies the fields at this
     * moment, so later changes by the worker do not alter messages already queued.
     */
    private Message buildMessage(int status, DownloadTask task) {
        Message msg = new Message();
        msg.what = 0x7b;
        msg.arg1 = task.status;
        msg.arg2 = status;
        Bundle b = new Bundle();
        b.putInt("percent", task.percent);
        b.putLong("size", task.totalSize);
        b.putLong("progress", task.downloadedSize);
        b.putString("url", task.url);
        b.putString("name", task.name);
        b.putString("title", task.title);
        b.putString("version", task.version);
        b.putInt("id", task.taskId);
        msg.setData(b);
        return msg;
    }

    /**
     * Maps worker error codes to strings. -1 (URL lookup failed) and -4 (connect timeout) share
     * the timeout text; -2 is no network, -3 interrupted, -5 a write failure shown as no space,
     * and -6 not a package. Any other value returns null.
     */
    private String getErrorMessage(int error) {
        String message = null;
        switch (error) {
            case -1:// 请求下载地址失败
                message = context.getString(R.string.china_baoku_message_error_timeout);
                break;
            case -2:// 网络不可用
                message = context.getString(R.string.china_baoku_message_error_nonetwork);
                break;
            case -3:// 下载中断
                message = context.getString(R.string.china_baoku_message_error_networkabort);
                break;
            case -4:// 请求连接超时
                message = context.getString(R.string.china_baoku_message_error_timeout);
                break;
            case -5:// 没有空间
                message = context.getString(R.string.china_baoku_message_error_nospace);
                break;
            case -6:// 不是包
                message = context.getString(R.string.china_baoku_message_error_package);
                break;
        }
        return message;
    }

    /**
     * Callbacks run inside dispatchMessage on the handler's thread. The first argument of each is
     * the task URL, taken from the bundle's "url" key.
     */
    public static interface DownloadListener {
        void onQueued(String pkg, String name);

        void onStart(String pkg, String name, long size, long progress, int percent);

        void onProgress(String pkg, String name, long size, long progress, int percent);

        void onComplete(String pkg, String name, File file);

        void onError(String pkg, String name);

        void onStop(String pkg, String name);

        void onCancel(String pkg, String name, long size, long progress);
    }

    public static String buildFileName(String pkg, String version) {
        StringBuilder sb = new StringBuilder();
        sb.append(pkg);
        if (!FileUtils.isEmpty(version)) {
            sb.append("@").append(version);
        }
        sb.append(".").append("apk");
        return sb.toString();
    }

    /**
     * Per-download state shared by the queue, the worker and the main thread. status holds one of
     * the constants below and is copied into arg1 of every message.
     */
    public static class DownloadTask implements Cloneable {
        /**
         * 初始化
         **/
        static final int STATUS_PREPARE = 0;
        /**
         * 开始
         **/
        static final int STATUS_START = 1;
        /**
         * 下载进度
         **/
        static final int STATUS_PROGRESSING = 2;
        /**
         * 下载完成
         **/
        static final int STATUS_COMPLETE = 3;
        /**
         * 停止(运行中->停止)
         **/
        static final int STATUS_STOP = 4;
        /**
         * 已停止
         */
        static final int STATUS_STOPED = 5;
        /**
         * 下载错误
         **/
        static final int STATUS_ERROR = 6;

        /**
         * Random id seeded from the current time, used as the notification id and as the request
         * code of the completed-download intent.
         */
        public int taskId;
        public String url;
        public String name;
        public String title;
        public String version;
        public int status;
        public int percent;
        /**
         * Set by writeResponse to the response length plus the bytes already on disk.
         */
        public long totalSize = 0;// 总大小
        public long downloadedSize = 0;// 已下载大小

        /**
         * Held while a request is in flight so that cancelTask can shut down its connection from
         * another thread.
         */
        HttpClient httpClient;

        // 控制下载停止
        volatile boolean cancelled = false;

        /**
         * Incremented on each failure in handleError; it only appears in log output.
         */
        int retryCount = 0;

        /**
         * Only addTask creates tasks. status starts at 0 (STATUS_PREPARE) by default, and enqueue
         * sets it again.
         */
        private DownloadTask(String url, String name, String title, String version) {
            this.taskId = new Random(System.currentTimeMillis()).nextInt() + 1000;
            this.url = url;
            this.name = name;
            this.title = title;
            this.version = version;
        }

        /**
         * Shallow field copy via Object.clone, used by getTasks to hand out snapshots; the
         * HttpClient reference is shared, not duplicated. Returns null if cloning throws, and
         * callers skip a null.
         */
        protected DownloadTask copy() {
            DownloadTask task = null;
            try {
                task = (DownloadTask) super.clone();
            } catch (CloneNotSupportedException e) {
                LogUtil.logException("DownloadManager", "", e);
            }
            return task;
        }

        /**
         * Routes clone through copy, so both give the same shallow snapshot.
         */
        @Override
        protected Object clone() {
            return copy();
        }
    }

    /**
     * Any connectivity change re-runs updateQueue, which drops pending requests when the network
     * is gone and resumes the queue when it returns.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            LogUtil.d("DownloadManager", "网络变化了..");
            updateQueue();
        }
    };

    /**
     * Single worker thread: each what-0 message on its own handler downloads one task
     * synchronously, so downloads never overlap.
     */
    private class DownloadThread extends HandlerThread implements Handler.Callback {
        /** 正在下载的任务 **/
        private volatile DownloadTask currentTask = null;

        /**
         * Built lazily because getLooper only has a looper once the thread has started; this
         * handler is separate from the outer class's handler field.
         */
        private Handler handler;

        public DownloadThread() {
            super("DownloadThread");
        }

        /**
         * A failure on a cancelled task is the normal end of a stop, because shutting the
         * connection in cancelTask makes the read throw; it is reported as STATUS_STOPED. Any
         * other failure is counted and reported as an error. The code is -2 when the network is
         * down, in which case shouldRetry has already requeued the task. The code is -3 when the
         * network is up, and the task is dropped.
         */
        private void handleError(Exception e, DownloadTask task) {
            if (task.cancelled) {
                LogUtil.d("DownloadManager", "已经停止下载!");
                task.status = DownloadTask.STATUS_STOPED;
                DownloadManager2.this.handler.sendMessage(createMessage(task));
                return;
            }
            task.retryCount++;
            LogUtil.e("DownloadManager",
                    String.format("请求下载文件%s发现IOExcetion, 错误次数:%d", task.title,
                            task.retryCount), e);
            if (!shouldRetry(task)) {
                task.status = DownloadTask.STATUS_ERROR;
                DownloadManager2.this.handler.sendMessage(buildMessage(-3, task));
            } else {
                task.status = DownloadTask.STATUS_ERROR;
                DownloadManager2.this.handler.sendMessage(buildMessage(-2, task));
            }
        }

        /**
         * Streams the body in 100 KB chunks, appends them to the temp file and sends a progress
         * message after every chunk; the cancelled flag is checked before each read. Once all
         * bytes have arrived, the file is renamed and parsed as a package archive, and only a file
         * that parses is reported complete.
         */
        private void writeResponse(HttpResponse response, DownloadTask task, File cacheFile,
                                   File appFile) {
            InputStream in = null;
            FileOutputStream out = null;
            HttpEntity httpEntity = response.getEntity();
            try {
                // A ranged response reports only the remainder, so bytes already on disk are
                // added: 300 KB cached plus a 700 KB body gives 1000 KB.
                task.totalSize = httpEntity.getContentLength() + task.downloadedSize;
                // Append mode keeps the bytes from an earlier attempt, which matches the Range
                // header set in download.
                out = new FileOutputStream(cacheFile, true);
                in = httpEntity.getContent();
                byte[] buffer = new byte[1024 * 100];
                int hasRead = 0;
                while (!task.cancelled) {
                    if ((hasRead = in.read(buffer)) == -1) {
                        break;
                    }
                    try {
                        out.write(buffer, 0, hasRead);
                    } catch (IOException e) {
                        // A write failure is reported as code -5 and ends the loop. downloadedSize
                        // then stays short of totalSize, so no completion follows.
                        task.status = DownloadTask.STATUS_ERROR;
                        DownloadManager2.this.handler.sendMessage(buildMessage(-5, task));
                        break;
                    }
                    task.downloadedSize += hasRead;
                    // Example: 500 KB of 1000 KB gives 500*100/1000 = 50; doing the maths in long
                    // keeps the multiplication by 100 from overflowing an int.
                    task.percent = (int) (task.downloadedSize * 100 / task.totalSize);
                    task.status = DownloadTask.STATUS_PROGRESSING;
                    DownloadManager2.this.handler.sendMessage(createMessage(task));
                }
                LogUtil.log("DownloadManager", "size=%d, progress=%d", task.totalSize,
                        task.downloadedSize);
                // Reached only when the stream ended with every byte present; a cancelled or
                // failed loop leaves downloadedSize below totalSize.
                if (task.downloadedSize >= task.totalSize) {
                    cacheFile.renameTo(appFile);
                    PackageManager pm = context.getPackageManager();
                    PackageInfo info = null;
                    try {
                        // The archive parse decides success: a file that cannot be parsed is
                        // deleted and reported as -6.
                        info = pm.getPackageArchiveInfo(appFile.getAbsolutePath(), 0);
                    } catch (Exception e) {
                    }
                    if (info == null) {
                        LogUtil.d("DownloadManager", "解析包出错");
                        appFile.delete();
                        task.status = DownloadTask.STATUS_ERROR;
                        DownloadManager2.this.handler.sendMessage(buildMessage(-6, task));
                    } else {
                        task.status = DownloadTask.STATUS_COMPLETE;
                        Message msg = createMessage(task);
                        msg.getData().putString("path", appFile.getAbsolutePath());
                        DownloadManager2.this.handler.sendMessage(msg);
                    }
                } else {
                    // A stop between chunks leaves a partial temp file, which a later download of
                    // the same name and version resumes.
                    if (task.cancelled) {
                        task.status = DownloadTask.STATUS_STOPED;
                        DownloadManager2.this.handler.sendMessage(createMessage(task));
                    }
                }
            } catch (IOException e) {
                // Both catches go to handleError, which tells a cancel apart from a real failure.
                handleError(e, task);
            } catch (Exception e) {
                handleError(e, task);
            } finally {
                // The streams are closed here on every path; the HttpClient itself is shut down by
                // download.
                if (out != null) {
                    try {
                        out.close();
                    } catch (IOException e) {
                    }
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                    }
                }
            }
        }

        /**
         * Runs one task from start to finish on the worker. It makes sure the directories exist
         * and reports completion at once if the final APK already exists. Otherwise it resolves
         * the real download URL and opens a GET with 10 s timeouts, resuming from the temp file
         * when that file has data. Outcomes reach the main handler only as messages.
         */
        private void download(DownloadTask task) {
            String fileName = buildFileName(task.name, task.version);

            File cacheDir = new File(StoragePaths.cacheDir);
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            File appDir = new File(StoragePaths.appDir);
            if (!appDir.exists()) {
                appDir.mkdirs();
            }

            File appFile = new File(appDir, fileName);
            // An existing final file is reported complete without any network access.
            if (appFile.exists()) {
                LogUtil.d("DownloadManager", "文件已经存在");
                task.status = DownloadTask.STATUS_COMPLETE;
                Message msg = createMessage(task);
                msg.getData().putString("path", appFile.getAbsolutePath());
                DownloadManager2.this.handler.sendMessage(msg);
                return;
            }

            File cacheFile = new File(cacheDir, fileName + ".temp");

            try {
                // The resolved address replaces task.url for the request; an empty result is
                // reported as code -1.
                String downloadUrl = UrlResolver.requestUrl(task.url);
                if (FileUtils.isEmpty(downloadUrl)) {
                    LogUtil.e("DownloadManager", "请求下载地址失败!");
                    task.status = DownloadTask.STATUS_ERROR;
                    DownloadManager2.this.handler.sendMessage(buildMessage(-1, task));
                    return;
                }

                LogUtil.log("DownloadManager", "应用名%s,下载地址:%s", task.name, downloadUrl);

                // Line breaks and surrounding spaces are removed before the address is passed to
                // HttpGet.
                downloadUrl = downloadUrl.replace("\n", "").trim();

                // START is sent before the resume offset is read from the temp file, so its bundle
                // carries whatever downloadedSize the task already had.
                task.status = DownloadTask.STATUS_START;
                DownloadManager2.this.handler.sendMessage(createMessage(task));

                DefaultHttpClient httpClient = new DefaultHttpClient();
                HttpParams params = new BasicHttpParams();
                HttpConnectionParams.setConnectionTimeout(params, 10 * 1000);
                HttpConnectionParams.setSoTimeout(params, 10 * 1000);
                httpClient.setParams(params);
                final HttpGet request = new HttpGet(downloadUrl);
                // Example: a 307200-byte temp file sets downloadedSize to 307200 and sends "Range:
                // bytes=307200-", so only the rest is fetched.
                if (cacheFile.exists() && cacheFile.length() > 0) {
                    LogUtil.log("DownloadManager", "缓冲文件存在,%d", cacheFile.length());
                    // 支持断点续传
                    task.downloadedSize = cacheFile.length();
                    // 设置续传请求头
                    request.addHeader("Range", "bytes=" + task.downloadedSize + "-");
                }
                // Stored on the task before execute so that cancelTask can shut down the
                // connection and unblock a waiting read.
                task.httpClient = httpClient;
                HttpResponse response = task.httpClient.execute(request);
                writeResponse(response, task, cacheFile, appFile);
                // Shut down after writeResponse returns, whatever the outcome, then cleared so
                // cancelTask no longer sees it.
                task.httpClient.getConnectionManager().shutdown();
                task.httpClient = null;
            } catch (ConnectTimeoutException e) {
                LogUtil.e("DownloadManager",
                        String.format("请求下载文件-->超时%s发现ConnectTimeoutException, 错误次数:%d",
                                task.title, task.retryCount), e);
                task.status = DownloadTask.STATUS_ERROR;
                DownloadManager2.this.handler.sendMessage(buildMessage(-4, task));
            } catch (IOException e) {
                handleError(e, task);
            } catch (Exception e) {
                handleError(e, task);
            }
        }

        /**
         * Returns true only when the network is down. In that case it also puts the task back on
         * the queue, which sends a queued message to listeners. With the network up, the failure
         * is final.
         */
        private boolean shouldRetry(DownloadTask task) {
            if (!NetworkUtil.isNetworkAvailable(context, false)) {
                enqueue(task);
                return true;
            }
            return false;
        }

        /**
         * Posts one what-0 request unless a task is already running; when the running task ends,
         * its handleMessage calls updateQueue, which asks again.
         */
        public void requestNext() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            if (currentTask != null) {
                LogUtil.d("DownloadManager", "有任务在下载中,请稍候");
                return;
            }
            handler.sendEmptyMessage(0);
        }

        /**
         * Drops requests that have not yet been handled; a download already in progress is left
         * alone.
         */
        public void cancelRequests() {
            if (handler == null) {
                handler = new Handler(getLooper(), this);
            }
            handler.removeMessages(0);
        }

        /**
         * Polls one task, clears any cancelled flag left from an earlier run, downloads it on this
         * thread, then lets updateQueue decide whether to continue, wait or quit. currentTask is
         * set only during the download, and isDownloading and requestNext both read it.
         */
        @Override
        public boolean handleMessage(Message msg) {
            currentTask = pendingTasks.poll();
            if (currentTask != null) {
                currentTask.cancelled = false;
                download(currentTask);
                currentTask = null;
            }
            updateQueue();
            return true;
        }
    }

    /**
     * Resets the task to STATUS_PREPARE so listeners get onQueued, adds it to the tail of the
     * queue, then lets updateQueue start the worker if it is idle. Called from addTask and, for a
     * retry, from the worker thread.
     */
    private void enqueue(DownloadTask task) {
        task.status = DownloadTask.STATUS_PREPARE;
        pendingTasks.offer(task);
        handler.sendMessage(createMessage(task));
        updateQueue();
    }

    /**
     * Plain status update with error code 0.
     */
    private Message createMessage(DownloadTask task) {
        return buildMessage(0, task);
    }

    /**
     * Runs on the handler's thread and turns one status message, chosen by arg1, into notification
     * and listener work. A missing message or bundle is ignored.
     */
    private void dispatchMessage(Message msg) {
        if (msg == null || msg.getData() == null) {
            return;
        }
        Bundle data = msg.getData();
        String pkg = data.getString("url");
        String name = data.getString("name");
        long size = data.getLong("size");
        long progress = data.getLong("progress");
        int percent = data.getInt("percent");
        int id = data.getInt("id");
        Iterator<DownloadListener> it = listeners.iterator();
        if (msg.arg1 == DownloadTask.STATUS_PREPARE) {
            while (it.hasNext()) {
                it.next().onQueued(pkg, name);
            }
        } else if (msg.arg1 == DownloadTask.STATUS_START) {
            LogUtil.d("DownloadManager", "任务开始...");
            Notification notif = buildNotification(msg);
            notificationManager.notify(id, notif);
            // Reset on each start so a new task's progress is measured from 0, since the field is
            // shared by all tasks.
            lastNotifiedPercent = 0;
            while (it.hasNext()) {
                it.next().onStart(pkg, name, size, progress, percent);
            }
        } else if (msg.arg1 == DownloadTask.STATUS_PROGRESSING) {
            // Redraws only after a rise of 7 points or at 100: after a redraw at 14, a value of 20
            // is skipped and 21 redraws. Listeners still hear every chunk.
            if (percent - lastNotifiedPercent >= 7 || percent == 100) {
                lastNotifiedPercent = percent;
                Notification notif = buildNotification(msg);
                notificationManager.notify(id, notif);
            }
            while (it.hasNext()) {
                it.next().onProgress(pkg, name, size, progress, percent);
            }
        } else if (msg.arg1 == DownloadTask.STATUS_COMPLETE) {
            LogUtil.d("DownloadManager", "任务完成");
            String path = data.getString("path");
            // Install and onComplete happen only when the bundle path names an existing file;
            // otherwise no callback fires.
            if (!FileUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    Notification notif = buildNotification(msg);
                    notificationManager.notify(id, notif);
                    ApkInstaller.install(context, file);
                    while (it.hasNext()) {
                        it.next().onComplete(pkg, name, file);
                    }
                }
            }
        } else if (msg.arg1 == DownloadTask.STATUS_ERROR) {
            LogUtil.d("DownloadManager", "任务错误");
            Notification notif = buildNotification(msg);
            notificationManager.notify(id, notif);
            while (it.hasNext()) {
                it.next().onError(pkg, name);
            }
        } else if (msg.arg1 == DownloadTask.STATUS_STOP) {
            Notification notif = buildNotification(msg);
            notificationManager.notify(id, notif);
            while (it.hasNext()) {
                it.next().onStop(pkg, name);
            }
        } else if (msg.arg1 == DownloadTask.STATUS_STOPED) {
            Notification notif = buildNotification(msg);
            notificationManager.notify(id, notif);
            // Posted and then cancelled at once, so a stopped download leaves no notification
            // behind.
            notificationManager.cancel(id);
            while (it.hasNext()) {
                it.next().onCancel(pkg, name, size, progress);
            }
        }
    }

    /**
     * Creates and starts the worker on first use, then asks it for the next task.
     */
    private void startThread() {
        if (workerThread == null) {
            workerThread = new DownloadThread();
            workerThread.start();
        }
        workerThread.requestNext();
    }

    /**
     * Makes sure a worker exists, starting one if needed, and clears its pending requests; the
     * thread keeps running unless updateQueue quits it.
     */
    private void stopThread() {
        if (workerThread == null) {
            workerThread = new DownloadThread();
            workerThread.start();
        }
        workerThread.cancelRequests();
    }

    /** 检查网络·队列·线程等等 **/
    private synchronized void updateQueue() {
        // 网络状态不可用
        if (!NetworkUtil.isNetworkAvailable(context, false)) {
            // Synchronized because the main thread (broadcasts, addTask) and the worker (after
            // each task, on retries) both call it. Without network only pending requests are
            // dropped; the worker stays alive so a later connectivity broadcast can restart the
            // queue.
            LogUtil.d("DownloadManager", "当前网络不可用,请求下载结束.");
            stopThread();
            return;
        }
        // 正在下载
        if (isDownloading()) {
            // A cancelled task that is still winding down counts as idle, so the branches below
            // may run while the worker is busy. requestNext then does nothing, and the worker's
            // own call to updateQueue carries the queue on.
            return; // 不需要做任何处理
        } else {
            // 当前不下载
            if (!pendingTasks.isEmpty()) {
                LogUtil.d("DownloadManager", "progressData : 下载队列不为空");
                // 有任务
                startThread();
            } else {
                // 队列为空
                LogUtil.d("DownloadManager", "progressData : 下载队列为空");
                // With an empty queue the worker is quit and forgotten; stopThread creates one
                // first if none exists, so quit always has a target. When this runs on the worker
                // itself, quit lets the current message finish.
                stopThread();
                workerThread.quit();
                workerThread = null;
            }
        }
    }

    /** 正在运行的task **/
    private boolean isDownloading() {
        // True only for a running task that has not been flagged cancelled; getTasks, getTaskCount
        // and cancelTask all rely on this view.
        return workerThread != null && workerThread.currentTask != null
                && !workerThread.currentTask.cancelled;
    }

    /**
     * Returns snapshots, with the running task first and then the queued tasks in queue order.
     * Setting fields on a snapshot does not change the real task.
     */
    public List<DownloadTask> getTasks() {
        List<DownloadTask> tasks = new ArrayList<DownloadManager2.DownloadTask>();
        if (isDownloading()) {
            DownloadTask task = workerThread.currentTask.copy();
            if (task != null) {
                tasks.add(task);
            }
        }
        for (DownloadTask task : pendingTasks) {
            DownloadTask tmp = task.copy();
            if (tmp != null) {
                tasks.add(tmp);
            }
        }
        return tasks;
    }

    /**
     * Counts the running task plus the queue; a cancelled task that is still winding down is not
     * counted.
     */
    public int getTaskCount() {
        return (isDownloading() ? 1 : 0) + pendingTasks.size();
    }

    /**
     * For the running task, posts STATUS_STOP first (stopping notification and onStop), then flags
     * the task and shuts down its connection; the worker later reports STATUS_STOPED. For a queued
     * task, removes the first match and reports STATUS_STOPED at once. An unknown or empty URL
     * does nothing.
     */
    public void cancelTask(String url) {
        if (FileUtils.isEmpty(url)) {
            return;
        }
        if (isDownloading() && workerThread.currentTask.url.equals(url)) {
            LogUtil.d("DownloadManager", "正在移除下载中的任务...");
            DownloadTask task = workerThread.currentTask;
            task.status = DownloadTask.STATUS_STOP;
            // The message copies the status when it is built, so sending it before setting the
            // flag still delivers STOP.
            handler.sendMessage(createMessage(task));
            // 标记为已取消
            task.cancelled = true;
            if (task.httpClient != null) {
                // Shutting down the connection manager makes a blocked read throw; handleError
                // then sees the flag and reports a stop.
                task.httpClient.getConnectionManager().shutdown();
            }
        } else {
            Iterator<DownloadTask> iterator = pendingTasks.iterator();
            while (iterator.hasNext()) {
                DownloadTask task = iterator.next();
                if (url.equals(task.url)) {
                    iterator.remove();
                    task.status = DownloadTask.STATUS_STOPED;
                    // 标记为已取消
                    task.cancelled = true;
                    handler.sendMessage(createMessage(task));
                    break;
                }
            }
        }
    }

    /**
     * Rejects an empty url and any url already waiting in the queue; the running task is not
     * compared. Each accepted call shows a toast and creates a task with a new random id.
     */
    public void addTask(String url, String name, String title, String version) {
        if (FileUtils.isEmpty(url)) {
            return;
        }
        Iterator<DownloadTask> iterator = pendingTasks.iterator();
        while (iterator.hasNext()) {
            String tmp = iterator.next().url;
            if (url.equals(tmp)) {
                LogUtil.log("DownloadManager", "已存在相同任务");
                Toast.makeText(context, R.string.china_baoku_download_tip_task_exist, Toast.LENGTH_SHORT)
                        .show();
                return;
            }
        }
        DownloadTask task = new DownloadTask(url, name, title, version);
        String msg = context.getString(R.string.china_baoku_download_tip_task_added, title);
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        enqueue(task);
    }

    /**
     * Adding the same listener twice keeps one entry, since listeners is a set.
     */
    public void addListener(DownloadListener listener) {
        listeners.add(listener);
    }

    public void removeListener(DownloadListener listener) {
        listeners.remove(listener);
    }

    /**
     * Undoes the constructor's receiver registration, forgets listeners, queued tasks and all
     * notifications, and flags the running task so it stops at its next chunk. That task's later
     * messages reach no listeners.
     */
    public void release() {
        context.unregisterReceiver(networkReceiver);
        listeners.clear();
        pendingTasks.clear();
        notificationManager.cancelAll();
        // 标记为已取消
        if (workerThread != null && workerThread.currentTask != null) {
            workerThread.currentTask.cancelled = true;
        }
    }

    /**
     * Messages with any other what value are consumed and ignored.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0x7b:
                dispatchMessage(msg);
                break;
        }
        return true;
    }
}
