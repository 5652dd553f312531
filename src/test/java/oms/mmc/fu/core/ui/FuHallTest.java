/*
 * Robolectric tests that drive the lingfu hall screens as a user would. The first test goes from
 * the Tai Sui main screen's fuyun tab into FyChoiceActivity. It passes the intro dialog, the tab
 * bar, the highlight guide and the three-cell rows, then opens a fu's box and the personal list.
 * The second test stores one order, then sets that fu as wallpaper, walks the intro pager to its
 * last page and maps global fu ids through FuNavigator. Both tests rely on helpers and the app
 * field inherited from FuTestBase.
 */
package oms.mmc.fu.core.ui;

import android.app.WallpaperManager;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;


import oms.mmc.fu.core.FuTestBase;
import oms.mmc.fu.core.R;
import oms.mmc.fu.core.module.bean.LingFu;
import oms.mmc.fu.core.module.data.FuDataManager;
import oms.mmc.fu.core.mylingfu.MyLingFuActivity;
import oms.mmc.fu.core.ui.dialog.IntroductionDialog;
import oms.mmc.fu.core.util.FuNavigator;
import oms.mmc.fu.core.util.WpSettings;
import oms.mmc.fu.core.view.DadeTopLayout;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FuHallTest extends FuTestBase {

    @Test
    public void fuyunTabOpensTheHallWithNineTabsThreeFusARowTheGuideAndTheMenu() throws Exception {
        // setup() takes the activity through create, start and resume, so its views exist and can
        // be clicked.
        oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity main = Robolectric.buildActivity(
                oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity.class).setup().get();
        main.findViewById(oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R.id.tabs_fuyun).performClick();
        // Robolectric records the started intent instead of launching it, so the hall is built
        // below from this same intent to keep its extras.
        Intent toHall = shadowOf(main).getNextStartedActivity();
        assertEquals(FyChoiceActivity.class.getName(), toHall.getComponent().getClassName());

        final FyChoiceActivity hall = Robolectric.buildActivity(FyChoiceActivity.class, toHall).setup().get();
        // first visit: the intro dialog, shown once
        assertTrue(ShadowDialog.getLatestDialog() instanceof IntroductionDialog);
        // The dialog is dismissed so that the next getLatestDialog call returns the dialog opened
        // by the guide, not this one.
        ShadowDialog.getLatestDialog().dismiss();
        final ListView list = (ListView) hall.findViewById(R.id.fy_dadefuyun_listview);
        // The list fills only after setup returns, so the test polls for rows for up to 5000 ms;
        // the idle that follows lets the rows be laid out before getChildAt reads them.
        waitFor(() -> list.getAdapter().getCount() > 0, 5000);
        idle(1500);
        DadeTopLayout tabs = (DadeTopLayout) hall.findViewById(R.id.fy_dadefuyun_top);
        // The test expects nine tabs, with the tab at index 4 selected when the hall opens.
        assertEquals(9, tabs.getChildCount());
        assertEquals(4, tabs.getSelection());

        // the highlight guide on the first unrequested fu; "known" opens the intro at page 4
        waitFor(() -> hall.getWindow().getDecorView().findViewById(R.id.fy_info_tip_known) != null, 5000);
        // The guide is searched from the decor view, not the activity content, because that is
        // where the test finds its "known" button.
        hall.getWindow().getDecorView().findViewById(R.id.fy_info_tip_known).performClick();
        IntroductionDialog intro = (IntroductionDialog) ShadowDialog.getLatestDialog();
        // getCurrentItem is zero-based, so the intro is expected to open on its fifth page.
        assertEquals(4, ((ViewPager) intro.findViewById(R.id.content)).getCurrentItem());
        intro.dismiss();

        // getChildAt(0) is the first row view on screen, and each of its three cells must be
        // visible and show a name.
        View row = list.getChildAt(0); // three fus a row
        for (int cell : new int[]{R.id.fy_dade_item_left, R.id.fy_dade_item_centre, R.id.fy_dade_item_right}) {
            assertEquals(View.VISIBLE, row.findViewById(cell).getVisibility());
            assertTrue(((TextView) row.findViewById(cell).findViewById(R.id.fy_dade_item_name)).getText().length() > 0);
        }
        // tab 2 shows the fus of type 2
        tabs.getChildAt(1).performClick();
        // The group at index 1 belongs to the second tab, clicked above, and its first row's left
        // fu must be of type 2.
        final LingFu first = FuDataManager.getInstance(app).getData().get(1).get(0).left;
        assertEquals(2, first.getType());
        // The list does not change in the same step as the click, so the test waits until the
        // first name matches the data.
        waitFor(() -> first.fuName.equals(((TextView) list.getChildAt(0).findViewById(R.id.fy_dade_item_name)).getText().toString()), 5000);
        row = list.getChildAt(0);
        // an item opens its box for a result
        row.findViewById(R.id.fy_dade_item_left).performClick();
        // The pending result request carries the box intent and its request code; ext_data holds
        // the type and ext_data_1 the fu id.
        ShadowActivity.IntentForResult box = shadowOf(hall).getNextStartedActivityForResult();
        assertEquals(FyLingFuActivity.class.getName(), box.intent.getComponent().getClassName());
        assertEquals(2, box.intent.getIntExtra("ext_data", 0));
        assertEquals(first.getId(), box.intent.getIntExtra("ext_data_1", -1));
        assertEquals(50, box.requestCode);

        hall.findViewById(R.id.fy_top_menu_image).performClick();
        Intent my = shadowOf(hall).getNextStartedActivity();
        assertEquals(MyLingFuActivity.class.getName(), my.getComponent().getClassName());
        // The default of false makes the check fail if the extra is missing.
        assertTrue(my.getBooleanExtra("isComeFromDaDe", false));
    }

    @Test
    public void wallpaperIntroPagerAndNavigatorCalls() throws Exception {
        long now = System.currentTimeMillis();
        // One purchase of the fu at type 1, id 2 is stored under fuId "fu-a", so the box opened
        // next has an owned copy to act on.
        storeOrder(stage(1, 2, false), "fu-a", "srv-1", now, 0, now);
        // The extras name the same type and id as the stored order.
        Intent open = new Intent(app, FyLingFuActivity.class).putExtra("ext_data", 1).putExtra("ext_data_1", 2);
        FyLingFuActivity box = Robolectric.buildActivity(FyLingFuActivity.class, open).setup().get();
        idle(5000);
        // "set as wallpaper" stores the fu for the live wallpaper and opens the chooser
        java.util.ArrayList<View> found = new java.util.ArrayList<View>();
        // FIND_VIEWS_WITH_TEXT collects every view whose text contains the label; get(0) throws,
        // failing the test, if no view has it.
        box.getWindow().getDecorView().findViewsWithText(found, box.getString(R.string.fy_fu_item_preoption), View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
        // The wallpaper settings must hold the flags and fuId of the first owned entry of that fu.
        LingFu owned = fu(1, 2).list.get(0);
        assertEquals(owned.flags, WpSettings.getWpFlag(app));
        assertEquals("fu-a", WpSettings.getWpPid(app));
        assertEquals(WallpaperManager.ACTION_LIVE_WALLPAPER_CHOOSER, shadowOf(box).getNextStartedActivity().getAction());

        // the intro pager's last page goes to the fu home
        IntroActivity introPage = Robolectric.buildActivity(IntroActivity.class).setup().get();
        ViewPager pager = (ViewPager) introPage.findViewById(R.id.fy_intro_viewpager);
        // Passing false jumps to the last page without scrolling, and the idle lets the pager lay
        // it out.
        pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
        idle(300);
        View go = null;
        // The pager keeps neighbouring pages as children, so every child's button is checked and
        // the last visible one is kept; go stays null, and the click throws, if none is visible.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View b = pager.getChildAt(i).findViewById(R.id.fy_intro_items_btn);
            if (b.getVisibility() == View.VISIBLE) {
                go = b;
            }
        }
        go.performClick();
        // This MainActivity is the one in this package, not the Tai Sui main screen used in the
        // first test.
        assertEquals(MainActivity.class.getName(), shadowOf(introPage).getNextStartedActivity().getComponent().getClassName());

        // FuNavigator: global ids to type and index; ids out of range open the hall
        int[][] cases = {{1, 1, 0}, {37, 7, 0}, {41, 9, 1}, {52, 7, 1}, {66, 7, 8}};
        for (int[] c : cases) {
            FuNavigator.startLingFuById(box, c[0]);
            Intent next = shadowOf(box).getNextStartedActivity();
            assertEquals(FyLingFuActivity.class.getName(), next.getComponent().getClassName());
            // The "id N" message names the failing case.
            assertEquals("id " + c[0], c[1], next.getIntExtra("ext_data", 0));
            assertEquals("id " + c[0], c[2], next.getIntExtra("ext_data_1", -1));
        }
        // Id 55 is expected to open the hall with ext_data 5 instead of a box.
        FuNavigator.startLingFuById(box, 55);
        Intent hall = shadowOf(box).getNextStartedActivity();
        assertEquals(FyChoiceActivity.class.getName(), hall.getComponent().getClassName());
        assertEquals(5, hall.getIntExtra("ext_data", 0));
        // an unbought type-7 fu (id 37) still opens its box on a fresh install
        Intent qixi = new Intent(app, FyLingFuActivity.class).putExtra("ext_data", 7).putExtra("ext_data_1", 0);
        // This box is built without any order for type 7, as on a fresh install.
        FyLingFuActivity qixiBox = Robolectric.buildActivity(FyLingFuActivity.class, qixi).setup().get();
        assertEquals(fu(7, 0).fuName, ((TextView) qixiBox.findViewById(R.id.fy_fu_operation_item_bottom_name_text)).getText().toString());
    }
}
