/*
 * When prefetch is true, starts DownBaokuInfoService from the Application context; when it is
 * false, nothing is started.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.core;

import android.app.Application;
import android.content.Intent;

import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service.DownBaokuInfoService;

/**
 * 宝库推荐：应用启动时在后台预取一个推荐应用
 */
public class WdjExtendManager {

    /**
     * @param prefetch 是否启动预取服务
     */
    public static void init(Application application, boolean prefetch) {
        if (prefetch) {
            application.startService(new Intent(application, DownBaokuInfoService.class));
        }
    }
}
