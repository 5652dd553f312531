/*
 * Robolectric tests of the settings screen's re-sync button, run against a local OrderServer that
 * records request paths. Each test first clears shared singletons through PayTests.reset. The
 * second test buys a lamp through the real altar and checkout screens, clears the local person and
 * order, and resets again. It then checks that re-sync brings back the person, the order and 365
 * lamp days, and that opening the lamp keeps those days.
 */
package oms.mmc.pay;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;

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

import java.util.List;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.SettingActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiGongfengActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.order.OrderDao;
import oms.mmc.pay.server.OrderServer;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The settings screen's re-sync button: with no orders on the server, and after a paid purchase. */
@RunWith(RobolectricTestRunner.class)
public class RestoreTest {

    private OrderServer server;

    @Before
    public void setUp() throws Exception {
        // The reset comes first so that singletons holding an earlier test's context or database
        // are not reused.
        PayTests.reset();
        server = OrderServer.start();
    }

    @After
    public void tearDown() {
        // The server is stopped and the paid flag cleared so that the next test starts with no
        // server and an unpaid PayTask.
        server.stop();
        PayTask.setPaid(false);
    }

    /** Taps the settings screen's re-sync button and waits for its three toasts. */
    private SettingActivity resync() throws Exception {
        // The count is taken before the tap, so the wait targets three new toasts even when
        // earlier toasts were shown in the same test.
        final int before = ShadowToast.shownToastCount();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // diandeng_layout is the re-sync button on this screen.
        settings.findViewById(R.id.diandeng_layout).performClick();
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return ShadowToast.shownToastCount() >= before + 3;
            }
        });
        return settings;
    }

    @Test
    public void resyncWithNoOrdersOnTheServer() throws Exception {
        final SettingActivity settings = resync();
        final View button = settings.findViewById(R.id.diandeng_layout);

        assertEquals(3, ShadowToast.shownToastCount());
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dingdeng_text5)));
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dade_text1))); // lingfu: an empty list
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dingdeng_text2))); // Tai Sui: onChanged(false)
        // The server lists request paths in order; exactly two recover calls and no other requests
        // are expected.
        assertEquals("[/order/recover, /order/recover]", server.requests.toString());
        assertTrue(UserDataStore.getAllPersons(settings).isEmpty());
        assertTrue(OrderDao.queryOrders(settings, "QiFuMingDeng").isEmpty());
        assertTrue(button.isClickable()); // nothing restored: the button may be tried again at once
    }

    @Test
    public void resyncRestoresAPaidLampAfterTheLocalDataIsCleared() throws Exception {
        PersonMap person = PersonMap.newInstance("张三", 0, 641779200000L, 0, "QiFuMingDeng");
        // With the first-lamp flag false, the altar offers the paid lamp instead of the free first
        // lamp.
        person.putBoolean("Person_first_diandeng", false);
        UserDataStore.addPerson(RuntimeEnvironment.getApplication(), person);
        AppPrefs.setDefaultPersonId(RuntimeEnvironment.getApplication(), person.getID());
        Intent open = new Intent(RuntimeEnvironment.getApplication(), TaisuiGongfengActivity.class).putExtra("PersonMap", person);
        TaisuiGongfengActivity altar = Robolectric.buildActivity(TaisuiGongfengActivity.class, open).setup().get();
        altar.findViewById(R.id.taisui_xingjun_deng).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.taisui_pay_bt).performClick(); // 365 days
        ShadowActivity.IntentForResult started = shadowOf(altar).getNextStartedActivityForResult();
        final MMCPayActivity checkout = Robolectric.buildActivity(MMCPayActivity.class, started.intent).setup().get();
        // The flag is set before pressing pay, so PayTask reports success and the checkout reaches
        // its success layout.
        PayTask.setPaid(true);
        checkout.findViewById(oms.mmc.R.id.com_velviria_pay_button).performClick();
        PayTests.settle(new PayTests.Check() {
            public boolean ok() {
                return checkout.findViewById(oms.mmc.R.id.com_velviria_pay_suc_layout).getVisibility() == View.VISIBLE;
            }
        });
        checkout.findViewById(oms.mmc.R.id.com_velviria_pay_button).performClick(); // "查看"
        // The recorded result is handed to the altar by hand, since the test forwards it itself.
        shadowOf(altar).receiveResult(started.intent, shadowOf(checkout).getResultCode(), shadowOf(checkout).getResultIntent());
        // Exactly one local order must exist before the clearing, so the count after re-sync shows
        // a restore.
        assertEquals(1, OrderDao.queryOrders(altar, "QiFuMingDeng").size());
        // the local data is cleared
        UserDataStore.deletePerson(altar, person);
        OrderDao.removeOrders(altar, "QiFuMingDeng");
        PayTests.reset(); // and the app starts again (no click a moment ago)

        // Re-sync runs with no local person or order, so anything found afterwards came from the
        // server.
        SettingActivity settings = resync();
        // taisui_dingdeng_text1 is the toast checked after a restore.
        assertTrue(ShadowToast.showedToast(settings.getString(R.string.taisui_dingdeng_text1)));
        List<PersonMap> persons = UserDataStore.getAllPersons(settings);
        assertEquals(1, persons.size());
        assertEquals("张三", persons.get(0).getName());
        // getRemainingDays2(1) must report the full 365 bought days on the restored person.
        assertEquals(365, new PersonProfile(persons.get(0)).getRemainingDays2(1));
        assertEquals(1, OrderDao.queryOrders(settings, "QiFuMingDeng").size());

        // the restored person's lamp burns the restored days: no free first lamp to wipe them
        open.putExtra("PersonMap", persons.get(0));
        altar = Robolectric.buildActivity(TaisuiGongfengActivity.class, open).setup().get();
        altar.findViewById(R.id.taisui_xingjun_deng).performClick();
        final Dialog lit = ShadowDialog.getLatestDialog();
        // The lit dialog must not offer the first-lamp button.
        assertNull(lit.findViewById(R.id.first_diandeng_bt));
        PayTests.settle(new PayTests.Check() { // the lamp-day dialog closes from a 2 s timer
            public boolean ok() {
                return !lit.isShowing();
            }
        });
        // The person is read back from the store after the dialog closes, to check that lighting
        // the lamp did not change the days.
        assertEquals(365, new PersonProfile(UserDataStore.getPerson(altar, persons.get(0).getID())).getRemainingDays2(1));
    }
}
