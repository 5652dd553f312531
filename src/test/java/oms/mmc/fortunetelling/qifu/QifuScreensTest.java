/*
 * Drives QiFuMainActivity under Robolectric through its two pages: the lamp catalogue and the grid
 * of paid lamps. Each test opens the screen with the open helper, which makes the app's own launch
 * call and then builds the activity from the intent that call queued, so the launcher's extras
 * reach the screen. Paid lamps are stored with paidLamp before opening, because the grid reads the
 * stored rows when it is built. After each tap the tests read the newest dialog from ShadowDialog
 * or the next started intent and check the page, dialog or extras that the tap produced.
 */
package oms.mmc.fortunetelling.qifu;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

import oms.mmc.fortunetelling.liba_qifu.R;
import oms.mmc.fortunetelling.qifu.adapter.LampListAdapter;
import oms.mmc.fortunetelling.qifu.base.Lamp;
import oms.mmc.fortunetelling.qifu.database.LampDao;
import oms.mmc.fortunetelling.qifu.database.PayDao;
import oms.mmc.fortunetelling.qifu.lamp.DateHelper;
import oms.mmc.fortunetelling.qifu.lamp.IntentLauncher;
import oms.mmc.fortunetelling.qifu.module.QiFuMainActivity;
import oms.mmc.fortunetelling.qifu.module.activity.PayPageActivity;
import oms.mmc.fortunetelling.qifu.widget.GuideDialog;
import oms.mmc.fortunetelling.qifu.widget.LampDetailDialog;
import oms.mmc.fortunetelling.qifu.widget.LampExpireDialog;
import oms.mmc.fortunetelling.qifu.widget.QingdengDetailDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The catalogue (page 0) and My lamps (page 1) of QiFuMainActivity. */
@RunWith(RobolectricTestRunner.class)
public class QifuScreensTest extends QifuTestBase {

    /**
     * Pairs one launch with one build, because nextStarted takes the intent that the launcher
     * queued on the application. The 300 ms pump lets the work started at creation settle before
     * any view is read.
     */
    private QiFuMainActivity open(boolean myLamps) throws Exception {
        // as the altar's lamp icon (page 0) or the reminder and the wish page (page 1) open it
        if (myLamps) {
            // With the options true, false the screen lands on page 1, which the My lamps test
            // checks; the plain launch below lands on page 0.
            IntentLauncher.launchMainActivityWithOptions(app, true, false);
        } else {
            IntentLauncher.launchMainActivity(app);
        }
        // setup() runs create, start and resume, so views are laid out and can take clicks.
        QiFuMainActivity main = Robolectric.buildActivity(QiFuMainActivity.class, nextStarted()).setup().get();
        pump(300);
        return main;
    }

