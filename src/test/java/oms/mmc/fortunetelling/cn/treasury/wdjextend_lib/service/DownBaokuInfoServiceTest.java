/*
 * Checks the start-up prefetch. Creating the application must have asked to start
 * DownBaokuInfoService, and running that service against the local server must save the first
 * listed app that is not installed into the "settings" preferences. Because app0 is marked
 * installed, the expected pick is app1, with id "101", title, version and description as served.
 * The launch counter "qidong_cishu" must read 1 after this single start command.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppListFetcher;
import oms.mmc.fortunetelling.cn.treasury.server.AppListServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DownBaokuInfoServiceTest {
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        server = AppListServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void startUpPrefetchSavesTheFirstAppNotInstalled() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // MyApplication.onCreate 经 WdjExtendManager.init 启动预取服务
        Intent started = null;
        // Drains every started-service intent recorded since the application was created and keeps
        // the last one for this service. Other services may appear in the same queue.
        for (Intent i = shadowOf(app).getNextStartedService(); i != null; i = shadowOf(app).getNextStartedService()) {
            if (DownBaokuInfoService.class.getName().equals(i.getComponent().getClassName())) {
                started = i;
            }
        }
        assertNotNull(started);

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.baoku.app0";
        installed.applicationInfo = new ApplicationInfo();
        installed.applicationInfo.packageName = installed.packageName;
        // With app0 installed, the service must skip the first list entry.
        shadowOf(app.getPackageManager()).installPackage(installed);

        // Creates the service with the exact intent the application sent and delivers one start
        // command with flags 0 and start id 1.
        Robolectric.buildService(DownBaokuInfoService.class, started).create().startCommand(0, 1);
        SharedPreferences settings = app.getSharedPreferences("settings", 0);
        long end = System.currentTimeMillis() + 15000;
        while (!settings.contains("taskname")) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
        // "taskname" may be written before the other keys, so a short extra wait lets the
        // remaining writes land before they are read.
        Thread.sleep(200);
        assertEquals("com.example.baoku.app1", settings.getString("taskname", null));
        assertEquals("周公解梦", settings.getString("title", null));
        assertEquals(AppListFetcher.buildDownloadUrl("101"), settings.getString("url", null));
        assertEquals("1.1", settings.getString("version", null));
        assertEquals("周公解梦，好用的命理工具。", settings.getString("des", null));
        assertEquals(1, settings.getInt("qidong_cishu", 0));
    }
}
