package oms.mmc.pay;

import android.os.Looper;

import com.alipay.sdk.app.PayTask;
import com.velviria.base.http.HttpManager;

import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.order.OrderDao;
import oms.mmc.sync.PaySyncManager;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.DoubleClickGuard;

import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the pay tests. */
final class PayTests {

    private PayTests() {
    }

    /** Drops the singletons that keep the context (and database) of an earlier test, and the click guard. */
    static void reset() {
        // Each listed class keeps its singleton in a static field named "instance". Leaving one
        // set would carry an earlier test's context and database into this one.
        for (Class<?> type : new Class<?>[]{OrderDao.class, UserDataStore.class, OrderManager.class,
                HttpManager.class, PaySyncManager.class, OrderSyncManager.class, FuDataManager.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        // Zero makes the next tap count as the first click, so a test's opening click is not
        // dropped by the guard.
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "lastClickTime", 0L);
        PayTask.setPaid(false);
    }

    /** Runs the main looper while background requests finish, until done says so or 5 s pass. */
    static void settle(Check done) throws Exception {
        long end = System.currentTimeMillis() + 5000;
        do {
            // Idling in 50 ms steps runs posted callbacks and delayed timers. The sleep gives
            // background requests time to post their results.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(20);
        } while (!done.ok() && System.currentTimeMillis() < end);
        // One last idle runs whatever was posted as done turned true or 5 s ran out. settle never
        // fails by itself, so the caller's asserts catch a timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    interface Check {
        boolean ok() throws Exception;
    }
}
