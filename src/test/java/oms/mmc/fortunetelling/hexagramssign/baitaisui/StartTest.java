/*
 * Checks the launch path. The splash screen waits about three seconds, then starts MainActivity
 * and finishes. The main screen then opens on its second page, with TaisuiMainFragment resumed and
 * exactly one top bar visible.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

import oms.mmc.Fragment.TaisuiMainFragment;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.widget.MMCTopBarView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void splashOpensMainActivityOnTheHomeTab() {
        LoadingActivity loading = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // At 2,900 ms of looper time nothing has started yet, and 200 ms more (3,100 ms in all)
        // must bring the main screen, so the delay lies between the two.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(loading).peekNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        Intent next = shadowOf(loading).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(loading.isFinishing());

        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ViewPager pager = (ViewPager) main.findViewById(R.id.viewPager);
        // Index 1, the second page, is the home tab the launch must land on.
        assertEquals(1, pager.getCurrentItem());
        assertTrue(main.getSupportFragmentManager().getFragments().stream()
                .anyMatch(f -> f instanceof TaisuiMainFragment && f.isResumed()));
        assertEquals(1, shownTopBars(main.getWindow().getDecorView()));
    }

    private static int shownTopBars(View view) {
        // A bar counts only when getGlobalVisibleRect finds some part of it on screen, so an
        // inflated but hidden bar adds zero.
        int count = view instanceof MMCTopBarView && view.getGlobalVisibleRect(new Rect()) ? 1 : 0;
        // The search keeps descending inside a counted bar, so a bar nested in another would also
        // be counted.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            count += shownTopBars(((ViewGroup) view).getChildAt(i));
        }
        return count;
    }
}
