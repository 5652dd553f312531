/*
 * Exercises persons across MainActivity's home-tab fragment, AddPersonActivity and
 * PersonManagerActivity. settle pumps the main looper and real time so background work can finish.
 * started drains recorded starts until one targets the wanted class, and homeTab finds the
 * TaisuiMainFragment's view. The tests add a person through the lunar picker and then see the
 * name, both calendar dates and the luck score on the home tab. They also refuse a save with an
 * empty name or birthday. In the list, they switch the default, which broadcasts UPDATE, and
 * delete only after confirmation, with the header falling back to the demo name.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import oms.mmc.Fragment.TaisuiMainFragment;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.numerology.CalendarUtil;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.FortuneCalculator;
import oms.mmc.widget.WheelView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Persons: added from the home tab, shown there, listed, made default and deleted. */
@RunWith(RobolectricTestRunner.class)
public class PersonsTest {
    /**
     * This action must be the latest application broadcast after the list changes the default
     * person.
     */
    private static final String UPDATE = "oms.mmc.fortunetelling.hexagramssign.baitaisui.action.update.person.data";

    @Before
    @After
    public void freshStore() {
        // the store keeps the Application of the test that opened it
        UserDataStore.close();
    }

    /** Runs the main looper and real time until the background work of the screens is done. */
    private static void settle(long millis) throws InterruptedException {
        // The sleep is real time because work on other threads is not advanced by idling the
        // looper. The last idle runs whatever those threads posted near the end. The loop makes at
        // least one pass even when millis is 0.
        long end = System.currentTimeMillis() + millis;
        do {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        } while (System.currentTimeMillis() < end);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Intent started(Activity from, Class<?> target) {
        // Intents for other classes are consumed and lost, so a later call cannot find them. When
        // the queue runs dry, this throws AssertionError.
        for (Intent i = shadowOf(from).getNextStartedActivity(); i != null; i = shadowOf(from).getNextStartedActivity()) {
            if (i.getComponent() != null && i.getComponent().getClassName().equals(target.getName())) {
                return i;
            }
        }
        throw new AssertionError("not started: " + target.getName());
    }

    private static View homeTab(MainActivity main) {
        // The home tab must already be attached by the time setup returns, or this throws
        // AssertionError.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof TaisuiMainFragment) {
                return f.getView();
            }
        }
        throw new AssertionError("no home tab");
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void addPersonFromHomeTabIsShownThere() throws Exception {
        ActivityController<MainActivity> mc = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mc.get();
        View home = homeTab(main);
        // With no person stored yet, the home tab shows the demo name.
        assertEquals(main.getString(R.string.baitaisui_person_demo_name), text(home, R.id.taisui_user_name));

        home.findViewById(R.id.taisui_start_baitaisui_ib).performClick();
        AddPersonActivity add = Robolectric.buildActivity(AddPersonActivity.class,
                started(main, AddPersonActivity.class)).setup().get();
        ((EditText) add.findViewById(R.id.name_editText_add_person)).setText("张三");
        TextView birthday = (TextView) add.findViewById(R.id.birthday_button_add_person);
        birthday.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View picker = popup.getContentView();
        // lunar, 2023, the leap 2nd month (after the 2nd), 1st day, 8 o'clock
        ((WheelView) picker.findViewById(oms.mmc.R.id.alc_timepick_type)).setCurrentItem(1);
        ((WheelView) picker.findViewById(oms.mmc.R.id.alc_timepick_year)).setCurrentItem(2023 - 1901);
        ((WheelView) picker.findViewById(oms.mmc.R.id.alc_timepick_month)).setCurrentItem(2);
        ((WheelView) picker.findViewById(oms.mmc.R.id.alc_timepick_day)).setCurrentItem(0);
        ((WheelView) picker.findViewById(oms.mmc.R.id.alc_timepick_hour)).setCurrentItem(8);
        // The wheels were set just above. Year index 2023 − 1901 = 122 means the year wheel starts
        // at 1901, and month index 2 is the leap month right after index 1. OK commits the choice
        // and closes the popup.
        picker.findViewById(oms.mmc.R.id.oms_mmc_lunar_popup_ok).performClick();
        assertFalse(popup.isShowing());
        // The birthday text is passed as the assertion message, so a failure shows what was
        // actually displayed.
        assertTrue(birthday.getText().toString(), birthday.getText().toString().contains("2023年闰二月初一"));

        add.findViewById(R.id.save_button_add_person).performClick();
        assertEquals(add.getString(R.string.taisui_add_person_success), ShadowToast.getTextOfLatestToast());
        assertTrue(add.isFinishing());
        List<PersonMap> all = UserDataStore.getAllPersons(add);
        assertEquals(1, all.size());
        PersonMap p = all.get(0);
        assertEquals("张三", p.getName());
        assertEquals(p.getID(), AppPrefs.getDefaultPersonId(add));
        // The stored time is solar, so the lunar pick is checked as converted calendar fields. The
        // hour, 8, is kept from the hour wheel.
        Calendar born = Calendar.getInstance();
        born.setTimeInMillis(p.getDateTime());
        assertEquals(2023, born.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, born.get(Calendar.MONTH));
        assertEquals(22, born.get(Calendar.DAY_OF_MONTH));
        assertEquals(8, born.get(Calendar.HOUR_OF_DAY));

        // back on the home tab once the first bar animation has run out
        settle(3500);
        // The pause and resume make the home tab reload the default person after AddPersonActivity
        // finishes.
        mc.pause().resume();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("张三", text(home, R.id.taisui_user_name));
        String day = text(home, R.id.taisui_user_day);
        assertTrue(day, day.contains("2023年3月22日") && day.contains("闰二月初一"));
        // The expected progress is recomputed with the same calculator, from the lunar form of the
        // stored birth time.
        int score = FortuneCalculator.calculateLuckScore(main, CalendarUtil.solarToLunar(born));
        assertEquals(score, ((ProgressBar) home.findViewById(R.id.taisui_progressBar)).getProgress());
    }

