/*
 * Robolectric tests of the purchase rules shared by the Tai Sui and lingfu flows. Each test starts
 * from PayTests.reset and a bare FragmentActivity host, then drives the real helpers that
 * MMCApplication hands out. They cover saving restored Tai Sui orders against a person, prices
 * from the registered calculator and from the buy dialog, how checkout result codes map to
 * callbacks and stored orders, and a checkout the online config leaves with no payment method.
 * Stored orders are checked through OrderDao, by fingerprint or by module name, not through the
 * helpers themselves.
 */
package oms.mmc.pay;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.umeng.analytics.MobclickAgent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.app.MMCApplication;
import oms.mmc.component.pay.OrderPayment;
import oms.mmc.component.pay.WxPayController;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.module.order.PaymentOrderInfo;
import oms.mmc.fu.core.module.order.PaymentParams.PayType;
import oms.mmc.fu.core.module.price.PriceCalculator;
import oms.mmc.order.OrderDao;
import oms.mmc.order.OrderMap;
import oms.mmc.user.UserDataStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The rules the purchases rest on: duplicate orders, prices, and the checkout's result codes. */
@RunWith(RobolectricTestRunner.class)
public class PayRulesTest {

    private Application app;
    private FragmentActivity host;

    /**
     * PayTests.reset is called before the host is built. The host is a fully set-up
     * FragmentActivity that shows the dialogs and records each activity started for result.
     */
    @Before
    public void setUp() {
        PayTests.reset();
        app = RuntimeEnvironment.getApplication();
        host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    }

    /**
     * Builds a Tai Sui order's content for person id p-1. The day count goes into gongde,
     * xingjunday and the first field of qifupay, and the time goes into lastQifuMil, so two calls
     * with the same time and days give identical content.
     */
    private static MMCPayController.ServiceContent taisuiOrder(long time, int days) throws Exception {
        JSONObject json = new JSONObject()
                .put("ServiceContentVersion", "Kongming_1.0.0").put("name", "李四").put("birthday", 631152000L)
                .put("datetype", 0).put("time", time).put("pay_item", 4).put("gongde", days)
                .put("xingjunday", days).put("shengnianday", 0).put("zhinianday", 0).put("godpay", 1)
                .put("qifupay", days + "-0-0").put("lastQifuMil", time + "-0-0").put("id", "p-1");
        return new MMCPayController.ServiceContent(1, json.toString());
    }

    @Test
    public void restoredOrderIsSavedOnceAndANewerOneUpdatesThePerson() throws Exception {
        long time = System.currentTimeMillis();
        // Saving the same content twice must leave a single stored order under the person's
        // fingerprint, so a restore that runs again does not double it.
        TaisuiPayHelper.saveOrderPerson(app, taisuiOrder(time, 30));
        TaisuiPayHelper.saveOrderPerson(app, taisuiOrder(time, 30));
        // The fingerprint is read back from the saved person, so the order lookup matches whatever
        // the helper stored.
        String fingerPrint = new PersonProfile(UserDataStore.getPerson(app, "p-1")).getFingerPrintWish();
        assertEquals(1, OrderDao.getOrdersByFingerPrint(app, fingerPrint).size());
        assertEquals(30, new PersonProfile(UserDataStore.getPerson(app, "p-1")).getRemainingDays2(1));

        // A later time with 365 days is a different order. It is stored beside the first, raises
        // the remaining days to 365 and updates the same person rather than adding a new one.
        TaisuiPayHelper.saveOrderPerson(app, taisuiOrder(time + 1000, 365));
        assertEquals(2, OrderDao.getOrdersByFingerPrint(app, fingerPrint).size());
        assertEquals(365, new PersonProfile(UserDataStore.getPerson(app, "p-1")).getRemainingDays2(1));
        assertEquals(1, UserDataStore.getAllPersons(app).size());
    }

    @Test
    public void pricesFollowTheChosenItem() throws Exception {
        // lingfu: the calculator the application registers under fy_ver_price gives the base price
        PriceCalculator prices = (PriceCalculator) MMCApplication.from(host).getVersionManager(host, "fy_ver_price");
        assertEquals(19f, prices.getPrice(1, 0, PayType.QING), 0f);
        assertEquals(48f, prices.getPrice(1, 0, PayType.KAIGUANG), 0f);
        assertEquals(38f, prices.getPrice(1, 0, PayType.JIACHI), 0f);
        assertEquals(15f, prices.getPrice(3, 2, PayType.QING), 0f);
        assertEquals("ddfy_wuguiyuncai_kaiguang", PaymentOrderInfo.getResourceKey(1, 0, PayType.KAIGUANG));

        // Tai Sui: each choice of the buy dialog sends its own price, billing item and days
        WxPayController helper = (WxPayController) MMCApplication.from(host).getPayHelper(host);
        // Four parallel tables: each row holds a dialog button id and the day count it stands for,
        // and the expected price and billing item sit at the same index in the other two arrays.
        int[][] choices = {{R.id.taisui_xiangyou_1_day, 1}, {R.id.taisui_xiangyou_30_day, 30},
                {R.id.taisui_xiangyou_90_day, 90}, {R.id.taisui_xiangyou_365_day, 365}};
        float[] price = {2f, 8f, 20f, 30f};
        String[] item = {"taisui_diandengqifu_1tian_16", "taisui_diandengqifu_30tian", "taisui_diandengqifu_90tian",
                "taisui_diandengqifu_24tian_16"};
        for (int i = 0; i < choices.length; i++) {
            // The dialog is shown afresh each round, and each pay click starts one activity for
            // result, so each getNextStartedActivityForResult call pairs with round i.
            helper.showBuyDialog(host, new PersonProfile("王五", 0, 631152000000L, 0, "QiFuMingDeng"), 1);
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialog.findViewById(choices[i][0]).performClick();
            dialog.findViewById(R.id.taisui_pay_bt).performClick();
            PayIntentParams sent = shadowOf(host).getNextStartedActivityForResult().intent.getParcelableExtra(PayIntentParams.KEY);
            assertEquals(price[i], sent.price, 0f);
            assertEquals(item[i], sent.serviceId);
            JSONObject content = new JSONObject(sent.serviceContent.getContent());
            // The chosen days go into shengnianday while xingjunday stays 0; for example, the
            // 90-day button gives shengnianday 90.
            assertEquals(choices[i][1], content.getInt("shengnianday"));
            assertEquals(0, content.getInt("xingjunday"));
        }
    }

