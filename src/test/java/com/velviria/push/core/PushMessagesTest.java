/*
 * Robolectric tests of push delivery against a local push server. A payload handed to PushManager
 * reaches BtsGTIntentService. When that service runs, it opens the payload's URL and starts a
 * feedback command. A custom PushAgent message with a picture URL posts a notification whose
 * content intent runs NotifyManagerIntentService, and that service opens the activity named in the
 * message. The last two tests check that the device is registered and tagged, and that the device
 * info upload runs once per version and stops retrying after three failures.
 */
package com.velviria.push.core;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.igexin.sdk.PushManager;
import com.igexin.sdk.message.SetTagCmdMessage;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;
import com.velviria.push.core.bizs.device.DeviceApiImpl;
import com.velviria.push.core.bizs.device.DeviceRegistrar;
import com.velviria.push.core.notify.NotifyManagerIntentService;
import com.velviria.push.core.util.PushInitializer;
import com.velviria.push.server.PushServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowNotificationManager;

import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.SettingActivity;
import oms.mmc.service.BtsGTIntentService;
import oms.mmc.util.DeviceInfoUploader;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PushMessagesTest {

    private PushServer server;
    private Application app;
    private ShadowApplication sa;

    @Before
    public void setUp() throws Exception {
        // The device singletons keep the context of an earlier test's application.
        for (Class<?> c : new Class<?>[] {DeviceRegistrar.class, DeviceApiImpl.class}) {
            // Setting the static instance field to null makes the next getInstance build a new
            // object with this test's application.
            Field f = c.getDeclaredField("instance");
            f.setAccessible(true);
            f.set(null, null);
        }
        server = PushServer.start();
        app = RuntimeEnvironment.getApplication();
        sa = shadowOf(app);
        PushInitializer.init(app);   // as MainActivity does
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Polls up to 200 times at 50 ms, about ten seconds, and idles the main looper before each
     * check so posted callbacks run.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            Thread.sleep(50);
        }
        fail("timed out");
    }

    private Intent nextService(Class<?> type) {
        Intent i;
        // Pulls started services off the shadow's queue and discards any that do not match. After
        // a match, the remaining services stay queued; when nothing matches, null is returned.
        while ((i = sa.getNextStartedService()) != null) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        return null;
    }

    @Test
    public void getuiMessageRunsItsActionAndSendsFeedback() throws Exception {
        // MainActivity.initPush ends with PushController's Context overload set to false; delivery goes on
        Robolectric.buildActivity(MainActivity.class).setup();
        // No service has the Void class name, so this call empties the queue of services started
        // during setup. Later lookups then see only new starts.
        nextService(Void.class);
        byte[] payload = "{\"action\":\"2\",\"actioncontent\":\"http://bless.example/page\"}".getBytes("UTF-8");
        assertTrue(PushManager.getInstance().deliverPayload(app, "task1", "msg1", payload));
        Intent message = nextService(BtsGTIntentService.class);
        // The service is run by hand with flags 0 and start id 1, which stands in for the system
        // delivering the queued start.
        Robolectric.buildService(BtsGTIntentService.class, message).create().startCommand(0, 1);

        Intent open = sa.getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), open.getComponent().getClassName());
        // Action "2" opens the URL given in actioncontent in the web browser screen.
        assertEquals("http://bless.example/page", ((WebIntentParams) open.getParcelableExtra(WebBrowserActivity.EXTRA_PARAMS)).getUrl());
        Intent feedback = nextService(BtsGTIntentService.class);
        // After the action runs, a second start of the same service carries a "command" event as
        // feedback.
        assertEquals("command", feedback.getStringExtra(PushManager.EXTRA_EVENT));
    }

    @Test
    public void umengBigPictureNotificationOpensItsActivity() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // The picture is served under the host and path of bigimgurl, and a launcher icon from the
        // app's resources supplies its bytes.
        server.files.put("/push.example/big.png", Files.readAllBytes(Paths.get("src/main/res/mipmap/taisui_ic_launcher.png")));
        UMessage msg = new UMessage(new JSONObject("{\"msg_id\":\"u1\",\"display_type\":\"custom\","
                + "\"body\":{\"play_sound\":true,\"play_lights\":false},\"extra\":{\"action\":\"3\","
                + "\"actioncontent\":\"" + SettingActivity.class.getName() + "\",\"bigimgurl\":\"https://push.example/big.png\","
                + "\"titletext\":\"新春祈福\",\"contentext\":\"拜太岁保平安\"}}"));
        assertTrue(PushAgent.getInstance(app).deliver(msg));
        final ShadowNotificationManager snm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        // The notification is built off the main thread after the picture is fetched, so the test
        // polls until id 250 is posted.
        waitFor(() -> snm.getNotification(250) != null);
        Notification n = snm.getNotification(250);
        assertEquals("新春祈福", n.extras.getString(Notification.EXTRA_TITLE));
        assertNotNull(n.extras.getParcelable(Notification.EXTRA_PICTURE));
        // play_sound true sets the default sound bit, and play_lights false leaves the lights bit
        // clear.
        assertTrue((n.defaults & Notification.DEFAULT_SOUND) != 0);
        assertTrue((n.defaults & Notification.DEFAULT_LIGHTS) == 0);

        Intent tap = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(NotifyManagerIntentService.class.getName(), tap.getComponent().getClassName());
        // onHandleIntent is called directly, so the action runs on the test thread. Action "3"
        // then starts the activity class named in actioncontent.
        Robolectric.buildIntentService(NotifyManagerIntentService.class, tap).create().get().onHandleIntent(tap);
        assertEquals(SettingActivity.class.getName(), sa.getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deviceIsRegisteredTaggedAndItsInfoUploadedOncePerVersion() throws Exception {
        // MyApplication.initPush registered with Umeng; its callback registers the device and uploads its info.
        waitFor(() -> server.devices.size() == 1 && server.uploads.size() == 1);
        String[] device = server.devices.values().iterator().next();
        // The fourth field of the stored device entry must hold the registration id that PushAgent
        // reports.
        assertEquals(PushAgent.getInstance(app).getRegistrationId(), device[3]);
        waitFor(() -> {
            // Each poll takes services off the queue, so the test waits until a tag-setting result
            // with code "0" comes through.
            Intent i = nextService(BtsGTIntentService.class);
            return i != null && i.getSerializableExtra(PushManager.EXTRA_DATA) instanceof SetTagCmdMessage
                    && "0".equals(((SetTagCmdMessage) i.getSerializableExtra(PushManager.EXTRA_DATA)).getCode());
        });

        // Waits until the first upload's record is saved; otherwise the next call could start
        // while that upload is still running.
        waitFor(() -> DeviceInfoUploader.loadUploadRecord(app) != null);
        DeviceInfoUploader.uploadIfNeeded(app);
        // Gives a second upload time to arrive before the test asserts that none was made.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, server.uploads.size());
    }

    @Test
    public void failedDeviceInfoUploadIsRetriedThreeTimesADay() throws Exception {
        server.failUploads = true;
        for (int attempt = 1; attempt <= 3; attempt++) {
            final int count = attempt;
            if (attempt > 1) {
                // The first attempt comes from the initialization in setUp, and each later call
                // adds one attempt. The saved count must follow these as 1, 2 and 3.
                DeviceInfoUploader.uploadIfNeeded(app);
            }
            waitFor(() -> DeviceInfoUploader.loadUploadRecord(app) != null && DeviceInfoUploader.loadUploadRecord(app).count == count);
        }
        server.failUploads = false;
        DeviceInfoUploader.uploadIfNeeded(app);
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(server.uploads.isEmpty());
        // After three failures, a further call does not upload even though the server now accepts
        // uploads, and the record stays unsuccessful.
        assertFalse(DeviceInfoUploader.loadUploadRecord(app).success);
    }
}