    @Test
    public void catalogueKeepsPagerAndStripInStepAndOpensInfoBuyAndGuide() throws Exception {
        // Read before opening so that lamps.get(6) can be matched against pager page 6; the test
        // counts on the pager, the strip and this list sharing one order.
        List<Lamp> lamps = LampDao.listAllLamps();
        QiFuMainActivity main = open(false);
        assertEquals(0, main.getViewPager().getCurrentItem());
        assertFalse(main.getTopBarView().isShown());   // the layout's own bar is the only one
        ViewPager top = (ViewPager) main.findViewById(R.id.qingdeng_top_viewPager);
        RecyclerView strip = (RecyclerView) main.findViewById(R.id.qingdeng_bottom_recyclerView);
        // Eight pages and eight thumbnails, the same count as the catalogue seeded at launch.
        assertEquals(8, top.getAdapter().getCount());
        assertEquals(8, strip.getAdapter().getItemCount());

        ((LampListAdapter.LampViewHolder) strip.findViewHolderForAdapterPosition(3)).thumbView.performClick();
        // Tapping thumbnail 3 moves the pager to page 3; the pump lets the pager settle before its
        // current item is read.
        pump(200);
        assertEquals(3, top.getCurrentItem());
        // The other direction: moving the pager to page 6 must scroll the strip until item 6 is
        // visible.
        top.setCurrentItem(6);
        pump(300);
        assertTrue(((LinearLayoutManager) strip.getLayoutManager()).findLastVisibleItemPosition() >= 6);

        // the lamp's name on the shown page opens its info; its button opens the buy page
        String name = lamps.get(6).getLampName();
        // The ViewPager keeps neighbouring pages as children too, so the loop matches the box by
        // its lamp name instead of taking a child index.
        for (int i = 0; i < top.getChildCount(); i++) {
            TextView box = (TextView) top.getChildAt(i).findViewById(R.id.qifu_qingdeng_lamp_box);
            if (name.equals(box.getText().toString())) {
                box.performClick();
            }
        }
        Dialog info = ShadowDialog.getLatestDialog();
        assertTrue(info instanceof QingdengDetailDialog && info.isShowing());
        assertEquals(name, ((TextView) info.findViewById(R.id.qingdeng_detail_name)).getText().toString());
        info.findViewById(R.id.qingdeng_detail_qifu_button).performClick();
        // The pay page is started from the dialog and is queued on the application's shadow, so
        // nextStarted finds it.
        Intent buy = nextStarted();
        assertEquals(PayPageActivity.class.getName(), buy.getComponent().getClassName());
        // A purchase from the catalogue carries the lamp id and turns on the wish flag; a renewal
        // in the expiry test carries an order id instead.
        assertEquals(lamps.get(6).getLampId(), buy.getStringExtra("intent_mingdeng_orderid_or_lamp_id"));
        assertTrue(buy.getBooleanExtra("intent_is_goto_wish", false));

        main.findViewById(R.id.main_top_right).performClick();
        Dialog guide = ShadowDialog.getLatestDialog();
        assertTrue(guide instanceof GuideDialog);
        ViewPager pages = (ViewPager) guide.findViewById(R.id.content);
        assertEquals(4, pages.getAdapter().getCount());
        View done = guide.findViewById(R.id.done);
        // The guide's done button cannot be clicked until the last of its four pages (index 3) is
        // shown.
        assertFalse(done.isClickable());
        pages.setCurrentItem(3);
        assertTrue(done.isClickable());
        done.performClick();
        assertFalse(guide.isShowing());
    }

    @Test
    public void myLampsShowsPaidLampsWithDatesAndTheRequestCell() throws Exception {
        // The end is 100 days ahead, far beyond the 15-day warning, so the lamp shows as lit.
        long end = System.currentTimeMillis() + 100 * DAY;
        paidLamp("A", "1", end);
        QiFuMainActivity main = open(true);
        assertEquals(1, main.getViewPager().getCurrentItem());
        ListView grid = (ListView) main.findViewById(R.id.qiandeng_main_list_view);
        // One lamp plus the request cell fit in a single row of the list.
        assertEquals(1, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        assertEquals(LampDao.findLampById("1").getLampName(), text(row, R.id.qifu_qiandeng_table_item_lmap_name1));
        // The second slot of that row holds the request cell with its fixed label, not a second
        // lamp.
        assertEquals("请灯", text(row, R.id.qifu_qiandeng_table_item_lmap_name2));

        row.findViewById(R.id.qifu_qiandeng_table_item_lmap1).performClick();
        Dialog detail = ShadowDialog.getLatestDialog();
        assertTrue(detail instanceof LampDetailDialog && detail.isShowing());
        // The end date shown is the stored endTime, formatted as yyyy-MM-dd.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.qiandeng_detail_endTime)
                .contains(DateHelper.formatDateWithPattern(end, "yyyy-MM-dd")));
        // paidLamp sets the begin time to end minus 30 days, so with the end 100 days ahead the
        // begin date shown is 70 days ahead.
        assertTrue(text(detail.getWindow().getDecorView(), R.id.qiandeng_detail_beginTime)
                .contains(DateHelper.formatDateWithPattern(end - 30 * DAY, "yyyy-MM-dd")));

        // Tapping the request cell sends the pager back to the catalogue on page 0.
        row.findViewById(R.id.qifu_qiandeng_table_item_lmap2).performClick();
        assertEquals(0, main.getViewPager().getCurrentItem());
    }