    @Test
    public void emptyNameOrBirthdayIsRefused() {
        AddPersonActivity add = Robolectric.buildActivity(AddPersonActivity.class).setup().get();
        View save = add.findViewById(R.id.save_button_add_person);
        ((TextView) add.findViewById(R.id.birthday_button_add_person)).setText("公历1990年1月1日");
        save.performClick();
        assertEquals(add.getString(R.string.taisui_tishi_input_message), ShadowToast.getTextOfLatestToast());
        ((EditText) add.findViewById(R.id.name_editText_add_person)).setText("张三");
        ((TextView) add.findViewById(R.id.birthday_button_add_person)).setText(R.string.taisui_birthday_tips);
        // Resetting the toasts makes sure the next assertion cannot pass on the first refusal's
        // toast.
        ShadowToast.reset();
        save.performClick();
        assertEquals(add.getString(R.string.taisui_tishi_input_message), ShadowToast.getTextOfLatestToast());
        assertFalse(add.isFinishing());
        assertTrue(UserDataStore.getAllPersons(add).isEmpty());
    }

    @Test
    public void personListSetsDefaultAndDeletes() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        PersonMap zhang = PersonMap.newInstance("张三", 0, 631152000000L, 0, "QiFuMingDeng");
        PersonMap li = PersonMap.newInstance("李四", 1, 946684800000L, 0, "QiFuMingDeng");
        UserDataStore.addPerson(app, zhang);
        UserDataStore.addPerson(app, li);
        // 张三 is made default, so the list header starts with that name.
        AppPrefs.setDefaultPersonId(app, zhang.getID());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        homeTab(main).findViewById(R.id.person_msg_lly).performClick();
        PersonManagerActivity pm = Robolectric.buildActivity(PersonManagerActivity.class,
                started(main, PersonManagerActivity.class)).setup().get();
        ListView list = (ListView) pm.findViewById(R.id.personInfo_listView_person_manager);
        // The loop polls at most 60 × 50 ms, about 3 seconds, for the list to load both persons.
        for (int i = 0; i < 60 && list.getAdapter().getCount() < 2; i++) {
            settle(50);
        }
        assertEquals(2, list.getAdapter().getCount());
        View header = pm.getWindow().getDecorView();
        assertEquals("张三", text(header, R.id.taisui_user_name));

        int liAt = -1;
        // Row order is not assumed; each row is built through the adapter to find 李四's position.
        for (int i = 0; i < 2; i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text(row, R.id.taisui_person_item_name).equals("李四")) {
                liAt = i;
            }
        }
        // The view argument is null; only the position and id reach the click handler.
        list.performItemClick(null, liAt, liAt);
        assertEquals(li.getID(), AppPrefs.getDefaultPersonId(pm));
        assertEquals("李四", text(header, R.id.taisui_user_name));
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        assertEquals(UPDATE, sent.get(sent.size() - 1).getAction());

        // deleting the default person: asked first, then the header falls back to the demo
        list.getOnItemLongClickListener().onItemLongClick(list, null, liAt, liAt);
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(2, UserDataStore.getAllPersons(pm).size());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        for (int i = 0; i < 60 && list.getAdapter().getCount() != 1; i++) {
            settle(50);
        }
        assertEquals(1, list.getAdapter().getCount());
        List<PersonMap> left = UserDataStore.getAllPersons(pm);
        assertEquals(1, left.size());
        assertEquals("张三", left.get(0).getName());
        // 李四, the default, was deleted, so the header falls back to the demo name even though 张三
        // remains.
        assertEquals(pm.getString(R.string.baitaisui_person_demo_name), text(header, R.id.taisui_user_name));
    }
}
