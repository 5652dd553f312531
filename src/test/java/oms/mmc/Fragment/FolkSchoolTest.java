/*
 * Drives the first tab of MainActivity under Robolectric and checks the tab's four-page pager, the
 * tab buttons that track it, its explanation dialogs and its outbound links. Page state flows one
 * way: a button click or a swipe moves the pager, and the pager's current item decides which
 * button gets the dark text color. The user store is closed before and after the test, so the run
 * starts with no saved person. That empty store is what makes the final tap on the image lead to
 * the person-adding screen.
 */
package oms.mmc.Fragment;

import android.app.Dialog;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.AddPersonActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.UserDataStore;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.next;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.nextWebUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

/** The folk-school tab (page 0 of MainActivity): its sub-pages, explanation dialogs and links. */
@RunWith(RobolectricTestRunner.class)
public class FolkSchoolTest {

    /**
     * Runs both before and after the test so that persons saved by other tests in the same process
     * cannot reach this one or outlive it.
     */
    @Before
    @After
    public void freshStore() {
        UserDataStore.close();
    }

    /**
     * Buttons are compared by their current text color: the button of the shown page is expected
     * to be dark and every other button light.
     */
    private static int color(Button b) {
        return b.getCurrentTextColor();
    }

    @Test
    public void folkSchoolTabPagesDialogsAndLinks() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        next(main, oms.mmc.viewpaper.viewpager.ViewPagerActivity.class); // first-run guide
        ((TabLayout) main.findViewById(R.id.tabLayout)).getTabAt(0).select();
        // Lets the tab selection's fragment work run before the fragment list is read below.
        ShadowLooper.idleMainLooper();
        View tab = null;
        // Finds the tab by fragment type rather than by position, because the manager can hold
        // other fragments too; the assert below fails if none matched.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaisuiXuetangFragment) {
                tab = f.getView();
            }
        }
        assertNotNull(tab);
        // Both colors are read from resources, so the test follows any change to the theme colors.
        int dark = main.getResources().getColor(R.color.mingsu_textcolor);
        int light = main.getResources().getColor(R.color.baitaisui_black);
        ViewPager pages = (ViewPager) tab.findViewById(R.id.taisui_xuetang_viewpager);
        Button zodiac = (Button) tab.findViewById(R.id.taisui_xuetang_shengxiao);
        Button directions = (Button) tab.findViewById(R.id.taisui_xuetang_fangwei);
        // The pager opens on index 0, and the zodiac button is dark to match.
        assertEquals(4, pages.getAdapter().getCount());
        assertEquals(0, pages.getCurrentItem());
        assertEquals(dark, color(zodiac));

        // by button
        directions.performClick();
        // Example: the directions button is tied to the last of the four pages, so a click must
        // move the pager to index 3 and swap the two colors.
        assertEquals(3, pages.getCurrentItem());
        assertEquals(dark, color(directions));
        assertEquals(light, color(zodiac));
        // by swipe: the pager tells the tab buttons
        pages.setCurrentItem(1);
        assertEquals(dark, color((Button) tab.findViewById(R.id.taisui_xuetang_shengchen)));
        assertEquals(light, color(directions));

        tab.findViewById(R.id.taisui_xuetang_text1).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's title and body come from the text1 and long_text1 string pair.
        assertEquals(main.getString(R.string.taisui_xuetang_text1), ((TextView) dialog.findViewById(R.id.taisui_title)).getText().toString());
        assertEquals(main.getString(R.string.taisui_xuetang_long_text1), ((TextView) dialog.findViewById(R.id.fozhou)).getText().toString());
        // shuWenDismiss is the dialog's close control; after a click the dialog must be hidden.
        dialog.findViewById(R.id.shuWenDismiss).performClick();
        assertFalse(dialog.isShowing());

        // the 4th shows its markup as text with two shop links
        tab.findViewById(R.id.taisui_xuetang_text4).performClick();
        dialog = ShadowDialog.getLatestDialog();
        TextView body = (TextView) dialog.findViewById(R.id.fozhou);
        // The fourth entry shows the long_text5 resource, not long_text4. Its markup has been
        // rendered, so the plain text equals the resource text only once the markup is stripped.
        assertEquals(main.getString(R.string.taisui_xuetang_long_text5), body.getText().toString());
        Spanned text = (Spanned) body.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        // The first link covers exactly the product name inside the text, and clicking it opens
        // the shop page with the app's channel appended.
        assertEquals("太岁符", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(body);
        assertEquals("http://shop.fortune.example/product/200?channel=baitaisui_android", nextWebUrl(main));
        dialog.dismiss();

        // The fifth entry opens a web page directly, without a dialog.
        tab.findViewById(R.id.taisui_xuetang_text5).performClick();
        assertEquals("http://touch.fortune.example/collect?channel=appzxcs_az_baitaisui", nextWebUrl(main));

        // no person yet: the Tai Sui image asks for one
        tab.findViewById(R.id.taisui_xuetang_baitaisui_iv).performClick();
        // With no person stored, tapping the image is expected to start AddPersonActivity.
        next(main, AddPersonActivity.class);
    }
}
