/*
 * Checks the day-based rules of TaisuiGongfengActivity's two sub-pages and the lamp state they
 * share. It relies on the helpers in AltarTests. Each test builds a person, sets counters through
 * PersonProfile, stores it and opens the altar. It then drives taps and main-looper time and
 * re-reads the stored profile to see what was saved. The page arrays let ritesOpenAgain drive
 * either sub-page by index: 0 is the tab, 1 the merit text, 2 offerings, 3 the burner, 4 tea, 5
 * paper clothes, 6 the lamp, 7 the worship-days text and 8 the incense result code.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Dialog;
import android.view.View;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.pay.PersonProfile;
import oms.mmc.user.PersonMap;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.click;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.dayOfYear;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.daysAgo;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.dialogWith;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.idle;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.AltarTests.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The altar's rules: once a day across midnight, lamp days counting down, the first lamp free once. */
@RunWith(RobolectricTestRunner.class)
public class AltarRulesTest {

    /**
     * The same method runs before and after each test, so a failing test still leaves an empty
     * store and an unguarded click for the next one.
     */
    @Before
    @After
    public void reset() {
        AltarTests.reset();
    }

    /** The view ids of one altar page and the answer XiangActivity gives it. */
    private static final int[] SHENGNIAN = {R.id.taisui_xingjun_shengnian, R.id.taisui_shengnian_gongde,
            R.id.taisui_shengnian_shanggongpin, R.id.taisui_shengnian_xianglu_iv, R.id.taisui_shengnian_cha,
            R.id.taisui_shengnian_shaojinyi, R.id.taisui_shengnian_deng, R.id.taisui_shengnian_gongfeng_days, 302};
    /**
     * The positions must match SHENGNIAN, because ritesOpenAgain reads both arrays by index.
     */
    private static final int[] ZHINIAN = {R.id.taisui_xingjun_zhinian, R.id.taisui_zhinian_gongde,
            R.id.taisui_zhinian_shanggongpin, R.id.taisui_zhinian_xianglu_iv, R.id.taisui_zhinian_cha,
            R.id.taisui_zhinian_shaojinyi, R.id.taisui_zhinian_deng, R.id.taisui_zhinian_gongfeng_days, 303};

    /** Yesterday's rites (and a lamp lit 10 days ago) leave every rite of the page open today, once. */
    private static void ritesOpenAgain(TaisuiGongfengActivity altar, int[] page, int merit) throws Exception {
        View root = altar.getWindow().getDecorView();
        click(root, page[0]);
        // Switches pages and lets 500 ms of looper time pass before reading the merit, which
        // starts from the value the caller passes.
        idle(500);
        assertEquals(String.valueOf(merit), text(root, page[1]));
        assertEquals(View.VISIBLE, root.findViewById(page[2]).getVisibility());
        click(root, page[2]);
        // Offerings were made yesterday, so the button shows again, and one tap hides it for
        // today.
        assertEquals(View.GONE, root.findViewById(page[2]).getVisibility());

        click(root, page[3]);
        ShadowActivity.IntentForResult started = shadowOf(altar).getNextStartedActivityForResult();
        assertEquals(XiangActivity.class.getName(), started.intent.getComponent().getClassName());
        // The page's own result code counts the incense. The second burner tap starting nothing
        // shows the rite is done for today.
        shadowOf(altar).receiveResult(started.intent, page[8], null);
        click(root, page[3]);
        assertNull(shadowOf(altar).getNextStartedActivityForResult());

        click(root, page[4]);
        idle(20000);
        click(root, page[4]);
        // Tea is poured twice with 20 s of looper time each. Only the first pour counts, which the
        // merit + 5 total below confirms.
        idle(20000);

        click(root, page[5]);
        Dialog shuwen = dialogWith(R.id.fozhou);
        shuwen.dismiss();
        click(root, R.id.frl_container);
        // Dismissing the prayer text and then tapping the brazier burns the clothes. They are
        // counted once 10 s of looper time has passed.
        idle(10000);
        // The stored 5 worship days become 6 with today's burning.
        assertEquals("6天", text(root, page[7]));
        click(root, page[5]);
        // A second tap only re-shows the same dialog object.
        assertSame(shuwen, ShadowDialog.getLatestDialog());

        click(root, page[6]);
        Dialog progress = dialogWith(R.id.taisui_mtxiangyou_day_text);
        // A lamp lit 10 days ago with 365 days of oil shows 10/365.
        assertEquals("10/365", text(progress.getWindow().getDecorView(), R.id.taisui_mtxiangyou_day_text));
        // Each of the five rites adds one merit point.
        assertEquals(String.valueOf(merit + 5), text(root, page[1]));
        assertTrue(AltarTests.closes(progress));
    }

