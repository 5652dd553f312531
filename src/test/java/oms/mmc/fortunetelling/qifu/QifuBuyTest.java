package oms.mmc.fortunetelling.qifu;

import android.content.Intent;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.concurrent.Callable;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.database.PayModel;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.module.activity.PayPageActivity;
import oms.mmc.fortunetelling.qifu.module.activity.QiFuMakeWishActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class QifuBuyTest extends QifuTestBase {

    @Test
    public void buyingALampPaysThroughCheckoutCreatesTheOrderAndOpensTheWishPage() throws Exception {
        // the catalogue's "祈福" button: lamp 1, then the wish page
        IntentLauncher.launchPayPage(app, "1", true, true);
        final PayPageActivity page = Robolectric.buildActivity(PayPageActivity.class, nextStarted()).setup().get();

        page.findViewById(R.id.qingdeng_buy_go).performClick();
        checkout(page, false);
        pump(2500);
        assertTrue(lampServer.calls.toString(), lampServer.calls.isEmpty() || !lampServer.calls.contains("/api/create"));
        assertNull(PayDao.listPays());

        page.findViewById(R.id.qingdeng_buy_go).performClick();
        checkout(page, true);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        }, 8000);
        System.out.println("calls " + lampServer.calls + " orders " + lampServer.orders);
        JSONObject order = lampServer.orders.values().iterator().next();
        assertEquals("1", order.getString("lamp_id"));
        assertEquals(30L * 86400, order.getLong("end_time") - order.getLong("begin_time"));
        PayModel saved = PayDao.findByOrderId(order.getString("list_id"));
        assertEquals("1", saved.lampId);
        assertEquals(order.getLong("end_time") * 1000, saved.endTime);
        Intent wish = nextStarted();
        assertEquals(QiFuMakeWishActivity.class.getName(), wish.getComponent().getClassName());
        assertEquals(order.getString("list_id"), wish.getStringExtra("intent_mingdeng_orderid_or_lamp_id"));
    }
}
