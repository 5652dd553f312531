/*
 * Tests the lamp purchase path from the buy page, through the pay checkout, to the fake lamp
 * server and the local PayDao, WishDao and FailOrderDao tables. Helpers open the buy page the way
 * IntentLauncher does, pay for a chosen number of days and seed orders on the fake server. Each
 * test then reads the server's recorded calls and orders, the local tables and the intents the app
 * started. The cases cover a new lamp, a renewal from the expiry prompt, a wish, a create the
 * server refuses and renewals the server misses, where end times must still move forward locally.
 */
package oms.mmc.fortunetelling.qifu;

import android.content.Intent;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.concurrent.Callable;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.database.FailOrderDao;
import oms.mmc.fortunetelling.qifu.database.FailOrderModel;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.database.PayModel;
import oms.mmc.fortunetelling.qifu.database.WishDao;
import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.DateHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.module.activity.PayPageActivity;
import oms.mmc.fortunetelling.qifu.module.activity.QiFuMakeWishActivity;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.pay.MMCPayActivity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying and renewing a lamp through the pay component and the checkout, and the wish after it. */
@RunWith(RobolectricTestRunner.class)
public class QifuPayTest extends QifuTestBase {

    /** The buy page as IntentLauncher.launchPayPage opens it. */
    private PayPageActivity page(String id, boolean newLamp) {
        // Both launch flags get the same newLamp value; the buy page is then built from the intent
        // the launcher started.
        IntentLauncher.launchPayPage(app, id, newLamp, newLamp);
        return Robolectric.buildActivity(PayPageActivity.class, nextStarted()).setup().get();
    }

    /** Buys the checked days, pays at the checkout and waits for the page to close. */
    private void pay(final PayPageActivity page, int daysButton, long timeoutMs) throws Exception {
        ((RadioGroup) page.findViewById(R.id.qingdeng_buy_radioGroup_day)).check(daysButton);
        // The go button only leads to the checkout, and checkout(page, true) then completes the
        // payment there.
        page.findViewById(R.id.qingdeng_buy_go).performClick();
        checkout(page, true);
        // The page finishes only after the pay result and the server work are done, so the test
        // polls up to the timeout instead of asserting at once.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        }, timeoutMs);
    }

    private int count(String call) {
        // The fake server logs each request path, and the frequency of a path is how often it was
        // hit.
        return Collections.frequency(lampServer.calls, call);
    }

    /** An order the lamp server holds for this device (seconds), synced into the app as at start. */
    private JSONObject serverLamp(String listId, String lampId, long endMs) throws Exception {
        // The server works in whole seconds, so 5,000 ms becomes 5 s; end_time below is converted
        // the same way.
        long now = System.currentTimeMillis() / 1000;
        JSONObject order = new JSONObject().put("list_id", listId).put("order_id", listId).put("lamp_id", lampId)
                .put("device_id", BuildFlags.getDeviceId(app)).put("create_time", now).put("begin_time", now)
                .put("end_time", endMs / 1000).put("inuse", "0");
        // The order is keyed by its list ID, which the order also uses as its order ID.
        lampServer.orders.put(listId, order);
        return order;
    }

