/*
 * Runs a web page's pay request end to end under Robolectric against a local OrderServer that is
 * started fresh for each test. The page's JsBridge starts the checkout for a result, and the test
 * builds MMCPayActivity from that intent. The test then waits until the product detail shows and
 * presses the pay button. It checks the finished checkout's result code, its returned
 * PayIntentParams and the server's single unpaid order. Finally it passes that result to the
 * WebPayActivity so its PayCallback can report the outcome.
 */
package oms.mmc.pay;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.MMCApplication;
import oms.mmc.callback.PayCallback;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.web.JsBridge;
import oms.mmc.web.WebIntentParams;
import oms.mmc.web.WebPayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A web page's order paid through the checkout: the page cancels, the checkout closes itself with 1003. */
@RunWith(RobolectricTestRunner.class)
public class WebPayTest {

    /**
     * Created in setUp and stopped in tearDown, so each test sees only the orders and requests it
     * caused.
     */
    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        // Runs before the server starts, so anything PayTests keeps between tests is cleared
        // first.
        PayTests.reset();
        server = OrderServer.start();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void cancelledWebPaymentClosesTheCheckout() throws Exception {
        // Maps order W1 to a service id, which is what the checkout's returned params are checked
        // against.
        server.onlineOrders.put("W1", "taisui_diandengqifu_90tian");
        FragmentActivity page = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The object returned for KEY_WEB_PAY must be a WebPayActivity, or the cast throws
        // ClassCastException.
        WebPayActivity webPay = (WebPayActivity) MMCApplication.from(page).getVersionManager(page, MMCApplication.KEY_WEB_PAY);
        // Each callback appends its own word, so the final check proves exactly one callback ran
        // and which one.
        final List<String> told = new ArrayList<String>();
        webPay.setPayCallback(new PayCallback() {
            public void onPaySuccess(String orderState) {
                told.add("success");
            }

            public void onPayFailed() {
                told.add("failed");
            }

            public void onPayCancelled() {
                told.add("cancelled");
            }
        });
        WebIntentParams web = new WebIntentParams();
        web.setProductId("5002");
        web.setProductName("网页测算");
        // The JSON names order W1, matching the server entry above, so the checkout can find the
        // service id for the order.
        new JsBridge(page, MMCPayActivity.class, null, web).MMCOnlinePay("{\"order_id\":\"W1\",\"pay_point\":\"p1\"}");

        // Robolectric records the intent and request code instead of launching the activity, so
        // the test builds the checkout itself from them.
        ShadowActivity.IntentForResult started = shadowOf(page).getNextStartedActivityForResult();
        final Activity checkout = Robolectric.buildActivity(MMCPayActivity.class, started.intent).setup().get();
        final View detail = checkout.findViewById(oms.mmc.R.id.com_velviria_pay_pro_detail);
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return detail.getVisibility() == View.VISIBLE;
            }
        });
        // Checked only after the detail view shows, by which point the checkout has queried the
        // online-order endpoint.
        assertTrue(server.requests.contains("/order/online"));
        checkout.findViewById(oms.mmc.R.id.com_velviria_pay_button).performClick();
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return checkout.isFinishing();
            }
        });

        assertTrue(checkout.isFinishing());
        assertEquals(1003, shadowOf(checkout).getResultCode());
        Intent result = shadowOf(checkout).getResultIntent();
        PayIntentParams back = result.getParcelableExtra(PayIntentParams.KEY);
        assertEquals("taisui_diandengqifu_90tian", back.serviceId);
        assertEquals(1, server.orders.size());
        // The single order the server recorded is not paid, which is what lets the page be told
        // the payment was cancelled.
        assertTrue(!server.orders.values().iterator().next().paid);
        // Hands the checkout's own result code and intent back under the original request code, as
        // the platform would.
        webPay.onActivityResult(started.requestCode, shadowOf(checkout).getResultCode(), result);
        assertEquals("[cancelled]", told.toString());
    }
}
