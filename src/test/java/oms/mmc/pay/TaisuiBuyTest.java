/*
 * Robolectric tests of buying lamp days for one stored person. The path runs from the altar's
 * lamp, through the buy dialog, into MMCPayActivity against a local OrderServer, and back to the
 * altar with the checkout's result. setUp stores a person with 5 merit, the first lamp used and a
 * last lamp time of now. buyThroughCheckout drives the whole path; its flag chooses between the
 * success layout's button and a back press. The unpaid test expects the person, the orders and the
 * broadcasts unchanged. The paid test expects 365 days, 5 + 365 merit, one order saved with
 * pay_item 4, and a person-changed broadcast.
 */
package oms.mmc.pay;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Buying lamp days from the Tai Sui altar: lamp -> buy dialog -> checkout -> back to the altar. */
@RunWith(RobolectricTestRunner.class)
public class TaisuiBuyTest {

    /**
     * sentPersonChanged looks for a broadcast with this action.
     */
    private static final String PERSON_CHANGED = "oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data";

    private OrderServer server;
    private Application app;
    private PersonMap person;
    private MMCPayActivity checkout;

    @Before
    public void setUp() throws Exception {
        PayTests.reset();
        server = OrderServer.start();
        app = RuntimeEnvironment.getApplication();
        // a person as AddPersonActivity stores one, whose first lamp was lit and has run out
        Calendar birth = Calendar.getInstance();
        // The fixed birth time, with milliseconds cleared, makes the stored person the same on
        // every run.
        birth.set(1990, Calendar.MAY, 4, 8, 0, 0);
        birth.set(Calendar.MILLISECOND, 0);
        person = PersonMap.newInstance("张三", 0, birth.getTimeInMillis(), 0, "QiFuMingDeng");
        // Starting merit is 5, so the paid test can check that 365 is added.
        person.putInt("Person_gongde", 5);
        person.putBoolean("Person_first_diandeng", false);
        person.putLong("PersonXingJunDengLastTime", System.currentTimeMillis());
        UserDataStore.addPerson(app, person);
        AppPrefs.setDefaultPersonId(app, person.getID());
    }

    @After
    public void tearDown() {
        server.stop();
        PayTask.setPaid(false);
    }

    /** Taps the altar's empty lamp, pays in the buy dialog and returns the altar with the checkout's result. */
    private TaisuiGongfengActivity buyThroughCheckout(boolean pay) throws Exception {
        Intent open = new Intent(app, TaisuiGongfengActivity.class).putExtra("PersonMap", person);
        TaisuiGongfengActivity altar = Robolectric.buildActivity(TaisuiGongfengActivity.class, open).setup().get();
        altar.findViewById(R.id.taisui_xingjun_deng).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // "0/365" shows that the person starts with no lamp days left.
        assertEquals("0/365", ((TextView) dialog.findViewById(R.id.taisui_xiangyou_day_text)).getText().toString());
        dialog.findViewById(R.id.taisui_pay_bt).performClick();

        ShadowActivity.IntentForResult started = shadowOf(altar).getNextStartedActivityForResult();
        checkout = Robolectric.buildActivity(MMCPayActivity.class, started.intent).setup().get();
        final TextView name = (TextView) checkout.findViewById(oms.mmc.R.id.com_velviria_pay_pro_name);
        // The product name is filled in only after setup, so the test waits until it is no longer
        // empty.
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return name.getText().length() > 0;
            }
        });
        assertEquals("太岁点灯365天", name.getText().toString());
        assertEquals("30.00", ((TextView) checkout.findViewById(oms.mmc.R.id.com_velviria_pay_pro_money)).getText().toString());

        final View confirm = checkout.findViewById(oms.mmc.R.id.com_velviria_pay_button);
        final View loading = checkout.findViewById(oms.mmc.R.id.com_velviria_pay_load_layout);
        confirm.performClick();
        // The test waits until the loading layout is hidden before reading the outcome.
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return loading.getVisibility() != View.VISIBLE;
            }
        });
        // Exactly one server order is expected in both branches, since the order is created on
        // confirm, before paying.
        assertEquals(1, server.orders.size());
        if (pay) {
            assertEquals(View.VISIBLE, checkout.findViewById(oms.mmc.R.id.com_velviria_pay_suc_layout).getVisibility());
            confirm.performClick(); // "查看"
        } else {
            // Unpaid, the button keeps its "确认支付" label, and a back press leaves the checkout.
            assertEquals("确认支付", ((TextView) confirm).getText().toString());
            checkout.onBackPressed();
        }
        // Both branches must finish the checkout before its result is forwarded to the altar.
        assertTrue(checkout.isFinishing());
        shadowOf(altar).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        return altar;
    }

    @Test
    public void unpaidCheckoutLeavesThePersonUnchanged() throws Exception {
        buyThroughCheckout(false);

        // The unpaid result code must be 1003, and the paid test expects 1001.
        assertEquals(1003, shadowOf(checkout).getResultCode());
        PersonProfile after = new PersonProfile(UserDataStore.getPerson(app, person.getID()));
        assertEquals(0, after.getRemainingDays2(1));
        assertEquals(5, after.getGongde());
        // No local order may exist under the person's fingerprint after an unpaid checkout.
        assertTrue(OrderDao.getOrdersByFingerPrint(app, person.getFingerPrint()).isEmpty());
        assertFalse(sentPersonChanged());
    }

    @Test
    public void paidCheckoutAddsDaysAndMeritAndSavesTheOrder() throws Exception {
        PayTask.setPaid(true);
        TaisuiGongfengActivity altar = buyThroughCheckout(true);

        assertEquals(1001, shadowOf(checkout).getResultCode());
        PersonProfile after = new PersonProfile(UserDataStore.getPerson(app, person.getID()));
        assertEquals(365, after.getRemainingDays2(1));
        // Only lamp kind 1 gains days; kind 2 stays at zero.
        assertEquals(0, after.getRemainingDays2(2));
        assertEquals(5 + 365, after.getGongde());
        List<OrderMap> orders = OrderDao.getOrdersByFingerPrint(app, person.getFingerPrint());
        assertEquals(1, orders.size());
        assertEquals(4, orders.get(0).getInt("pay_item"));
        // The purchase updates the existing person; a second stored person fails this check.
        assertEquals(1, UserDataStore.getAllPersons(app).size());
        assertTrue(sentPersonChanged());
        assertEquals(app.getString(R.string.taisui_diandeng_text10), ShadowToast.getTextOfLatestToast());

        // the lamp now burns the bought days: the free first lamp does not come back to wipe them
        altar.findViewById(R.id.taisui_xingjun_deng).performClick();
        final Dialog lit = ShadowDialog.getLatestDialog();
        assertNull(lit.findViewById(R.id.first_diandeng_bt));
        // the lamp-day dialog closes itself from a timer after 2 s: wait for it, not the next test
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return !lit.isShowing();
            }
        });
        assertEquals(365, new PersonProfile(UserDataStore.getPerson(app, person.getID())).getRemainingDays2(1));
    }

    private boolean sentPersonChanged() {
        // The shadow application records every sent broadcast, and one matching action is enough
        // to return true.
        for (Intent sent : shadowOf(app).getBroadcastIntents()) {
            if (PERSON_CHANGED.equals(sent.getAction())) {
                return true;
            }
        }
        return false;
    }
}
