package com.velviria.mmconline;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.velviria.mmconline.data.db.DataStore;
import com.velviria.mmconline.data.selection.ActivityLauncher;
import com.velviria.mmconline.server.OnlineServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.concurrent.Callable;

import oms.mmc.user.PersonMap;
import oms.mmc.web.WebIntentParams;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Starts the online stand-in server and clears DataStore's singleton (it keeps the first test's database). */
@RunWith(RobolectricTestRunner.class)
public abstract class OnlineTestBase {

    protected OnlineServer server;

    @Before
    public void startServer() throws Exception {
        // Each test gets a fresh application, so clearing the singleton makes DataStore open that
        // test's database.
        Field f = DataStore.class.getDeclaredField("instance");
        f.setAccessible(true);
        f.set(null, null);
        // Started after the reset, so every test sees an empty server.
        server = OnlineServer.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** What a caller hands to ActivityLauncher: product and pay points. */
    protected static WebIntentParams params() {
        WebIntentParams p = new WebIntentParams();
        p.setProductId("online_product");
        p.setPayPoint("pp1");
        p.setLocalPayPoints(new String[]{"lp1"});
        p.setChannel("test");
        return p;
    }

    /** launchByType from a caller's activity; returns the intent it started. */
    protected static Intent launch(int type) {
        // launchByType needs an activity to start from. The intent it started is read back from
        // that activity's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        ActivityLauncher.launchByType(caller, params(), type);
        return shadowOf(caller).getNextStartedActivity();
    }

    protected static PersonMap person(String name, int gender) {
        Calendar c = Calendar.getInstance();
        // A fixed birth time of 1990-03-07 10:00:00.000 lets stored times compare exactly.
        c.set(1990, Calendar.MARCH, 7, 10, 0, 0);
        c.set(Calendar.MILLISECOND, 0);
        return PersonMap.newInstance(name, gender, c.getTimeInMillis(), 0, "SDK");
    }

    /** Loaders, AsyncTasks and HTTP answer on other threads and post to the main looper. */
    protected static void waitFor(Callable<Boolean> done) throws Exception {
        // Polls at most 200 × 25 ms, about 5 s.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(25);
        }
        // One last check, so a condition met during the final sleep still passes.
        assertTrue("timed out", done.call());
    }

    /** Lets pending loads settle when there is nothing to wait for. */
    protected static void settle() throws Exception {
        // Ten rounds of idle and 20 ms of sleep, about 200 ms in all. The final idle runs anything
        // posted during the last sleep.
        for (int i = 0; i < 10; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }
}
