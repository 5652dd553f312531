package oms.mmc.fortunetelling.qifu;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.alipay.sdk.app.PayTask;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import oms.mmc.fortunetelling.qifu.component.LampApiClient;
import oms.mmc.fortunetelling.qifu.database.PayModel;
import oms.mmc.fortunetelling.qifu.lamp.AlarmHelper;
import oms.mmc.fortunetelling.qifu.lamp.ImageLoaderHelper;
import oms.mmc.fortunetelling.qifu.lamp.NotificationHelper;
import oms.mmc.fortunetelling.qifu.server.LampServer;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.pay.server.OrderServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the qifu tests: the stand-in servers, fresh singletons, waiting and the checkout. */
public abstract class QifuTestBase {
    /**
     * 24L makes the product a long: 86,400,000 ms.
     */
    protected static final long DAY = 24L * 60 * 60 * 1000;

    protected Application app;
    protected LampServer lampServer;
    protected OrderServer orderServer;

    @Before
    public void startServers() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // singletons keep the Application of the first test that made them
        if (ImageLoader.getInstance().isInited()) {
            ImageLoader.getInstance().destroy();
        }
        // The field is found by reflection, so the name must match the declaration exactly as
        // spelled.
        clearStatic(ImageLoaderHelper.class, "instancs");
        clearStatic(NotificationHelper.class, "instance");
        clearStatic(LampApiClient.class, "instance");
        new AlarmHelper(); // re-reads the alarm manager into its static fields
        lampServer = LampServer.start();
        orderServer = OrderServer.start();
    }

    @After
    public void stopServers() throws Exception {
        // answers still on their way (the sync at start) land in this test, not in the next one's database
        pump(300);
        // Reset so the next test's checkout starts unpaid.
        PayTask.setPaid(false);
        lampServer.stop();
        orderServer.stop();
    }

    private static void clearStatic(Class<?> type, String name) throws Exception {
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, null);
    }

    /** Runs the main looper, with real time passing for the HTTP and timer threads, until done is true. */
    protected static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        // Idles the main looper before every check so callbacks posted from background threads
        // run. The 50 ms sleep gives those threads real time. Fails once timeoutMs of wall-clock
        // time has passed.
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(50);
        }
    }

    /**
     * Waits ms of real time while running the looper. The extra second only bounds waitFor's own
     * timeout so it cannot fire first.
     */
    protected static void pump(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return System.currentTimeMillis() >= end;
            }
        }, ms + 1000);
    }

    /**
     * The checkout the pay component opened from the given page: runs the pay screen (Alipay paid
     * only when the test set it), leaves it as the user does and hands its result back to the page.
     */
    protected static MMCPayActivity checkout(Activity page, boolean paid) throws Exception {
        PayTask.setPaid(paid);
        ShadowActivity shadowPage = shadowOf(page);
        // The page must have started MMCPayActivity for result. If nothing was started, started is
        // null and the next line throws.
        final ShadowActivity.IntentForResult started = shadowPage.getNextStartedActivityForResult();
        assertTrue(started.intent.getComponent().getClassName().equals(MMCPayActivity.class.getName()));
        final MMCPayActivity pay = Robolectric.buildActivity(MMCPayActivity.class, started.intent).setup().get();
        pump(200);
        final View button = pay.findViewById(R.id.com_velviria_pay_button);
        // The first click starts the payment.
        button.performClick();
        // paying hides the button; the success page or, unpaid, the channel list shows it again
        final View shown = paid ? pay.findViewById(R.id.com_velviria_pay_suc_layout) : button;
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shown.getVisibility() == View.VISIBLE;
            }
        }, 5000);
        // A paid run leaves through the same button on the success page. An unpaid one backs out,
        // as a user would.
        if (paid) {
            button.performClick();
        } else {
            pay.onBackPressed();
        }
        assertTrue(pay.isFinishing());
        // Robolectric does not return results to the caller by itself, so the pay screen's code
        // and intent are handed to the page here.
        shadowPage.receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return pay;
    }

    /** A paid lamp row as the sync writes it, ending at the given time. */
    protected static PayModel paidLamp(String orderId, String lampId, long end) {
        PayModel model = new PayModel();
        model.orderId = orderId;
        model.lampId = lampId;
        // Create and begin time are 30 days before the end. Screens that show the begin date
        // expect end - 30 days.
        model.createTime = end - 30 * DAY;
        model.beginTime = model.createTime;
        model.endTime = end;
        model.save();
        return model;
    }

    protected Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }
}
