/*
 * Handles two broadcast actions. The polling action starts a background check of paid lamps. The
 * start-data action, sent by LampSetting after init, registers QiFuMainActivity's listeners. The
 * check raises at most one notification per run, and only when today matches a reminder day for
 * some lamp.
 */
package oms.mmc.fortunetelling.qifu.provide;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.List;

import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.lamp.DateHelper;
import oms.mmc.fortunetelling.qifu.lamp.NotificationHelper;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.util.LogUtil;

/**
 * 祈福燈廣播接收器 <br>
 */
public class LampReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (!intent.getAction().isEmpty()) {
            if (intent.getAction().equals("OMS.MMC.QIFUMINGDENG.POLLING_SERVICE")) { // 定時輪詢
                // The LampDao query runs on a new thread, not on the thread that called onReceive.
                LampCheckThread thread = new LampCheckThread(context);
                thread.start();
            } else if (intent.getAction().equals("oms.mmc.fortunetelling.startGetData")) {// 初始化後發送的廣播
                QiFuMainActivity.registerListeners();
            }
        }
    }

    private class LampCheckThread extends Thread {
        private Context appContext;

        public LampCheckThread(Context context) {
            // Keeps only the application context, so the thread does not hold on to the receiver's
            // context.
            appContext = context.getApplicationContext();
        }

        @Override
        public void run() {
            LogUtil.d("查询是否有灯即将过期");
            List<Lamp> lamps = LampDao.listPaidLamps();
            if (lamps.size() > 0) {
                boolean show = false;
                for (Lamp lamp : lamps) {
                    long endLampTime = lamp.getEndLampTime();
                    // 15天
                    String end15Days = DateHelper.formatDate(DateHelper.addDays(endLampTime, -15));

                    // 7天
                    String end7Days = DateHelper.formatDate(DateHelper.addDays(endLampTime, -7));

                    String end3Days = DateHelper.formatDate(DateHelper.addDays(endLampTime, -3));
                    String endLight = DateHelper.formatDate(endLampTime);

                    // A day matches when the formatted strings are equal, so the match is only as
                    // fine as DateHelper.formatDate's output. The reminder days are 15, 7 and 3
                    // days before the end, plus the end day itself.
                    String now = DateHelper.formatDate(System.currentTimeMillis());
                    if (now.equals(end3Days) || now.equals(end7Days) || now.equals(end15Days) || now.equals(endLight)) {
                        show = true;
                        // The first matching lamp ends the loop, so several expiring lamps still
                        // give a single notification.
                        break;
                    }
                }

                if (show) {
                    NotificationHelper helper = NotificationHelper.getInstance(appContext);
                    helper.show();
                }
            }
        }
    }
}
