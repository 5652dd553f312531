/*
 * Robolectric tests of the person manager screen. They enter a name, gender and lunar birth date,
 * submit the form, and check that the activity finishes with RESULT_OK and the saved person's id
 * in ext_data. They also list saved persons, delete one through a long press and its confirm
 * dialog, and pick one by tapping its row. Names are checked against a rule of one to four Chinese
 * characters, and the person currently selected cannot be deleted.
 */
package com.velviria.mmconline;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;

import com.velviria.mmconline.data.UserData;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import oms.mmc.user.PersonMap;
import oms.mmc.widget.LunarDateTimeView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class OnLineUserManagerActivityTest extends OnlineTestBase {

    private static OnLineUserManagerActivity open() throws Exception {
        // Built with no intent, then settled so the saved-person list has loaded before the test
        // reads it.
        OnLineUserManagerActivity a = Robolectric.buildActivity(OnLineUserManagerActivity.class).setup().get();
        settle();
        return a;
    }

    private static OnLineUserManagerActivity submit(String name) throws Exception {
        OnLineUserManagerActivity a = open();
        ((EditText) a.findViewById(R.id.com_velviria_online_user_name_et)).setText(name);
        a.findViewById(R.id.com_velviria_online_user_look_btn).performClick();
        return a;
    }

    private static ListView list(Activity a) throws Exception {
        final ListView lv = (ListView) a.findViewById(R.id.com_velviria_online_user_list);
        // The shadow lays out the rows from the adapter so that counts and items can be read
        // without a real layout pass.
        shadowOf(lv).populateItems();
        return lv;
    }

    private static void longPressAndConfirm(ListView lv, int position) {
        // Calls the long-click listener directly with a null view, so the listener must only use
        // the position.
        lv.getOnItemLongClickListener().onItemLongClick(lv, null, position, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so the work posted by the confirm button runs before the caller
        // checks the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void personsAreAddedListedPickedAndDeleted() throws Exception {
        OnLineUserManagerActivity a = open();
        ((EditText) a.findViewById(R.id.com_velviria_online_user_name_et)).setText("李四");
        ((RadioButton) a.findViewById(R.id.com_velviria_online_user_gender_female)).setChecked(true);
        // birth date picked in the lunar calendar: 1990 正月初一, hour 10 = 1990-01-27 10:00
        a.findViewById(R.id.com_velviria_online_user_bir_tv).performClick();
        View picker = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        LunarDateTimeView date = (LunarDateTimeView) picker.findViewById(oms.mmc.R.id.oms_mmc_lunar_popup_picker);
        date.setDateType(2);
        date.setDateTime(1990, 1, 1, 10, 0);
        picker.findViewById(oms.mmc.R.id.oms_mmc_lunar_popup_ok).performClick();
        a.findViewById(R.id.com_velviria_online_user_look_btn).performClick();
        // A valid submit finishes the screen right away and hands back the new person's id.
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        String id = shadowOf(a).getResultIntent().getStringExtra("ext_data");
        PersonMap saved = UserData.getPerson(RuntimeEnvironment.getApplication(), id);
        assertEquals("李四", saved.getName());
        // The female radio button is stored as gender 0.
        assertEquals(0, saved.getGender());
        Calendar birth = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so the saved time must fall exactly on
        // 10:00, read in the default time zone.
        birth.clear();
        birth.set(1990, Calendar.JANUARY, 27, 10, 0);
        assertEquals(birth.getTimeInMillis(), saved.getDateTime());

        UserData.savePerson(RuntimeEnvironment.getApplication(), person("王五", 1));
        final OnLineUserManagerActivity b = open();
        ListView lv = list(b);
        assertEquals(2, lv.getCount());
        // The list order is not fixed, so the test finds the added person's row before deleting
        // it.
        int wangwu = "王五".equals(((PersonMap) lv.getItemAtPosition(0)).getName()) ? 0 : 1;
        longPressAndConfirm(lv, wangwu);
        // Deletion reloads the list asynchronously, so the test polls until only one row is left.
        waitFor(() -> list(b).getCount() == 1);
        List<PersonMap> left = UserData.getPersons(RuntimeEnvironment.getApplication());
        assertEquals(1, left.size());
        assertEquals(id, left.get(0).getID());

        // Tapping the remaining row picks that person and returns its id, as a submit does.
        lv.performItemClick(null, 0, 0);
        assertTrue(b.isFinishing());
        assertEquals(id, shadowOf(b).getResultIntent().getStringExtra("ext_data"));
    }

    @Test
    public void nameMustBeOneToFourChineseCharacters() throws Exception {
        // The rejected names are empty, Latin letters, a digit and an inner space. Each one must
        // show the same toast and keep the screen open.
        for (String bad : new String[]{"", "Tom", "张3", "张 三"}) {
            // Clears earlier toasts so the toast read afterwards comes from this submit alone.
            ShadowToast.reset();
            OnLineUserManagerActivity a = submit(bad);
            assertEquals(bad, "请输入1到4个汉字的姓名", ShadowToast.getTextOfLatestToast());
            assertFalse(bad, a.isFinishing());
        }
        assertEquals(0, UserData.getPersons(RuntimeEnvironment.getApplication()).size());
        // One character and four characters are the two ends of the allowed length, and both must
        // be accepted without a toast.
        for (String good : new String[]{"王", "欧阳小明"}) {
            ShadowToast.reset();
            OnLineUserManagerActivity a = submit(good);
            assertEquals(good, null, ShadowToast.getTextOfLatestToast());
            assertEquals(good, Activity.RESULT_OK, shadowOf(a).getResultCode());
        }
        assertEquals(2, UserData.getPersons(RuntimeEnvironment.getApplication()).size());
    }

    @Test
    public void theSelectedPersonIsNotDeleted() throws Exception {
        // The person returned by submit becomes the current selection, and the test then tries to
        // delete it from a new manager screen.
        String id = shadowOf(submit("赵六")).getResultIntent().getStringExtra("ext_data");
        OnLineUserManagerActivity a = open();
        ListView lv = list(a);
        assertEquals(id, ((PersonMap) lv.getItemAtPosition(0)).getID());
        longPressAndConfirm(lv, 0);
        settle();
        assertEquals("当前选中的用户不能删除", ShadowToast.getTextOfLatestToast());
        assertEquals(1, UserData.getPersons(RuntimeEnvironment.getApplication()).size());
        // The refusal leaves both the store and the listed rows unchanged.
        assertEquals(1, list(a).getCount());
    }
}