    @Test
    public void buyingALampCreatesTheOrderOnlyWhenPaidAndOpensTheWishPage() throws Exception {
        PayPageActivity page = page("1", true);
        // Go is clicked without picking a day count, so the preselected option applies, and the
        // checkout shows it as 30 days.
        page.findViewById(R.id.qingdeng_buy_go).performClick();
        // With false the checkout is only opened, not paid.
        MMCPayActivity checkout = checkout(page, false); // the checkout shows the lamp's product and price
        assertEquals("祈福明灯30天", ((TextView) checkout.findViewById(R.id.com_velviria_pay_pro_name)).getText().toString());
        assertEquals("30.00", ((TextView) checkout.findViewById(R.id.com_velviria_pay_pro_money)).getText().toString());
        // After 2,500 ms with no payment there must be no create call, no saved pay (listPays
        // gives null when none exist) and a page that is still open.
        pump(2500);
        assertEquals(0, count("/api/create"));
        assertNull(PayDao.listPays());
        assertFalse(page.isFinishing());

        pay(page, R.id.qingdeng_buy_30_day, 8000);
        JSONObject order = lampServer.orders.values().iterator().next();
        assertEquals("1", order.getString("lamp_id"));
        // 30 days are 30 × 86,400 = 2,592,000 seconds between begin and end.
        assertEquals(30L * 86400, order.getLong("end_time") - order.getLong("begin_time"));
        PayModel saved = PayDao.findByOrderId(order.getString("list_id"));
        assertEquals("1", saved.lampId);
        // The local record keeps milliseconds, so it equals the server's seconds times 1,000.
        assertEquals(order.getLong("end_time") * 1000, saved.endTime);
        Intent wish = nextStarted();
        assertEquals(QiFuMakeWishActivity.class.getName(), wish.getComponent().getClassName());
        // The wish page opens keyed by the new order's list ID.
        assertEquals(order.getString("list_id"), wish.getStringExtra("intent_mingdeng_orderid_or_lamp_id"));
    }

