/*
 * Drives FyLingFuActivity, the box screen for one fu chosen by its type and id extras, through the
 * buy count, paying, signing, consecration, burning, resync after a new install, the free request
 * and the cancel survey. The open helper lets 4 s of looper time pass for the opening animation.
 * The checkout helper taps the box's status button and runs MMCPayActivity, with PayTask's paid
 * switch deciding the Alipay answer. After each step, fu() reads the catalogue merged with the
 * orders again. Network replies come from the fuServer and orderServer of FuTestBase, so waitFor
 * lets real time pass and idle moves looper time.
 */
package oms.mmc.fu.core.ui;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.fu.core.FuTestBase;
import oms.mmc.fu.core.R;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.SettingActivity;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.ui.dialog.CancelReasonDialog;
import oms.mmc.fu.core.ui.dialog.IntroductionDialog;
import oms.mmc.fu.core.util.FuPrefs;
import oms.mmc.fu.core.view.LingFuLayout;
import oms.mmc.fu.core.view.LunarDatePicker;
import oms.mmc.order.OrderDao;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.util.DoubleClickGuard;
import oms.mmc.widget.FullScreenDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuBoxTest extends FuTestBase {

    /**
     * ext_data is the 1-based type and ext_data_1 the id within it.
     */
    private FyLingFuActivity open(int type, int id) {
        Intent intent = new Intent(app, FyLingFuActivity.class).putExtra("ext_data", type).putExtra("ext_data_1", id);
        FyLingFuActivity box = Robolectric.buildActivity(FyLingFuActivity.class, intent).setup().get();
        // idle moves looper time for the opening animation; pump would wait on real time instead.
        idle(4000); // the box opens
        return box;
    }

    /**
     * The box's LingFuLayout is read as the last child of the operation container.
     */
    private static LingFuLayout layoutOf(FyLingFuActivity box) {
        ViewGroup operation = (ViewGroup) box.findViewById(R.id.fy_fu_operation);
        return (LingFuLayout) operation.getChildAt(operation.getChildCount() - 1);
    }

    /** Taps the status button, pays at the checkout (Alipay paid only when set here) or leaves it, and hands its result back. */
    private static MMCPayActivity checkout(FyLingFuActivity box, boolean paid) throws Exception {
        PayTask.setPaid(paid);
        box.findViewById(R.id.fy_fu_operation_item_bottom_status_image).performClick();
        ShadowActivity.IntentForResult started = shadowOf(box).getNextStartedActivityForResult();
        assertEquals(MMCPayActivity.class.getName(), started.intent.getComponent().getClassName());
        MMCPayActivity pay = Robolectric.buildActivity(MMCPayActivity.class, started.intent).setup().get();
        pump(300);
        final View payButton = pay.findViewById(R.id.com_velviria_pay_button);
        // The view to wait for is picked before the tap: the success page when paid, or the pay
        // button coming back when unpaid.
        final View shown = paid ? pay.findViewById(R.id.com_velviria_pay_suc_layout) : payButton;
        payButton.performClick();
        waitFor(() -> shown.getVisibility() == View.VISIBLE, 5000);
        // Reset at once, so any later checkout in the same test is unpaid unless it sets the
        // switch again.
        PayTask.setPaid(false);
        if (paid) {
            // A second tap on the same button leaves the success page.
            payButton.performClick(); // "查看"
        } else {
            pay.onBackPressed();
        }
        assertTrue(pay.isFinishing());
        // Hands the pay page's result code and intent back to the box, in place of the system's
        // result delivery.
        shadowOf(box).receiveResult(started.intent, shadowOf(pay).getResultCode(), shadowOf(pay).getResultIntent());
        return pay;
    }

    /**
     * Counts the cards in the box container.
     */
    private static int cards(FyLingFuActivity box) {
        return ((ViewGroup) box.findViewById(R.id.fy_fu_container_ll)).getChildCount();
    }

    @Test
    public void boxShowsCardsEffectTextBuyCountAndHelp() throws Exception {
        String name = fu(1, 0).fuName;
        // Of the three server orders for this fu, the box shows a buy count of 2, the two added
        // with 1 as the last argument.
        fuServer.addOrder("srv-1", name, 1);
        fuServer.addOrder("srv-2", name, 1);
        fuServer.addOrder("srv-3", name, 2);
        final FyLingFuActivity box = open(1, 0);
        final TextView count = (TextView) box.findViewById(R.id.fy_fu_qing_number);
        // The count appears only after the HTTP reply, so the wait is in real time.
        waitFor(() -> count.getVisibility() == View.VISIBLE, 5000);
        assertEquals(box.getString(R.string.fy_fu_buy_number, "2"), count.getText().toString());
        assertTrue(cards(box) > 0);

        layoutOf(box).effectView.performClick();
        FullScreenDialog effect = (FullScreenDialog) ShadowDialog.getLatestDialog();
        // Type 1, id 0 maps to the first entry of the first effect-text array.
        String expected = box.getResources().getStringArray(ArrayResourceIds.FuArrays.gongXiaoTexts[0])[0];
        assertEquals(expected, ((TextView) effect.getLayoutView().findViewById(R.id.fy_dialog_gongxiao_message)).getText().toString());
        effect.dismiss();

        box.findViewById(R.id.fy_top_menu_image).performClick();
        IntroductionDialog help = (IntroductionDialog) ShadowDialog.getLatestDialog();
        // The help dialog opens on its first page.
        assertEquals(0, ((ViewPager) help.findViewById(R.id.content)).getCurrentItem());
    }

    @Test
    public void requestUnpaidThenPaidThenSignConsecrateAndBurn() throws Exception {
        final FyLingFuActivity box = open(1, 1);
        String name = fu(1, 1).fuName;
        // The card count before buying, compared after buying and again after burning.
        int cardsBefore = cards(box);

        // the checkout answers unpaid: leaving it keeps the fu unowned and shows the cancel survey
        checkout(box, false);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CancelReasonDialog);
        ShadowDialog.getLatestDialog().dismiss();
        // An unpaid checkout stores no order for the fu.
        assertEquals(0, fu(1, 1).list.size());

        // paid (the test sets it) at a checkout showing the fu's name and price: the fu is owned, summoned into
        // the box, and the sign dialog follows
        MMCPayActivity pay = checkout(box, true);
        // The checkout shows the product as the prefix followed by the fu's name, at 19.00.
        assertEquals("请" + name, ((TextView) pay.findViewById(R.id.com_velviria_pay_pro_name)).getText().toString());
        assertEquals("19.00", ((TextView) pay.findViewById(R.id.com_velviria_pay_pro_money)).getText().toString());
        // Looper time for the summon animation, before the new card and the sign dialog appear.
        idle(3000);
        assertEquals(1, fu(1, 1).list.size());
        assertTrue(fu(1, 1).isQingfu());
        assertEquals(cardsBefore + 1, cards(box));
        FullScreenDialog sign = (FullScreenDialog) ShadowDialog.getLatestDialog();
        View form = sign.getLayoutView();
        TextView time = (TextView) form.findViewById(R.id.fy_fu_qianming_text_time);
        time.performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ((LunarDatePicker) picker.findViewById(R.id.fy_fu_dialog_lunarpicker)).setDate(0, 1990, 5, 20, 8);
        picker.findViewById(R.id.fy_fu_dialog_picker_confirm).performClick();
        ((EditText) form.findViewById(R.id.fy_fu_qianming_edit_name)).setText("李四");
        ((EditText) form.findViewById(R.id.fy_fu_qianming_edit_addr)).setText("广州");
        ((ViewGroup) sign.getBottomBar()).getChildAt(0).performClick();
        // Confirms the alert raised by the sign dialog's first bottom button before the label is
        // saved.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(1000);
        // the label is saved into the order; the sign dialog opens again with the same birth month
        LingFu owned = fu(1, 1).list.get(0);
        assertEquals("李四", owned.userLabel.name);
        assertEquals("广州", owned.userLabel.addr);
        box.findViewById(R.id.fy_fu_item_top_image).performClick();
        View again = ((FullScreenDialog) ShadowDialog.getLatestDialog()).getLayoutView();
        // The time field keeps the chosen date as a Calendar in its tag; MONTH counts from 0, so
        // +1 gives the 5 set in the picker.
        Calendar birth = (Calendar) again.findViewById(R.id.fy_fu_qianming_text_time).getTag();
        assertEquals(1990, birth.get(Calendar.YEAR));
        assertEquals(5, birth.get(Calendar.MONTH) + 1);
        assertEquals(20, birth.get(Calendar.DAY_OF_MONTH));
        assertEquals("李四", ((EditText) again.findViewById(R.id.fy_fu_qianming_edit_name)).getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // consecrate
        checkout(box, true);
        // The layout is taken right after the checkout returns, then watched until consecration
        // ends.
        final LingFuLayout layout = layoutOf(box);
        idle(1000);
        // Touch is turned back on when the consecration animation ends, which can take up to 30 s
        // of real time.
        waitFor(() -> layout.isTouchEnabled(), 30000);
        assertTrue(fu(1, 1).isKaiguang());
        // Two stored orders: the request and the consecration.
        assertEquals(2, OrderDao.queryOrders(app, app.getString(R.string.app_id)).size());

        // burn: the server deletes both paid orders, then the local ones go and the box is rebuilt
        View status = box.findViewById(R.id.fy_fu_operation_item_bottom_status_image);
        ((View) status.getParent()).findViewById(R.id.huafu).performClick(); // the footer's, not a card's
        // The first confirm sends the delete requests to the server.
        ShadowDialog.getLatestDialog().findViewById(R.id.huafu_ok).performClick();
        // Waits until the server holds no paid order and a new confirm dialog is showing.
        waitFor(() -> fuServer.orders.values().stream().noneMatch(o -> o.paid)
                        && ShadowDialog.getLatestDialog().findViewById(R.id.huafu_ok) != null
                        && ShadowDialog.getLatestDialog().isShowing(), 20000);
        // The second confirm removes the local orders and rebuilds the box.
        ShadowDialog.getLatestDialog().findViewById(R.id.huafu_ok).performClick();
        idle(3000);
        assertEquals(0, OrderDao.queryOrders(app, app.getString(R.string.app_id)).size());
        assertEquals(0, fu(1, 1).list.size());
        // Back to the card count from before the purchase.
        assertEquals(cardsBefore, cards(box));
    }

    @Test
    public void paidFuComesBackFromTheSettingsResyncAfterANewInstall() throws Exception {
        checkout(open(1, 1), true); // 五路财神符, paid (the test sets it)
        idle(3000);
        // Closes the sign dialog that follows the purchase.
        ShadowDialog.getLatestDialog().dismiss(); // the sign dialog
        String appId = app.getString(R.string.app_id);
        String orderId = OrderDao.queryOrders(app, appId).get(0).getString("OrderMap_key_order_orderid");
        // a new install: no fu rows and no sync mark
        OrderDao.removeOrders(app, appId);
        // Clears od_setting, which holds the sync mark, and refresh reloads the cached data as a
        // new install would.
        app.getSharedPreferences("od_setting", 0).edit().clear().commit();
        FuDataManager.getInstance(app).refresh();
        assertEquals(0, fu(1, 1).list.size());
        // Zeroing the guard's last click time keeps the settings tap from being dropped as a
        // double click.
        ReflectionHelpers.setStaticField(DoubleClickGuard.class, "lastClickTime", 0L);

        // The settings tap starts a resync of orders from the server.
        Robolectric.buildActivity(SettingActivity.class).setup().get().findViewById(R.id.diandeng_layout).performClick();
        waitFor(() -> fu(1, 1).list.size() == 1, 10000);
        assertTrue(fu(1, 1).isQingfu());
        // The same order id comes back from the server.
        assertEquals(orderId, OrderDao.queryOrders(app, appId).get(0).getString("OrderMap_key_order_orderid"));
    }

    @Test
    public void freeRequestAfterRating() throws Exception {
        // The controller is kept for the pause and resume below.
        ActivityController<FyLingFuActivity> controller = Robolectric.buildActivity(FyLingFuActivity.class,
                new Intent(app, FyLingFuActivity.class).putExtra("ext_data", 3).putExtra("ext_data_1", 0)).setup();
        FyLingFuActivity box = controller.get();
        idle(4000);
        View comment = box.findViewById(R.id.fy_fu_operation_item_bottom_comment_text);
        assertEquals(View.VISIBLE, comment.getVisibility());
        // the time that counts as a rating comes from the online config; here 0 s
        app.getSharedPreferences("fuyun_app_data", 0).edit().putInt("haopingtime", 0).commit();
        comment.performClick();
        // Tapping the comment opens the market.
        assertTrue(shadowOf(box).getNextStartedActivity() != null); // the market
        // Pause then resume stands for coming back from the market; with haopingtime at 0, any
        // time away counts as a rating.
        controller.pause().resume();
        Dialog success = ShadowDialog.getLatestDialog();
        // Even the dialog's cancel button goes on to grant the free fu.
        success.findViewById(R.id.fy_fu_dialog_comment_cancel).performClick();
        idle(3000);
        LingFu fu = fu(3, 0);
        assertEquals(1, fu.list.size());
        assertTrue(fu.list.get(0).isFree());
        // The free request clears the first-request mark.
        assertFalse(FuPrefs.isFirstQingFu(app));
        assertEquals(null, shadowOf(box).getNextStartedActivity()); // no checkout for the free fu
    }

    @Test
    public void cancelSurveyOnTheFirstAndFifthCancel() throws Exception {
        FyLingFuActivity box = open(2, 0);
        List<Integer> surveys = new ArrayList<Integer>();
        for (int cancel = 1; cancel <= 6; cancel++) {
            // A survey is counted only when a new dialog appears after the cancel and it is a
            // CancelReasonDialog.
            int before = ShadowDialog.getShownDialogs().size();
            box.onPayCancel();
            List<Dialog> shown = ShadowDialog.getShownDialogs();
            if (shown.size() > before && shown.get(shown.size() - 1) instanceof CancelReasonDialog) {
                surveys.add(cancel);
                shown.get(shown.size() - 1).dismiss();
            }
        }
        // Of six cancels, only the first and the fifth show the survey.
        assertEquals(java.util.Arrays.asList(1, 5), surveys);
    }
}
