package oms.mmc.fu.core;

import android.app.Application;
import android.os.Looper;

import com.nineoldandroids.animation.ValueAnimator;
import com.velviria.base.http.HttpManager;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.concurrent.Callable;

import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.fu.core.module.push.LocalPushManager;
import oms.mmc.fu.core.server.FuServer;
import oms.mmc.fu.core.util.BuyNumRequest;
import oms.mmc.fu.core.util.DataUtils;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.OrderManager;
import oms.mmc.pay.server.OrderServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Shared set-up of the fu tests: fresh singletons, the stand-in servers, waiting, and orders as the pay module stores them. */
public abstract class FuTestBase {
    protected static final long DAY = 24L * 60 * 60 * 1000;

    protected Application app;
    protected FuServer fuServer;
    protected OrderServer orderServer;

    @Before
    public void setUpFu() throws Exception {
        // the fu animations repeat without end: run frames at a fixed pace so idling ends
        ShadowChoreographer.setPaused(true);
        // 16 ms per frame gives about 60 frames a second of looper time.
        ShadowChoreographer.setFrameDelay(Duration.ofMillis(16));
        // nineoldandroids keeps its running animations and its frame handler (bound to an earlier test's looper) in statics
        ValueAnimator.clearAllAnimations();
        ((ThreadLocal<?>) ReflectionHelpers.getStaticField(ValueAnimator.class, "sAnimationHandler")).remove();
        app = RuntimeEnvironment.getApplication();
        // Each of these singletons would otherwise keep an earlier test's Application and data.
        // The field names are matched by reflection.
        for (Class<?> type : new Class<?>[]{OrderDao.class, HttpManager.class, OrderManager.class,
                OrderSyncManager.class, FuDataManager.class, BuyNumRequest.class}) {
            ReflectionHelpers.setStaticField(type, "instance", null);
        }
        ReflectionHelpers.setStaticField(LocalPushManager.class, "mInstance", null);
        ReflectionHelpers.setStaticField(FuPrefs.class, "prefs", null);
        // Reset to -1 so no test starts with an earlier test's selection.
        DataUtils.selectedIndex = -1;
        fuServer = FuServer.start();
        orderServer = OrderServer.start();
    }

    @After
    public void tearDownFu() {
        fuServer.stop();
        orderServer.stop();
    }

    /** Runs the main looper with real time passing for the HTTP threads until done, or fails after timeoutMs. */
    protected static void waitFor(Callable<Boolean> done, long timeoutMs) throws Exception {
        long end = System.currentTimeMillis() + timeoutMs;
        // The check runs first, so a condition that is already true returns without idling. Each
        // round advances the looper by 100 ms.
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
    }

    /** Runs the main looper while ms of real time pass (HTTP threads). */
    protected static void pump(long ms) throws Exception {
        final long end = System.currentTimeMillis() + ms;
        waitFor(() -> System.currentTimeMillis() >= end, ms + 1000);
    }

    /** Lets ms of looper time pass (animations, delays), in steps. */
    protected static void idle(long ms) {
        // Rounds up to whole 100 ms steps: idle(150) runs 200 ms, and idle(0) runs none.
        for (long t = 0; t < ms; t += 100) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    /** The fu of a type (1..9) and id as the screens see it now (catalogue merged with the orders). */
    protected LingFu fu(int type, int id) {
        // type is 1-based here, while DataUtils indexes types from 0.
        return DataUtils.findFu(FuDataManager.getInstance(app).getData(), type - 1, id);
    }

    /** An order row as PayOrderBase stores a paid stage of a fu (stage: a fu with setQingfu/setKaiguang/... applied). */
    protected void storeOrder(LingFu stage, String fuId, String orderId, long firstBuy, long firstKaiGuang, long last) {
        OrderMap map = OrderMap.newInstance(String.valueOf(last), app.getString(R.string.app_id));
        map.putInt("OrderMap_key_order_flags", stage.flags);
        map.putString("OrderMap_key_order_fuid", fuId);
        map.putString("OrderMap_key_order_orderid", orderId);
        // firstJiachiTime and jiachiNumber start at zero for every stored order.
        map.putLong("firstJiachiTime", 0L);
        map.putLong("lastTime", last);
        map.putLong("firstQingFu", firstBuy);
        map.putLong("firstKaiGuang", firstKaiGuang);
        map.putInt("jiachiNumber", 0);
        OrderDao.insertOrder(app, map);
    }

    /**
     * setQingfu is always applied and setKaiguang only on request, giving the flags of that paid
     * stage.
     */
    protected static LingFu stage(int type, int id, boolean kaiguang) {
        LingFu f = new LingFu();
        f.setType(type);
        f.setId(id);
        f.setQingfu();
        if (kaiguang) {
            f.setKaiguang();
        }
        return f;
    }
}
