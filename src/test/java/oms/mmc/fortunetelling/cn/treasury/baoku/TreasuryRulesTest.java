/*
 * Checks two rules of the treasury's data layer without any screen. The first is how
 * AppListFetcher pages through the local AppListServer and retries a page that failed. The second
 * is how DownloadManager2 resumes from a partial file. Each test gets a fresh server from setUp,
 * and tearDown stops whichever server is current. That matters because the paging test stops the
 * server and starts a new one. The download test polls a listener's lists with real sleeps and
 * main-looper idling, then releases the manager before asserting.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.app.Application;
import android.content.pm.PackageInfo;
import android.os.Looper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.server.AppListServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TreasuryRulesTest {
    private Application app;
    private AppListServer server;

    @Before
    public void setUp() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = AppListServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listPagesByTenUntilTheServerHasNoMoreAndRetriesALostPage() throws Exception {
        AppListFetcher fetcher = new AppListFetcher("1");
        List<AppInfo> page1 = fetcher.nextPage();
        // The first page holds exactly ten entries, and entry 0 maps the server's first app: id
        // "100", versionCode 1, version "1.0".
        assertEquals(10, page1.size());
        AppInfo first = page1.get(0);
        assertEquals("100", first.getId());
        assertEquals("星辰测算", first.getTitle());
        assertEquals("com.example.baoku.app0", first.getPackageName());
        assertEquals(1, first.getVersionCode());
        assertEquals("1.0", first.getVersion());
        List<AppInfo> page2 = fetcher.nextPage();
        assertEquals(Arrays.asList("姻缘测试", "每日运势"), Arrays.asList(page2.get(0).getTitle(), page2.get(1).getTitle()));
        // hasMore is still true after the second page. The third call returns null and only then
        // clears hasMore, with loading also false.
        assertTrue(fetcher.isHasMore());
        assertNull(fetcher.nextPage());
        assertFalse(fetcher.isHasMore());
        assertFalse(fetcher.isLoading());

        // 服务器不可达：这一页没有取到，下次重取同一页
        fetcher.reset();
        server.stop();
        // A request that fails returns null but leaves hasMore true and does not move past the
        // page. The call after the restart therefore fetches the first page again.
        assertNull(fetcher.nextPage());
        assertTrue(fetcher.isHasMore());
        // Reassigning the field makes tearDown stop the restarted instance.
        server = AppListServer.start();
        assertEquals("星辰测算", fetcher.nextPage().get(0).getTitle());
    }

    @Test
    public void downloadResumesFromItsPartialFile() throws Exception {
        // Uses app index 3. Its partial and final file names are built from package name plus
        // versionCode, the same way the manager builds them.
        AppListServer.App served = server.apps.get(3);
        String version = String.valueOf(served.versionCode);
        String name = DownloadManager2.buildFileName(served.packageName, version);
        // A partial download sits in the cache dir under the final name plus ".temp", while the
        // finished apk goes to the app dir.
        File partial = new File(StoragePaths.cacheDir, name + ".temp");
        File apk = new File(StoragePaths.appDir, name);
        apk.delete();
        partial.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(partial);
        // Writes the first 1000 bytes, so a correct resume asks for "bytes=1000-" and appends only
        // the rest.
        out.write(served.apk, 0, 1000);
        out.close();
        PackageInfo archive = new PackageInfo();
        archive.packageName = served.packageName;
        // Registers archive info for the final apk path, so a package-archive lookup on the
        // finished file finds the served package.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), archive);

        DownloadManager2 manager = new DownloadManager2(app);
        final List<Long> sizes = new ArrayList<Long>();
        final List<File> done = new ArrayList<File>();
        manager.addListener(new DownloadManager2.DownloadListener() {
            public void onQueued(String pkg, String n) { }
            public void onStart(String pkg, String n, long size, long progress, int percent) { }
            // Only the reported size is kept. Its first value must be the whole apk length, not
            // the length left after the 1000 bytes already on disk.
            public void onProgress(String pkg, String n, long size, long progress, int percent) { sizes.add(size); }
            public void onComplete(String pkg, String n, File file) { done.add(file); }
            // An error adds null, so the wait ends and the list comparison below fails visibly.
            public void onError(String pkg, String n) { done.add(null); }
            public void onStop(String pkg, String n) { }
            public void onCancel(String pkg, String n, long size, long progress) { }
        });
        manager.addTask(AppListFetcher.buildDownloadUrl(served.id), served.packageName, served.name, version);
        long end = System.currentTimeMillis() + 15000;
        // Ends on the first completion or error, or after 15 s without failing here. A timeout
        // then shows up as an empty done list in the assertion.
        while (done.isEmpty() && System.currentTimeMillis() < end) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        manager.release();

        assertEquals(Arrays.asList(apk), done);
        // Exactly one request reached the server, and it carried the range header.
        assertEquals(Arrays.asList("bytes=1000-"), server.ranges);
        assertArrayEquals(served.apk, Files.readAllBytes(apk.toPath()));
        // The ".temp" file no longer exists after completion.
        assertFalse(partial.exists());
        assertEquals((long) served.apk.length, (long) sizes.get(0));
    }
}
