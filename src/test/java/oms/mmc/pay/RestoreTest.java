package oms.mmc.pay;

import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.SettingActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.order.OrderDao;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The settings screen's re-sync button with no orders on the server. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        PayTests.reset();
        server = OrderServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void resyncWithNoOrdersOnTheServer() throws Exception {
        final SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        final View button = settings.findViewById(R.id.diandeng_layout);
        button.performClick();
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return ShadowToast.shownToastCount() >= 3;
            }
        });

        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dingdeng_text5)));
        assertTrue(ShadowToast.showedToast("没有数据"));                                     // lingfu: onNoOrders
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dingdeng_text2))); // Tai Sui: onChanged(false)
        assertEquals("[/order/recover, /order/recover]", server.requests.toString());
        assertTrue(UserDataStore.getAllPersons(settings).isEmpty());
        assertTrue(OrderDao.queryOrders(settings, "QiFuMingDeng").isEmpty());
        assertTrue(button.isClickable()); // nothing restored: the button may be tried again at once
    }
}