    @Test
    public void yesterdaysRitesDoNotCountToday() throws Exception {
        PersonMap person = AltarTests.newPerson();
        // Every daily marker holds yesterday's day of year, so none equals today's. On 1 January,
        // for example, yesterday is 365 or 366 and today is 1.
        int yesterday = dayOfYear(-1);
        PersonProfile p = new PersonProfile(person);
        p.setGongde(20);
        // With the free-lamp flag off, the lamp lights normally instead of offering the free first
        // lamp.
        p.setFirstDiandeng(false);
        p.setShengnianXiangDay(yesterday);
        p.setShengnianChaDay(yesterday);
        p.setShengnianLastDays(yesterday);
        p.setShengnianGongpinDay(yesterday);
        p.setDengYouShengNianLastTime(yesterday);
        p.setGongFengShengNianDay(5);
        p.setShengnianDays(365);
        p.setShengNianDengLastTime(daysAgo(10));
        p.setZhinianXiangDay(yesterday);
        p.setZhinianChaDay(yesterday);
        p.setZhinianLastDays(yesterday);
        p.setZhinianGongpinDay(yesterday);
        p.setDengYouZhiNianLastTime(yesterday);
        p.setGongFengZhiNianDay(5);
        p.setZhinianDays(365);
        p.setZhiNianDengLastTime(daysAgo(10));
        AltarTests.store(person);

        TaisuiGongfengActivity altar = AltarTests.openAltar(person);
        // The pages run in order, so the second page starts from the first page's 25.
        ritesOpenAgain(altar, SHENGNIAN, 20);
        ritesOpenAgain(altar, ZHINIAN, 25);

        PersonProfile kept = AltarTests.stored(person);
        int today = dayOfYear(0);
        // 20 + 5 + 5 = 30. The markers checked come from different rites and from both pages.
        assertEquals(30, kept.getGongde());
        assertEquals(today, kept.getShengnianChaDay());
        assertEquals(today, kept.getZhinianGongpinDay());
        assertEquals(today, kept.getDengYouZhiNianLastTime());
    }

    @Test
    public void lampDaysCountDownToTheBuyDialog() throws Exception {
        PersonMap person = AltarTests.newPerson();
        PersonProfile p = new PersonProfile(person);
        p.setFirstDiandeng(false);
        p.setZhinianDays(365);
        // Lit 364 days ago with 365 days of oil, so one day is left. The oil marker is yesterday,
        // so today's lighting is allowed.
        p.setZhiNianDengLastTime(daysAgo(364));
        p.setDengYouZhiNianLastTime(dayOfYear(-1));
        AltarTests.store(person);

        // the last day of oil: lit once more
        TaisuiGongfengActivity altar = AltarTests.openAltar(person);
        View root = altar.getWindow().getDecorView();
        click(root, R.id.taisui_xingjun_zhinian);
        idle(500);
        click(root, R.id.taisui_zhinian_deng);
        Dialog progress = dialogWith(R.id.taisui_mtxiangyou_day_text);
        assertEquals("364/365", text(progress.getWindow().getDecorView(), R.id.taisui_mtxiangyou_day_text));
        assertTrue(AltarTests.closes(progress));
        assertEquals("1", text(root, R.id.taisui_zhinian_gongde));
        // Index 3 is the remaining-days slot this page's lamp updates. It reads 1 on the last day.
        assertEquals(1, AltarTests.stored(person).getRemainingDays2(3));

        // a day later the oil is out: the lamp asks to be bought and gives no merit
        p = AltarTests.stored(person);
        // Moving the lit time back to 365 days ago uses up the oil. The marker is reset to
        // yesterday, so only the empty lamp can block today's lighting.
        p.setZhiNianDengLastTime(daysAgo(365));
        p.setDengYouZhiNianLastTime(dayOfYear(-1));
        // Saved through the open altar's context before a new altar is opened to read it.
        p.save(altar);
        altar = AltarTests.openAltar(person);
        root = altar.getWindow().getDecorView();
        click(root, R.id.taisui_xingjun_zhinian);
        idle(500);
        click(root, R.id.taisui_zhinian_deng);
        assertNotNull(dialogWith(R.id.taisui_pay_bt));
        // The pay dialog replaces the progress dialog, merit stays at 1 and the remaining days
        // fall to 0.
        assertEquals("1", text(root, R.id.taisui_zhinian_gongde));
        assertEquals(0, AltarTests.stored(person).getRemainingDays2(3));
    }

    @Test
    public void firstLampIsFreeOnlyOnce() {
        // newPerson sets the free-lamp flag to true, so the Xingjun lamp offers the free first
        // lamp.
        PersonMap person = AltarTests.store(AltarTests.newPerson());
        TaisuiGongfengActivity altar = AltarTests.openAltar(person);
        View root = altar.getWindow().getDecorView();
        click(root, R.id.taisui_xingjun_deng);
        click(dialogWith(R.id.first_diandeng_bt).findViewById(R.id.first_diandeng_bt));
        assertEquals("1", text(root, R.id.taisui_xingjun_gongde));

        // the other two pages share the free lamp: theirs must be bought
        for (int[] page : new int[][]{SHENGNIAN, ZHINIAN}) {
            click(root, page[0]);
            idle(500);
            click(root, page[6]);
            // Neither page offers the free lamp. Each shows the pay dialog instead.
            assertNull(dialogWith(R.id.first_diandeng_bt));
            assertNotNull(dialogWith(R.id.taisui_pay_bt));
            ShadowDialog.getLatestDialog().dismiss();
            // The merit text is the shared total, still 1 from the Xingjun lamp.
            assertEquals("1", text(root, page[1]));
        }
        PersonProfile kept = AltarTests.stored(person);
        assertEquals(1, kept.getRemainingDays2(1));
        assertEquals(0, kept.getRemainingDays2(2));
        // Only slot 1 holds a lamp day. Slots 2 and 3 stay at 0.
        assertEquals(0, kept.getRemainingDays2(3));
    }
}