    @Test
    public void renewingFromTheExpiryPromptAddsTheDaysOnTheServerAndInMyLamps() throws Exception {
        // Seeds an order that ends in ten days; oldEnd is in seconds, as the server keeps it.
        long oldEnd = serverLamp("R1", "1", System.currentTimeMillis() + 10 * DAY).getLong("end_time");
        // The start broadcast syncs server orders into PayDao; waiting for R1 makes sure that the
        // renewal acts on a local copy.
        LampSetting.sendStartDataBroadcast();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return PayDao.findByOrderId("R1") != null;
            }
        }, 5000);
        IntentLauncher.launchMainActivityWithOptions(app, true, false);
        QiFuMainActivity main = Robolectric.buildActivity(QiFuMainActivity.class, nextStarted()).setup().get();
        pump(300);
        ((ListView) main.findViewById(R.id.qiandeng_main_list_view)).getChildAt(0)
                .findViewById(R.id.qifu_qiandeng_table_item_lmap1).performClick();
        // The lamp ends within ten days, so clicking it brings the expiry prompt, whose commit
        // button leads to the buy page.
        ShadowDialog.getLatestDialog().findViewById(R.id.qiandeng_guoqi_dialog_commit).performClick();

        pay(Robolectric.buildActivity(PayPageActivity.class, nextStarted()).setup().get(), R.id.qingdeng_buy_90_day, 8000);
        assertEquals(1, count("/api/renewals"));
        // The 90 days are added to the old end, not to now: oldEnd + 7,776,000 s on the server,
        // and the same in milliseconds locally.
        assertEquals(oldEnd + 90L * 86400, lampServer.orders.get("R1").getLong("end_time"));
        assertEquals((oldEnd + 90L * 86400) * 1000, PayDao.findByOrderId("R1").endTime);
        // Drains every started intent, since a renewal must never lead to the wish page.
        for (Intent started = nextStarted(); started != null; started = nextStarted()) {
            assertNotEquals(QiFuMakeWishActivity.class.getName(), started.getComponent().getClassName());
        }
    }

    @Test
    public void aWishIsCheckedPostedSavedAndLeadsToMyLamps() throws Exception {
        // The lamp exists both on the server and as a local paid record, so the wish has an order
        // to update.
        serverLamp("W1", "2", System.currentTimeMillis() + 30 * DAY);
        paidLamp("W1", "2", System.currentTimeMillis() + 30 * DAY);
        IntentLauncher.launchMakeWish(app, "W1");
        final QiFuMakeWishActivity page = Robolectric.buildActivity(QiFuMakeWishActivity.class, nextStarted()).setup().get();
        // Submitting with the fields empty must stop before any request, so no /api/update call
        // follows.
        page.findViewById(R.id.qingdeng_wish_btn_ok).performClick();
        pump(300);
        assertEquals(0, count("/api/update"));

        ((EditText) page.findViewById(R.id.qingdeng_wish_name)).setText("张三");
        ((EditText) page.findViewById(R.id.qingdeng_wish_for)).setText("家人");
        ((EditText) page.findViewById(R.id.qingdeng_wish)).setText("平安健康");
        EditText birthday = (EditText) page.findViewById(R.id.qingdeng_wish_birthday);
        // A touch-down on the birthday field opens the lunar date popup, and its OK button writes
        // the chosen date into the field.
        birthday.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.oms_mmc_lunar_popup_ok).performClick();
        assertFalse(birthday.getText().toString().isEmpty());
        page.findViewById(R.id.qingdeng_wish_btn_ok).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return page.isFinishing();
            }
        }, 8000);

        JSONObject order = lampServer.orders.get("W1");
        assertEquals("张三", order.getString("wish_name"));
        assertEquals("家人", order.getString("wish_bless"));
        assertEquals("平安健康", order.getString("wish_content"));
        // Only checks that some birthday was sent, not its value.
        assertTrue(order.getLong("wish_birthday") != 0);
        assertEquals("平安健康", WishDao.findWish("W1").wish);
        Intent next = nextStarted();
        assertEquals(QiFuMainActivity.class.getName(), next.getComponent().getClassName());
        // After the wish the app returns to QiFu with intent_jump_qiandenglou set.
        assertTrue(next.getBooleanExtra("intent_jump_qiandenglou", false));
    }

    @Test
    public void anOrderTheServerRefusesIsRetriedOnceKeptAndResentWhenQifuOpens() throws Exception {
        // From here on, every request to the server fails.
        lampServer.failAll = true;
        pay(page("2", true), R.id.qingdeng_buy_30_day, 15000);
        // Two create calls: the first one and exactly one retry.
        assertEquals(2, count("/api/create"));
        FailOrderModel failed = FailOrderDao.findAll().get(0);
        assertTrue(failed.isCreate);
        // The wish page still opens with the local order ID that the failure record keeps, and the
        // local pay record holds lamp 2.
        assertEquals(failed.currentOrderId, nextStarted().getStringExtra("intent_mingdeng_orderid_or_lamp_id"));
        assertEquals("2", PayDao.findByOrderId(failed.currentOrderId).lampId);

        lampServer.failAll = false;
        final String orderId = failed.currentOrderId;
        IntentLauncher.launchMainActivity(app);
        // Setting up the main screen resends the kept order; the server then holds it under the
        // same ID, and the failure list is empty.
        Robolectric.buildActivity(QiFuMainActivity.class, nextStarted()).setup();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return lampServer.orders.containsKey(orderId);
            }
        }, 5000);
        assertEquals("2", lampServer.orders.get(orderId).getString("lamp_id"));
        assertTrue(FailOrderDao.findAll().isEmpty());
    }

    @Test
    public void aRenewalTheServerMissesExtendsFromTheOldEndOrFromNow() throws Exception {
        long now = System.currentTimeMillis();
        long oldEnd = now + 10 * DAY;
        // Lamp A still runs for ten more days, while lamp B ended five days ago.
        paidLamp("A", "1", oldEnd);
        paidLamp("B", "2", now - 5 * DAY);
        lampServer.failAll = true;
        // Both renewals fail on the server, so their end times come only from the local rule.
        pay(page("A", false), R.id.qingdeng_buy_30_day, 15000);
        pay(page("B", false), R.id.qingdeng_buy_30_day, 15000);
        // A extends from its old end: addDays(oldEnd, 30), cut to whole seconds by /1000*1000, so
        // that 12,345 ms would become 12,000 ms.
        assertEquals(DateHelper.addDays(oldEnd, 30) / 1000 * 1000, PayDao.findByOrderId("A").endTime);
        // B extends from now instead; the gap to addDays(now, 30) may go down to −1,000 ms because
        // of the cut to seconds, and up to 60,000 ms for the time the test takes.
        long fromNow = PayDao.findByOrderId("B").endTime - DateHelper.addDays(now, 30);
        assertTrue(fromNow + " ms", fromNow > -1000 && fromNow < 60000);
        // Each failed renewal leaves its own failure record.
        assertEquals(2, FailOrderDao.findAll().size());
    }
}
