/*
 * Runs a background service that binds clients through ILampService, calls startForeground on
 * every start command, and starts itself again when destroyed. On API 18 and above it also starts
 * GrayInnerService, which uses the same notification id. The binder's lightLamp hands polling over
 * to AlarmHelper.
 */
package oms.mmc.fortunetelling.qifu.provide;

import android.app.Notification;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import oms.mmc.fortunetelling.liba_qifu.ILampService;
import oms.mmc.fortunetelling.qifu.lamp.AlarmHelper;

/**
 * 定時輪詢服務 <br>
 */
public class LampService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return new LampServiceBinder();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Starts the service again through the Application stored by LampSetting.init, so init
        // must have run before this service is destroyed.
        startService(new Intent(LampSetting.getApplication(), LampService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Both branches call startForeground with id 1001 and an empty Notification. From API 18
        // GrayInnerService is started first.
        if (android.os.Build.VERSION.SDK_INT < 18) {
            startForeground(1001, new Notification());
        } else {
            startService(new Intent(this, GrayInnerService.class));
            startForeground(1001, new Notification());
        }
        return Service.START_STICKY;
    }

    public static class GrayInnerService extends Service {

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            // Takes foreground with the same id 1001, then calls stopForeground(true), which
            // removes that notification, and stops itself right away.
            startForeground(1001, new Notification());
            stopForeground(true);
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }
    }

    private class LampServiceBinder extends ILampService.Stub {

        /**
         * Polling starts 10000 ms after the current time. The value 10800 is passed to AlarmHelper
         * unchanged.
         */
        @Override
        public void lightLamp() {
            // 延時 10 秒後開始輪詢
            AlarmHelper.getInstance().startPolling(System.currentTimeMillis() + 10000L, 10800);
        }
    }

}
