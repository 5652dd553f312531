/*
 * Bound service that holds the single DownloadManager2, created in onCreate and released in
 * onDestroy. Clients reach the manager through BaoKuBinder. When the service is started with a
 * "path" extra, it opens the system installer for that file if the file exists.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import java.io.File;

import oms.mmc.fortunetelling.cn.treasury.baoku.ApkInstaller;
import oms.mmc.fortunetelling.cn.treasury.baoku.DownloadManager2;

/**
 * 宝库下载服务：持有下载队列；通知栏点击已下载完成的应用时安装它（extra package、path）
 */
public class BaoKuService extends Service {

    private DownloadManager2 downloadManager;
    private final BaoKuBinder binder = new BaoKuBinder();

    public class BaoKuBinder extends Binder {
        /**
         * Hands out the service's own manager object, so it works only for clients in the same
         * process.
         */
        public DownloadManager2 getDownloadManager() {
            return downloadManager;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        downloadManager = new DownloadManager2(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A null intent or a missing path does nothing.
        String path = intent == null ? null : intent.getStringExtra("path");
        if (path != null) {
            File file = new File(path);
            if (file.exists()) {
                ApkInstaller.install(this, file);
            }
        }
        // NOT_STICKY means the system does not recreate the service just to redeliver these
        // commands after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        downloadManager.release();
        super.onDestroy();
    }
}
