/*
 * Runs the three offerings on HuantaisuiActivity from end to end. The screen is reached through
 * the start intent that TaisuiMainActivity records for its button. Tea, incense and burning are
 * each done once and then refused on a second try, and the gongde counter rises by one per
 * offering, reaching 3 both on screen and in the store. The AltarTests helpers supply the stored
 * person, the clicks, the text reads and the looper idling. Order matters: incense needs the
 * XiangActivity round trip and a lifecycle restart before its effect shows, and burning needs the
 * shuwen dialog dismissed before the brazier can be tapped.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.PersonMap;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.background;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.click;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.dialogWith;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.idle;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Change Tai Sui, from TaisuiMainActivity's button: tea, incense and burning, each once a day. */
@RunWith(RobolectricTestRunner.class)
public class HuantaisuiTest {

    @Before
    @After
    public void reset() {
        // This runs both before and after each test, so every test starts and ends with the same
        // AltarTests state.
        AltarTests.reset();
    }

    @Test
    public void teaIncenseAndBurningOnceADay() {
        PersonMap person = AltarTests.store(AltarTests.newPerson());
        TaisuiMainActivity main = Robolectric.buildActivity(TaisuiMainActivity.class).setup().get();
        idle(500);
        // The loop body is empty on purpose; the condition drains every start-for-result intent
        // the main screen queued while starting up. The next one read is then the one the button
        // caused.
        while (shadowOf(main).getNextStartedActivityForResult() != null) {
            // whatever the main screen opened by itself
        }
        click(main.findViewById(R.id.taisui_huantaisui));
        ShadowActivity.IntentForResult open = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(HuantaisuiActivity.class.getName(), open.intent.getComponent().getClassName());
        // The controller is kept so the screen can be driven through pause, stop, start and resume
        // after the incense pick.
        ActivityController<HuantaisuiActivity> controller = Robolectric.buildActivity(HuantaisuiActivity.class, open.intent).setup();
        HuantaisuiActivity change = controller.get();
        idle(500);
        View root = change.getWindow().getDecorView();
        assertEquals("0", text(root, R.id.taisui_huantaisui_gongde));

        // tea: poured into the three cups, the teapot back in its place afterwards
        click(root, R.id.taisui_huantaisui_cha);
        assertEquals("1", text(root, R.id.taisui_huantaisui_gongde));
        // idle(25000) runs the pouring animation to its end; drawCallback.idle then confirms that
        // it has stopped.
        idle(25000);
        assertTrue(change.drawCallback.idle);
        for (int cup : new int[]{R.id.taisui_huantaisui_cup1, R.id.taisui_huantaisui_cup2, R.id.taisui_huantaisui_cup3}) {
            assertEquals(View.VISIBLE, ((ViewGroup) root.findViewById(cup)).getChildAt(0).getVisibility());
        }
        assertEquals(View.VISIBLE, root.findViewById(R.id.taisui_huantaisui_teapot_space).getVisibility());
        assertEquals(View.INVISIBLE, change.teaAnimView.getVisibility());
        // A second tap on the same day shows the tip2 toast, and the counter stays at 1.
        click(root, R.id.taisui_huantaisui_cha);
        assertEquals(change.getString(R.string.taisui_baitaisui_tip2), ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(root, R.id.taisui_huantaisui_gongde));

        // incense: counted when tapped; the choice and the merit show when the screen comes back
        click(root, R.id.taisui_huantaisui_xianglu);
        ShadowActivity.IntentForResult started = shadowOf(change).getNextStartedActivityForResult();
        XiangActivity xiang = Robolectric.buildActivity(XiangActivity.class, started.intent).setup().get();
        idle(100);
        ((ListView) xiang.findViewById(R.id.xiang_listview)).getChildAt(1).findViewById(R.id.item1_xiang).performClick();
        assertTrue(xiang.isFinishing());
        // No result is delivered by hand here. The restart cycle is what makes the screen show the
        // picked incense and a gongde of 2.
        controller.pause().stop().start().resume();
        assertEquals(R.drawable.taisui_xiang_4, background(root, R.id.taisui_huantaisui_xianglu_bt));
        assertEquals("2", text(root, R.id.taisui_huantaisui_gongde));
        click(root, R.id.taisui_huantaisui_xianglu);
        // A second incense tap starts no activity, which the null from the queue shows.
        assertNull(shadowOf(change).getNextStartedActivityForResult());
        assertEquals("2", text(root, R.id.taisui_huantaisui_gongde));

        // burning: the prayer text names the person, the brazier burns, the buttons come back
        click(root, R.id.taisui_huantaisui_shaojinyi);
        assertEquals("3", text(root, R.id.taisui_huantaisui_gongde));
        Dialog shuwen = dialogWith(R.id.fozhou);
        // The fozhou text lives in the dialog's own window, so it is read from the dialog's decor
        // view rather than from the activity.
        assertTrue(text(shuwen.getWindow().getDecorView(), R.id.fozhou).contains("张三"));
        click(shuwen.findViewById(R.id.shuWenDismiss));
        assertEquals(View.GONE, root.findViewById(R.id.taisui_huantaisui_bottom_buttons).getVisibility());
        // Tapping frl_container starts the brazier. idle(10000) lets it run out so the bottom
        // buttons come back.
        click(root, R.id.frl_container);
        idle(10000);
        assertEquals(View.VISIBLE, root.findViewById(R.id.taisui_huantaisui_bottom_buttons).getVisibility());
        click(root, R.id.taisui_huantaisui_shaojinyi);
        assertEquals(change.getString(R.string.taisui_baitaisui_tip3), ShadowToast.getTextOfLatestToast());
        assertEquals("3", text(root, R.id.taisui_huantaisui_gongde));
        assertFalse(shuwen.isShowing());

        // The values are read back from the store rather than the screen, proving that all three
        // offerings were saved. The burning day must equal today's dayOfYear(0).
        assertEquals(3, AltarTests.stored(person).getGongde());
        assertEquals(AltarTests.dayOfYear(0), AltarTests.stored(person).getHuantaisuiShaojinyiDay());
    }
}
