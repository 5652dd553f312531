/*
 * Exercises the incense chooser opened from the altar's Shengnian page. Closing the chooser must
 * leave the burner empty and the merit at zero. Picking the sixth incense must return result 302,
 * raise the merit to one, paint the burner and store the choice under a key that includes the
 * person's ID. Reopening the altar for the same person checks that only the Shengnian burner keeps
 * the choice, and that the stored day matches AltarTests.dayOfYear(0). Results are handed back to
 * the altar by hand, because Robolectric does not deliver them on its own.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.PersonMap;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.background;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.click;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.idle;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Choosing an incense for the Shengnian page: the list, the choice kept per page and person, the page showing it. */
@RunWith(RobolectricTestRunner.class)
public class XiangTest {

    @Before
    @After
    public void reset() {
        // Runs the shared altar reset both before and after each test, so no test sees state that
        // another left.
        AltarTests.reset();
    }

    /**
     * Checks that the altar's for-result intent targets the chooser, then builds the chooser from
     * that very intent; the short idle lets its posted setup run.
     */
    private static XiangActivity openXiang(TaisuiGongfengActivity altar, ShadowActivity.IntentForResult started) {
        assertEquals(XiangActivity.class.getName(), started.intent.getComponent().getClassName());
        XiangActivity xiang = Robolectric.buildActivity(XiangActivity.class, started.intent).setup().get();
        idle(100);
        return xiang;
    }

    @Test
    public void chosenIncenseIsKeptAndShownOnItsPage() {
        PersonMap person = AltarTests.store(AltarTests.newPerson());
        TaisuiGongfengActivity altar = AltarTests.openAltar(person);
        View root = altar.getWindow().getDecorView();
        click(root, R.id.taisui_xingjun_shengnian);
        // The Shengnian page appears through posted work, hence the wait before its views are
        // touched.
        idle(500);

        // closing the list chooses nothing and counts nothing
        click(root, R.id.taisui_shengnian_xianglu_iv);
        ShadowActivity.IntentForResult started = shadowOf(altar).getNextStartedActivityForResult();
        XiangActivity xiang = openXiang(altar, started);
        ListView list = (ListView) xiang.findViewById(R.id.xiang_listview);
        // Two rows of three incenses each: row index 1, item 3 is the sixth (1 × 3 + 3 = 6), the
        // position checked in storage later.
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getChildAt(1);
        assertEquals("富贵香", text(row, R.id.item1_text));
        assertEquals("学业香", text(row, R.id.item3_text));
        click(xiang.findViewById(R.id.xiang_close));
        assertTrue(xiang.isFinishing());
        // Passes the chooser's own result code back to the altar, as the platform would on return.
        shadowOf(altar).receiveResult(started.intent, shadowOf(xiang).getResultCode(), null);
        assertEquals(Activity.RESULT_CANCELED, shadowOf(xiang).getResultCode());
        assertEquals("0", text(root, R.id.taisui_shengnian_gongde));
        assertEquals(R.drawable.taisui_xianglu_empty, background(root, R.id.taisui_shengnian_xianglu));

        // the sixth incense
        click(root, R.id.taisui_shengnian_xianglu_iv);
        started = shadowOf(altar).getNextStartedActivityForResult();
        xiang = openXiang(altar, started);
        ((ListView) xiang.findViewById(R.id.xiang_listview)).getChildAt(1).findViewById(R.id.item3_xiang).performClick();
        assertTrue(xiang.isFinishing());
        // A pick finishes the chooser with code 302, and that same code is then delivered to the
        // altar.
        assertEquals(302, shadowOf(xiang).getResultCode());
        shadowOf(altar).receiveResult(started.intent, 302, null);
        assertEquals("1", text(root, R.id.taisui_shengnian_gongde));
        assertEquals(R.drawable.taisui_xiang_6, background(root, R.id.taisui_shengnian_xianglu));
        // The key joins a fixed prefix with the person's ID, so each person keeps a separate
        // choice; the default 0 here would mean nothing was stored.
        assertEquals(6, altar.getSharedPreferences("gongyang_share", Context.MODE_PRIVATE)
                .getInt("shengnian_xiang_position" + person.getID(), 0));

        // opened again today: the Shengnian burner keeps it, the Xingjun burner is still empty
        TaisuiGongfengActivity again = AltarTests.openAltar(person);
        View root2 = again.getWindow().getDecorView();
        // The Xingjun burner is checked on the altar's first page, before switching to Shengnian.
        assertEquals(R.drawable.taisui_xianglu_empty, background(root2, R.id.taisui_xingjun_xianglu));
        click(root2, R.id.taisui_xingjun_shengnian);
        idle(500);
        assertEquals(R.drawable.taisui_xiang_6, background(root2, R.id.taisui_shengnian_xianglu));
        assertEquals(AltarTests.dayOfYear(0), AltarTests.stored(person).getShengnianXiangDay());
    }
}
