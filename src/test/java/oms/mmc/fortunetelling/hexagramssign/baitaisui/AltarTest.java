/*
 * Walks a new person through the Xingjun page of TaisuiGongfengActivity. It goes from
 * MainActivity's start button to the altar and then tries each rite twice: the first try adds one
 * merit point, and the second is refused or earns nothing. Merit climbs 0 to 6 in steps: offerings
 * 1, incense 2, tea 3, paper clothes 4, the free first lamp 5 and today's lighting 6. The stored
 * profile must then hold that total, one worship day, one lamp day, the free-lamp flag spent, and
 * today's day of year in each daily marker. reset runs both before and after, so neither the store
 * nor the click guard carries over.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.background;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.click;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.dayOfYear;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.dialogWith;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.idle;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The altar: opened from the home tab's start button, each rite of the Xingjun page once a day. */
@RunWith(RobolectricTestRunner.class)
public class AltarTest {

    @Before
    @After
    public void reset() {
        AltarTests.reset();
    }

    @Test
    public void eachRiteOnceADayFromTheHomeTab() throws Exception {
        // The person is stored and made the default before MainActivity starts, so the home tab
        // opens the altar for this person.
        PersonMap person = AltarTests.store(AltarTests.newPerson());
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of looper time let the home tab finish its start-up posts before the tap.
        idle(2000);
        click(main.getWindow().getDecorView(), R.id.taisui_start_baitaisui_ib);
        Intent open = null;
        // Reads started activities until the altar's intent turns up, skipping any others
        // MainActivity started.
        for (Intent i = shadowOf(main).getNextStartedActivity(); i != null && open == null; i = shadowOf(main).getNextStartedActivity()) {
            if (TaisuiGongfengActivity.class.getName().equals(i.getComponent().getClassName())) {
                open = i;
            }
        }
        assertNotNull(open);
        TaisuiGongfengActivity altar = Robolectric.buildActivity(TaisuiGongfengActivity.class, open).setup().get();
        idle(500);
        // Empties the queue of start-for-result intents, so the next one read is the incense
        // picker's.
        while (shadowOf(altar).getNextStartedActivityForResult() != null) {
            // the home tab's start is recorded here too
        }
        View root = altar.getWindow().getDecorView();
        assertEquals("0", text(root, R.id.taisui_xingjun_gongde));
        // A new person starts with 0 merit and the empty-burner drawable.
        assertEquals(R.drawable.taisui_xianglu_empty, background(root, R.id.taisui_xingjun_xianglu));

        // offerings: the button goes away for the day and the rite buttons show
        View offer = root.findViewById(R.id.taisui_xingjun_shanggongpin);
        // The rite buttons stay hidden until offerings are made.
        assertEquals(View.GONE, root.findViewById(R.id.taisui_xingjun_bottom_buttons).getVisibility());
        click(offer);
        assertEquals("1", text(root, R.id.taisui_xingjun_gongde));
        assertEquals(View.GONE, offer.getVisibility());
        assertEquals(View.VISIBLE, root.findViewById(R.id.taisui_xingjun_bottom_buttons).getVisibility());

        // incense: chosen in XiangActivity, counted when it answers, shown in the burner
        click(root, R.id.taisui_xingjun_xianglu_iv);
        ShadowActivity.IntentForResult started = shadowOf(altar).getNextStartedActivityForResult();
        assertEquals(XiangActivity.class.getName(), started.intent.getComponent().getClassName());
        // Builds the picker from the started intent. 100 ms of looper time lets its list fill
        // before row 0 is tapped.
        XiangActivity xiang = Robolectric.buildActivity(XiangActivity.class, started.intent).setup().get();
        idle(100);
        ListView list = (ListView) xiang.findViewById(R.id.xiang_listview);
        list.getChildAt(0).findViewById(R.id.item2_xiang).performClick();
        assertTrue(xiang.isFinishing());
        assertEquals(301, shadowOf(xiang).getResultCode());
        // The picker's result code 301 is delivered to the altar with receiveResult. That counts
        // the incense and switches the burner to the taisui_xiang_2 drawable.
        shadowOf(altar).receiveResult(started.intent, 301, null);
        assertEquals("2", text(root, R.id.taisui_xingjun_gongde));
        assertEquals(R.drawable.taisui_xiang_2, background(root, R.id.taisui_xingjun_xianglu));
        click(root, R.id.taisui_xingjun_xianglu_iv);
        assertNull(shadowOf(altar).getNextStartedActivityForResult());
        // The second burner tap starts no picker and toasts tip1.
        assertEquals(altar.getString(R.string.taisui_baitaisui_tip1), ShadowToast.getTextOfLatestToast());

        // tea: the teapot pours the three cups; a second pour plays but earns nothing
        click(root, R.id.taisui_xingjun_cha);
        assertEquals("3", text(root, R.id.taisui_xingjun_gongde));
        // The animator is busy right after the first pour. 20 s of looper time lets it finish and
        // leaves each cup's first child visible.
        assertFalse(altar.teaPourAnimator.idle);
        idle(20000);
        assertTrue(altar.teaPourAnimator.idle);
        for (int cup : new int[]{R.id.taisui_xingjun_cup1, R.id.taisui_xingjun_cup2, R.id.taisui_xingjun_cup3}) {
            assertEquals(View.VISIBLE, ((ViewGroup) root.findViewById(cup)).getChildAt(0).getVisibility());
        }
        click(root, R.id.taisui_xingjun_cha);
        idle(20000);
        // The second pour runs the animation, but the merit stays at 3.
        assertEquals("3", text(root, R.id.taisui_xingjun_gongde));

        // burning paper clothes: the prayer text, then a tap on the brazier burns them; counted when the fire dies
        click(root, R.id.taisui_xingjun_shaojinyi);
        Dialog shuwen = dialogWith(R.id.fozhou);
        assertTrue(text(shuwen.getWindow().getDecorView(), R.id.fozhou).contains(altar.getString(R.string.taisui_xingjun_title_string)));
        click(shuwen.findViewById(R.id.shuWenDismiss));
        assertFalse(shuwen.isShowing());
        // Closing the prayer text hides the rite buttons until the brazier has burned.
        assertEquals(View.GONE, root.findViewById(R.id.taisui_xingjun_bottom_buttons).getVisibility());
        click(root, R.id.frl_container);
        // 10 s of looper time lets the fire die, after which the merit, the worship-day count and
        // the buttons update.
        idle(10000);
        assertEquals("4", text(root, R.id.taisui_xingjun_gongde));
        assertEquals("1天", text(root, R.id.taisui_xingjun_gongfeng_days));
        assertEquals(View.VISIBLE, root.findViewById(R.id.taisui_xingjun_bottom_buttons).getVisibility());
        click(root, R.id.taisui_xingjun_shaojinyi);
        assertSame(shuwen, ShadowDialog.getLatestDialog());
        // A second tap re-shows the same dialog object and toasts tip3.
        assertEquals(altar.getString(R.string.taisui_baitaisui_tip3), ShadowToast.getTextOfLatestToast());

        // the lamp: the free first lamp, then today's lighting, then nothing more today
        click(root, R.id.taisui_xingjun_deng);
        click(dialogWith(R.id.first_diandeng_bt).findViewById(R.id.first_diandeng_bt));
        // The first tap goes through the free-lamp dialog, giving merit 5 and one lamp day.
        assertEquals("5", text(root, R.id.taisui_xingjun_gongde));
        assertEquals("1天", text(root, R.id.taisui_xingjun_deng_days));
        click(root, R.id.taisui_xingjun_deng);
        assertEquals("6", text(root, R.id.taisui_xingjun_gongde));
        Dialog progress = dialogWith(R.id.taisui_mtxiangyou_day_text);
        // The second tap lights today's oil: merit 6, and a progress dialog at 0/365 because the
        // lamp was lit today.
        assertEquals("0/365", text(progress.getWindow().getDecorView(), R.id.taisui_mtxiangyou_day_text));
        assertTrue(AltarTests.closes(progress));
        click(root, R.id.taisui_xingjun_deng);
        assertEquals("6", text(root, R.id.taisui_xingjun_gongde));
        // A third tap gives no merit and toasts tip6.
        assertEquals(altar.getString(R.string.taisui_baitaisui_tip6), ShadowToast.getTextOfLatestToast());

        PersonProfile kept = AltarTests.stored(person);
        // Re-read from the store, this shows each change was saved and not only displayed.
        assertEquals(6, kept.getGongde());
        assertEquals(1, kept.getGongFengXingJunDay());
        assertEquals(1, kept.getRemainingDays2(1));
        assertFalse(kept.isFirstDiandeng());
        int today = dayOfYear(0);
        assertEquals(today, kept.getXingjunXiangDay());
        assertEquals(today, kept.getXingjunChaDay());
        assertEquals(today, kept.getXingjunLastDays());
        assertEquals(today, kept.getXingjunGongpinDay());
        assertEquals(today, kept.getDengYouFengXingJunLastTime());
    }
}
