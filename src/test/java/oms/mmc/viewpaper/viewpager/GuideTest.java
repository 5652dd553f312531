/*
 * Robolectric tests of the first-run guide. They check that MainActivity launches it on the first
 * start and not on a second one. They check that the pager gains an app page once its logo loads,
 * that the indicator dots follow the current page and that there is exactly one finish button.
 * They also check that a guide whose app list JSON is cut off still shows its two image pages and
 * can be finished. UserDataStore is closed around every test, so each one starts from a fresh
 * store.
 */
package oms.mmc.viewpaper.viewpager;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.MainActivity;
import oms.mmc.fortunetelling.measuringtools.viewpage.R;
import oms.mmc.user.UserDataStore;
import oms.mmc.viewpaper.model.GuideSettings;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.next;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The first-run guide that MainActivity starts once per version. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    /**
     * Runs both before and after each test, so no test inherits a store that another test left
     * open.
     */
    @Before
    @After
    public void freshStore() {
        UserDataStore.close();
    }

    /**
     * Returns the drawable resource id that a dot's background was created from, which tells
     * selected dots from unselected ones.
     */
    private static int dot(LinearLayout dots, int i) {
        return shadowOf(dots.getChildAt(i).getBackground()).getCreatedFromResId();
    }

    @Test
    public void guideShowsOncePerVersionWithDotsAppPageAndFinishButton() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // next returns the intent that MainActivity started for ViewPagerActivity. A second
        // MainActivity started right after starts nothing, because the guide is shown once per
        // version.
        Intent start = next(main, ViewPagerActivity.class);
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(shadowOf(again).getNextStartedActivity());

        ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class, start).setup().get();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        // Polls up to 100 times at 50 ms each, about five seconds in all, and stops as soon as the
        // third page appears.
        for (int i = 0; i < 100 && pager.getAdapter().getCount() < 3; i++) {
            settle(50); // the app page comes once its logo is loaded
        }
        LinearLayout dots = (LinearLayout) guide.findViewById(R.id.guide_piont_group);
        assertEquals(3, pager.getAdapter().getCount()); // two images and the app page between them
        assertEquals(3, dots.getChildCount());
        int sel = oms.mmc.fortunetelling.hexagramssign.baitaisui.R.drawable.guide_img_select;
        int nor = oms.mmc.fortunetelling.hexagramssign.baitaisui.R.drawable.guide_img_unselect;
        assertEquals(sel, dot(dots, 0));

        pager.setCurrentItem(1);
        assertEquals(nor, dot(dots, 0));
        assertEquals(sel, dot(dots, 1));
        pager.setCurrentItem(2);
        assertEquals(sel, dot(dots, 2));

        View go = null;
        CheckBox install = null;
        // ViewPager keeps only the pages next to the current one as children, so this scan covers
        // the pages alive around page 2 and insists that just one of them shows the finish button.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.guide_btn_go).getVisibility() == View.VISIBLE) {
                assertNull("one finish button", go);
                go = page.findViewById(R.id.guide_btn_go);
            }
            if (page.findViewById(R.id.guide_show_ad_logo_view).getVisibility() == View.VISIBLE) {
                install = (CheckBox) page.findViewById(R.id.guide_chexbox);
            }
        }
        assertNotNull(go);
        assertTrue(install.getText().toString().contains("星辰测算"));
        // The app page's box is never touched, so finishing while it is still checked must post a
        // notification titled with the app name shown on the box.
        go.performClick();
        assertTrue(guide.isFinishing());
        // the app page's box was left checked: its download starts
        NotificationManager nm = (NotificationManager) guide.getSystemService(Context.NOTIFICATION_SERVICE);
        boolean downloading = false;
        for (android.app.Notification n : shadowOf(nm).getAllNotifications()) {
            downloading |= "星辰测算".equals(n.extras.getString("android.title"));
        }
        assertTrue(downloading);
    }

    @Test
    public void guideWhoseAppListDoesNotParseShowsItsImagesAndFinishes() throws Exception {
        // The app list JSON stops in the middle of an object, so parsing fails and no app page is
        // added.
        GuideSettings.getInstance().setGuideJson("[{\"appname\": ");
        ViewPagerActivity guide = Robolectric.buildActivity(ViewPagerActivity.class).setup().get();
        // Lets 500 ms of pending work run, so any app page would have had time to appear.
        settle(500);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        assertEquals(2, pager.getAdapter().getCount()); // no app page
        pager.setCurrentItem(1);
        for (int i = 0; i < pager.getChildCount(); i++) {
            View go = pager.getChildAt(i).findViewById(R.id.guide_btn_go);
            if (go.getVisibility() == View.VISIBLE) {
                go.performClick();
            }
        }
        assertTrue(guide.isFinishing());
    }
}
