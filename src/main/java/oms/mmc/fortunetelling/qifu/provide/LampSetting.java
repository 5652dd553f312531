/*
 * Holds the settings for the lamp module in static state, which init fills in. init stores the
 * Application, writes the pay point, default item and region into LampConfig.AppSettings, and
 * starts LampService. On first launch it imports local lamps, then broadcasts the start-data
 * action that LampReceiver handles. registerLampReceiver is called separately and picks the pay
 * component and the polling flag.
 */
package oms.mmc.fortunetelling.qifu.provide;

import android.app.Application;
import android.content.Intent;

import oms.mmc.component.ComponentRegistry;
import oms.mmc.fortunetelling.qifu.component.GmPayComponent;
import oms.mmc.fortunetelling.qifu.component.LampPayComponent;
import oms.mmc.fortunetelling.qifu.component.LampResponseCallback;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.util.LogUtil;

/**
 * 負責初始化和設置接口<br>
 */
public class LampSetting {
    private static Application application;
    private static boolean polling = false;

    public static Application getApplication() {
        return application;
    }

    /**
     * 初始化接口參數 <br>
     *
     * @param appId     付費點
     * @param defaultId 默認選中項目
     * @param category  類型標記
     */
    public static void init(Application application, String appId, String defaultId, boolean category) {
        // The Application must be stored first, because startLampService, initAfterFirstLaunch and
        // sendStartDataBroadcast all use it.
        LampSetting.application = application;
        setPayPoint(appId);
        setDefaultId(defaultId);
        setLampFlag(category);
        startLampService();
        initAfterFirstLaunch();
        sendStartDataBroadcast();
    }

    public static void init(Application application, String appId, boolean category) {
        // Passes an empty default id, which setDefaultId turns into "0".
        init(application, appId, "", category);
    }

    public static void setPayPoint(String pool) {
        // A null or empty pay point is only logged, and any appId set earlier is kept.
        if (pool == null) {
            LogUtil.log("LampSetting.class", "付費點不能為空");
        } else if (pool.isEmpty()) {
            LogUtil.log("LampSetting.class", "付費點不能為空");
        } else {
            LampConfig.AppSettings.appId = pool;
        }
    }

    public static void registerLampReceiver(ComponentRegistry register, boolean open, boolean poll) {
        // The flag is read back through isPollingEnabled. When open is true, GmPayComponent is
        // registered under payVersionKey; otherwise LampPayComponent is.
        polling = poll;
        register.register(LampConfig.AppSettings.payVersionKey, open ? GmPayComponent.class : LampPayComponent.class);
    }

    /**
     * 設置類型 <br>
     *
     * @param category
     */
    public static void setLampFlag(boolean category) {
        LampConfig.AppSettings.region = category ? "" : "";
    }

    public static void sendStartDataBroadcast() {
        Intent startDataIntent = new Intent();
        // 設置你這個廣播的action，只有和這個action一樣的接受者纔能接受者這個廣播
        startDataIntent.setAction("oms.mmc.fortunetelling.startGetData");// 用於在應用程序啟動後才執行
        // This action string must equal the one LampReceiver compares against, or
        // registerListeners is never called.
        application.sendBroadcast(startDataIntent);
    }

    /**
     * 設置默認選中項目
     *
     * @param defaultId
     */
    public static void setDefaultId(String defaultId) {
        defaultId = defaultId == null ? "" : defaultId;
        LampConfig.AppSettings.status = defaultId.isEmpty() ? "0" : defaultId;
    }


    /**
     * 使用者初次啟動應用程序時，導入本地數據
     */
    public static void initAfterFirstLaunch() {
        // The first-launch flag is cleared only after importLocalLamps returns. If the import
        // throws, the import is tried again on the next launch.
        boolean isFirstOpen = LampPreferences.isFirstOpenApp(LampSetting.application, true);
        // 程序第一次啟動，
        if (isFirstOpen) {
            /**
             * 導入本地數據
             */
            LampResponseCallback.importLocalLamps();
            /** 標記為已不是第一次打開 */
            LampPreferences.setFirstOpenApp(LampSetting.application, false);
        }
    }

    /**
     * 获取是否当前开启轮询
     */
    public static boolean isPollingEnabled() {
        return polling;
    }

    /**
     * 開啓服務
     */
    private static void startLampService() {
        // Uses the stored Application, so this only works after init has set it.
        Intent lampServiceIntent = new Intent(LampSetting.application, LampService.class);
        LampSetting.application.startService(lampServiceIntent);
    }
}