    @Test
    public void resultCodesReachTheMatchingCallback() throws Exception {
        // Every callback appends to this one list, so its final order shows which code reached
        // which callback.
        final List<String> told = new ArrayList<String>();
        Intent back = new Intent();
        PayIntentParams params = new PayIntentParams();
        params.orderId = "mmc-42";
        params.serviceContent = taisuiOrder(System.currentTimeMillis(), 30);
        back.putExtra(PayIntentParams.KEY, params);

        // Tai Sui helper (BaseHelper)
        WxPayController helper = (WxPayController) MMCApplication.from(host).getPayHelper(host);
        helper.setPayCallback(new oms.mmc.payment.PayCallback() {
            public void onPaySuccess(String orderId) {
                told.add("success");
            }

            public void onPayFailed() {
                told.add("failed");
            }

            public void onPayCancel() {
                told.add("cancel");
            }
        });
        // The fingerprint is built from the same name and birth instant as the order content
        // (seconds there, milliseconds here), so the lookup finds what a success stores.
        String fingerPrint = new PersonProfile("李四", 0, 631152000000L, 0, "QiFuMingDeng").getFingerPrintWish();
        // Codes 1003 and 1002 come first and must store nothing. Only 1001 then stores the order,
        // which matches the expected cancel, failed, success sequence.
        helper.onActivityResult(PayIntentParams.REQUEST_CODE, 1003, back);
        helper.onActivityResult(PayIntentParams.REQUEST_CODE, 1002, back);
        assertTrue(OrderDao.getOrdersByFingerPrint(app, fingerPrint).isEmpty());
        helper.onActivityResult(PayIntentParams.REQUEST_CODE, 1001, back);
        assertEquals("[cancel, failed, success]", told.toString());
        assertEquals(1, OrderDao.getOrdersByFingerPrint(app, fingerPrint).size());

        // lingfu module (BaseOrderModule)
        told.clear();
        OrderPayment lingfu = (OrderPayment) MMCApplication.from(host).getVersionManager(host, "fy_ver_pay");
        lingfu.setPayCallback(new PayCallback() {
            public void onPaySuccess(String action) {
                told.add("success " + action);
            }

            public void onPayFailure() {
                told.add("failed");
            }

            public void onPayCancel() {
                told.add("cancel");
            }
        });
        // The lingfu result carries its own content. The same intent extra is replaced, so the
        // second helper sees fuid 257 with action 2.
        params.serviceContent = new MMCPayController.ServiceContent(1, new JSONObject().put("fuid", 257).put("payid", "f1")
                .put("action", 2).put("jiachiNumber", 0).put("firstJiachiTime", 0).put("firstQingFu", 1)
                .put("firstKaiGuang", 2).put("lastTime", 2).toString());
        back.putExtra(PayIntentParams.KEY, params);
        lingfu.onActivityResult(PayIntentParams.REQUEST_CODE, 1003, back);
        lingfu.onActivityResult(PayIntentParams.REQUEST_CODE, 1002, back);
        assertTrue(OrderDao.queryOrders(app, "dadelingfu").isEmpty());
        lingfu.onActivityResult(PayIntentParams.REQUEST_CODE, 1001, back);
        // The success callback receives the content's action value, 2 here.
        assertEquals("[cancel, failed, success 2]", told.toString());
        List<OrderMap> orders = OrderDao.queryOrders(app, "dadelingfu");
        assertEquals(1, orders.size());
        // The stored lingfu order takes its id from the params and its flags from fuid, 257.
        assertEquals("mmc-42", orders.get(0).getString("OrderMap_key_order_orderid"));
        assertEquals(257, orders.get(0).getInt("OrderMap_key_order_flags"));
    }

    @Test
    public void checkoutWithNoWayToPayLeftIgnoresConfirm() throws Exception {
        // the online config offers only Google Play, which the Tai Sui checkout does not enable
        app.getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE).edit()
                .putString("payment", "[{\"payType\":\"4\",\"payName\":\"Google Play\"}]").commit();
        WxPayController helper = (WxPayController) MMCApplication.from(host).getPayHelper(host);
        helper.showBuyDialog(host, new PersonProfile("王五", 0, 631152000000L, 0, "QiFuMingDeng"), 1);
        // Confirming the dialog still opens the checkout; the missing payment methods only show
        // inside it.
        ShadowDialog.getLatestDialog().findViewById(R.id.taisui_pay_bt).performClick();
        Intent open = shadowOf(host).getNextStartedActivityForResult().intent;
        MMCPayActivity checkout = Robolectric.buildActivity(MMCPayActivity.class, open).setup().get();
        ListView ways = (ListView) checkout.findViewById(oms.mmc.R.id.com_velviria_pay_choice_listview);
        assertEquals(0, ways.getAdapter().getCount());

        checkout.findViewById(oms.mmc.R.id.com_velviria_pay_button).performClick();
        // With no way to pay listed, the pay button does nothing, and the checkout stays open.
        assertFalse(checkout.isFinishing());
    }
}
