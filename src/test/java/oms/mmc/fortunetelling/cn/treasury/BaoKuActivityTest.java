/*
 * Runs the treasury screen end to end under Robolectric, against a local AppListServer and a
 * created BaoKuService. setUp starts the server and creates the service, then registers that
 * service's binder with the shadow application, so that a bindService for BaoKuService receives
 * it. tearDown destroys the service and then stops the server. The test opens the screen through
 * the application's initForActivity and waits for the first page of rows. It then downloads the
 * first app until the installer intent appears, and finally queues and cancels a second app while
 * no network is active. waitFor combines real sleeps with idling the main looper, so work that
 * finishes outside the test thread can post its results and have them run.
 */
package oms.mmc.fortunetelling.cn.treasury;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.Callable;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.DownloadManager2;
import oms.mmc.fortunetelling.cn.treasury.baoku.StoragePaths;
import oms.mmc.fortunetelling.cn.treasury.server.AppListServer;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.BaseTaisuiApplication;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BaoKuActivityTest {
    private Application app;
    private AppListServer server;
    /**
     * Created once per test. The same service is asked for its binder again at the end of the test
     * to read the task count.
     */
    private ServiceController<BaoKuService> service;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppListServer.start();
        service = Robolectric.buildService(BaoKuService.class).create();
        // Hands the created service's own binder to any bind aimed at this component name.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, BaoKuService.class),
                service.get().onBind(new Intent()));
    }

    @After
    public void tearDown() {
        service.destroy();
        server.stop();
    }

    /**
     * Checks done every 50 ms of real time and idles the main looper after each sleep, so posted
     * callbacks run. It fails with "timed out" once 15000 ms have passed. If done is already true,
     * it returns without sleeping or idling.
     */
    static void waitFor(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 15000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Builds a fresh row view on each call instead of reading a laid-out child. The button text
     * therefore reflects the adapter's current state, and a click runs the listener that getView
     * attached.
     */
    private static Button action(ListView list, int position) {
        return (Button) list.getAdapter().getView(position, null, list).findViewById(R.id.baoku_item_action);
    }

    @Test
    public void listsAppsThenDownloadsInstallsAndCancels() throws Exception {
        // initForActivity is given a plain Activity and is expected to start BaoKuActivity. The
        // Intent it starts is reused, so the screen opens with the extras the application put on
        // it.
        Activity readings = Robolectric.buildActivity(Activity.class).setup().get();
        ((BaseTaisuiApplication) app).initForActivity(readings);
        Intent open = shadowOf(readings).getNextStartedActivity();
        assertEquals(BaoKuActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<BaoKuActivity> controller = Robolectric.buildActivity(BaoKuActivity.class, open).setup();
        BaoKuActivity baoku = controller.get();
        final ListView list = (ListView) baoku.findViewById(R.id.baoku_list);
        // Rows arrive asynchronously from the server. A count of 10 or more means the first page
        // of ten is in, the page size TreasuryRulesTest checks.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getCount() >= 10;
            }
        });
        ListAdapter adapter = list.getAdapter();
        TextView title = (TextView) adapter.getView(0, null, list).findViewById(R.id.baoku_item_title);
        assertEquals("星辰测算", title.getText().toString());
        assertEquals("下载", action(list, 0).getText().toString());

        // 下载第一个应用：下载完成后打开安装界面
        AppItem first = (AppItem) adapter.getItem(0);
        // Row 0 and server.apps index 0 are the same app. Its versionCode is 1, which is why the
        // file name below uses version "1".
        AppListServer.App served = server.apps.get(0);
        final File apk = new File(StoragePaths.appDir, DownloadManager2.buildFileName(served.packageName, "1"));
        // Removes any apk left by an earlier run, so the bytes compared later come from this
        // download.
        apk.delete();
        PackageInfo archive = new PackageInfo();
        archive.packageName = served.packageName;
        // Registers archive info for the exact path the download produces, so a package-archive
        // lookup on that file returns a PackageInfo naming the served package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);
        action(list, 0).performClick();
        assertEquals("已加入下载：星辰测算", ShadowToast.getTextOfLatestToast());
        // Waits for a VIEW intent, which is how the finished download opens the installer. Peeking
        // leaves the intent in place for getNextStartedActivity below.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Intent next = shadowOf(app).peekNextStartedActivity();
                return next != null && Intent.ACTION_VIEW.equals(next.getAction());
            }
        });
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertArrayEquals(served.apk, Files.readAllBytes(apk.toPath()));
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).getAllNotifications().size());
        // The list item's status reads 0 once its download has completed.
        assertEquals(0, first.getStatus());

        // 没有网络时任务排队；再点一次取消
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the next click queues the task instead of starting it.
        shadowOf(cm).setActiveNetworkInfo(null);
        action(list, 1).performClick();
        // Idles the looper so the click's posted UI update lands before the button text is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("等待中", action(list, 1).getText().toString());
        // A pause and resume of the screen must keep the queued state shown on the row.
        controller.pause().resume();
        assertEquals("等待中", action(list, 1).getText().toString());
        action(list, 1).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("下载", action(list, 1).getText().toString());
        // Asks the service's binder for its download manager. A count of zero shows that the
        // cancel removed the queued task rather than leaving it in the manager.
        assertEquals(0, ((BaoKuService.BaoKuBinder) service.get().onBind(new Intent())).getDownloadManager().getTaskCount());
    }
}