    @Test
    public void expiryStatesFollowThe15DayTheExpiredAndThe30DaysPastThresholds() throws Exception {
        long now = System.currentTimeMillis();
        // Each lamp sits an hour or more from its threshold, so the time spent between storing and
        // opening cannot move it across.
        long hour = DAY / 24;
        paidLamp("S", "1", now + 15 * DAY + hour);   // lit
        paidLamp("T", "2", now + 15 * DAY - hour);   // about to expire
        paidLamp("G", "3", now - 13 * hour);         // expired: grey
        paidLamp("H", "4", now - 29 * DAY);          // still shown grey
        paidLamp("X", "5", now - 31 * DAY);          // dropped
        QiFuMainActivity main = open(true);
        // The lamp that ended 31 days ago is deleted from the pay table when the page opens, not
        // only hidden.
        assertNull(PayDao.findByOrderId("X"));
        ListView grid = (ListView) main.findViewById(R.id.qiandeng_main_list_view);
        // The four remaining lamps plus the request cell make five cells, in two rows of three: S,
        // T, G in row 0 and H in row 1.
        assertEquals(2, grid.getAdapter().getCount());
        View row = grid.getChildAt(0);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.qifu_qiandeng_table_item_gq1).getVisibility());
        // The warning marker shows only in slot 2, the lamp that ends in just under 15 days.
        assertEquals(View.VISIBLE, row.findViewById(R.id.qifu_qiandeng_table_item_gq2).getVisibility());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.qifu_qiandeng_table_item_gq3).getVisibility());
        // A lamp about to expire is drawn at 0.7 alpha; an expired one, in row 0 or row 1, has
        // alpha 0 and its heart hidden.
        assertEquals(0.7f, row.findViewById(R.id.qifu_qiandeng_table_item_lamp_light2).getAlpha(), 0.01f);
        assertEquals(0f, row.findViewById(R.id.qifu_qiandeng_table_item_lamp_light3).getAlpha(), 0.01f);
        assertEquals(View.INVISIBLE, row.findViewById(R.id.qifu_qiandeng_table_item_lamp_xin3).getVisibility());
        assertEquals(0f, grid.getChildAt(1).findViewById(R.id.qifu_qiandeng_table_item_lamp_light1).getAlpha(), 0.01f);

        // A lit lamp opens the detail dialog, while a lamp about to expire opens the expiry
        // dialog.
        row.findViewById(R.id.qifu_qiandeng_table_item_lmap1).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LampDetailDialog);
        row.findViewById(R.id.qifu_qiandeng_table_item_lmap2).performClick();
        Dialog soon = ShadowDialog.getLatestDialog();
        assertTrue(soon instanceof LampExpireDialog);
        // 15 days less an hour is still shown as 15 days remaining.
        assertTrue(text(soon.getWindow().getDecorView(), R.id.qiandeng_guoqi_dialog_text).contains("还剩15天"));
        soon.findViewById(R.id.qiandeng_guoqi_dialog_commit).performClick();
        Intent renew = nextStarted();
        // A renewal passes the order id T and turns off the lamp-id flag, so the pay page treats
        // the id as an order.
        assertEquals("T", renew.getStringExtra("intent_mingdeng_orderid_or_lamp_id"));
        assertFalse(renew.getBooleanExtra("intent_pay_is_lamp_id", true));
        // An expired lamp (H, 29 days past) opens the expiry dialog with the fixed resource text
        // instead of a day count.
        grid.getChildAt(1).findViewById(R.id.qifu_qiandeng_table_item_lmap1).performClick();
        assertEquals(app.getString(R.string.qiandeng_guoqi_dialog_text),
                text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), R.id.qiandeng_guoqi_dialog_text));
    }

    /**
     * Throws ClassCastException if the view with that id is not a TextView.
     */
    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }
}
