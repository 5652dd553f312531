/*
 * Covers the older screens using the Screens helpers next, nextWebUrl and settle. The first test
 * checks the tab host's fuyun and kaiyun buttons. The second checks the old home's one-time import
 * of users from the legacy user_info table and the dianDeng_buyData prefs, plus its launch
 * counters. The third checks the folk-school layout's page tab, its two dialogs, its link and its
 * add-person button. UserDataStore is closed before and after each test so that a store opened
 * under one test's Application is not reused by the next. The import test writes the legacy data
 * before TaisuiMainActivity is built, and builds the activity a second time to prove the import
 * runs only once.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.bazi.AppPrefs;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.SQLiteDataHelper;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.next;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.nextWebUrl;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.settle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The older tab screens that the weekly notification opens: tab host, old home, old folk school. */
@RunWith(RobolectricTestRunner.class)
public class OlderTabScreensTest {

    @Before
    @After
    public void freshStore() {
        UserDataStore.close();
    }

    @Test
    public void tabHostBarOpensFuyunAndKaiyun() {
        Activity host = Robolectric.buildActivity(TaisuiMainTabhost.class).setup().get();
        host.findViewById(R.id.tabs_fuyun).performClick();
        // The fuyun tab must start FyChoiceActivity with ext_data 5; the 0 default would show up
        // if the extra were missing.
        assertEquals(5, next(host, FyChoiceActivity.class).getIntExtra("ext_data", 0));
        host.findViewById(R.id.tabs_kaiyun).performClick();
        assertEquals(AppConfig.specialUrl, nextWebUrl(host));
    }

    /** Writes users as the old version kept them. */
    private static void oldUsers(Context c) {
        // Each of the two rows differs by its index: birthdate is the base value + i and gongde is
        // 30 + i, so 李四 gets 30 and 王五 gets 31.
        SQLiteDataHelper old = new SQLiteDataHelper(c);
        old.tableOf(new SQLiteDataHelper.UserInfo());
        String[] names = {"李四", "王五"};
        for (int i = 0; i < names.length; i++) {
            ContentValues v = new ContentValues();
            v.put("userName", names[i]);
            v.put("birthdate", 631152000000L + i);
            v.put("gongde", 30 + i);
            old.getWritableDatabase().insert("user_info", null, v);
        }
        old.close();
        // One day in milliseconds is 24 × 3600 × 1000 = 86,400,000. The L suffix makes the product
        // a long, so 90 * day does not overflow an int.
        long day = 24 * 3600 * 1000L;
        Calendar bought = Calendar.getInstance();
        bought.add(Calendar.DAY_OF_YEAR, -10);
        // The keys are the user name followed by _Buy, and each value is a JSON object. commit
        // writes synchronously, so the data is stored before the activity reads it.
        c.getSharedPreferences("dianDeng_buyData", Context.MODE_PRIVATE).edit()
                .putString("李四_Buy", "{\"buy_long\":" + 90 * day + ",\"all_buy_long\":0,\"buy_time\":" + bought.getTimeInMillis() + "}")
                .putString("王五_Buy", "{\"buy_long\":0,\"all_buy_long\":-1,\"buy_time\":0}")
                .commit();
    }

    @Test
    public void oldHomeImportsOldUsersOnceAndCountsLaunches() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        oldUsers(app);
        Activity home = Robolectric.buildActivity(TaisuiMainActivity.class).setup().get();
        // settle gives the import's background work time to finish before the store and prefs are
        // read.
        settle(100);
        assertTrue(ShadowDialog.getLatestDialog().isShowing()); // first-run dialog
        Map<String, PersonMap> byName = new HashMap<String, PersonMap>();
        for (PersonMap p : UserDataStore.getAllPersons(app)) {
            byName.put(p.getName(), p);
        }
        assertEquals(2, byName.size());
        assertEquals(30, byName.get("李四").getInt("Person_gongde"));
        assertEquals(80, byName.get("李四").getInt("PersonZhinianDays")); // 90 days bought 10 days ago
        assertFalse(byName.get("李四").getBoolean("Person_first_diandeng"));
        // 王五's all_buy_long of -1 is expected to import as 365 days.
        assertEquals(365, byName.get("王五").getInt("PersonZhinianDays")); // bought for good
        assertEquals(631152000000L, byName.get("李四").getDateTime());
        // the last imported is the default person, shown on the screen
        assertEquals(byName.get("王五").getID(), AppPrefs.getDefaultPersonId(app));
        assertEquals("王五", ((TextView) home.findViewById(R.id.taisui_user_name)).getText().toString());
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // After the first launch, qidongcishu is 1, qidongday is today's day of the year, and
        // qidong is false.
        assertEquals(1, prefs.getInt("qidongcishu", 0));
        assertEquals(Calendar.getInstance().get(Calendar.DAY_OF_YEAR), prefs.getInt("qidongday", 0));
        assertFalse(prefs.getBoolean("qidong", true));

        // second launch the same day: no second import, counted as a returning user
        Robolectric.buildActivity(TaisuiMainActivity.class).setup();
        settle(100);
        List<PersonMap> all = UserDataStore.getAllPersons(app);
        assertEquals(2, all.size());
        assertTrue(prefs.getBoolean("qidong", false));
    }

    @Test
    public void oldFolkSchoolLayoutHandlers() {
        Activity school = Robolectric.buildActivity(MinsuxuetangActivity.class).setup().get();
        ViewPager pages = (ViewPager) school.findViewById(R.id.taisui_xuetang_viewpager);
        school.findViewById(R.id.taisui_xuetang_mingzi).performClick();
        // Tapping mingzi moves the pager to page 2 and colours that tab with mingsu_textcolor.
        assertEquals(2, pages.getCurrentItem());
        assertEquals(school.getResources().getColor(R.color.mingsu_textcolor),
                ((TextView) school.findViewById(R.id.taisui_xuetang_mingzi)).getCurrentTextColor());

        school.findViewById(R.id.taisui_xuetang_text3).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        assertEquals(school.getString(R.string.taisui_xuetang_text3), ((TextView) d.findViewById(R.id.taisui_title)).getText().toString());
        d.dismiss();
        school.findViewById(R.id.taisui_xuetang_text4).performClick();
        Spanned text = (Spanned) ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.fozhou)).getText();
        // The text4 dialog's fozhou text must carry exactly two ClickableSpans.
        assertEquals(2, text.getSpans(0, text.length(), ClickableSpan.class).length);
        ShadowDialog.getLatestDialog().dismiss();

        school.findViewById(R.id.taisui_xuetang_text5).performClick();
        assertEquals("http://m.fortune.example/?channel=cn_liuliangyingyong", nextWebUrl(school));
        school.findViewById(R.id.taisui_xuetang_baitaisui_iv).performClick();
        // next is used only for its check that AddPersonActivity was started; its return value is
        // ignored.
        next(school, AddPersonActivity.class);
    }
}
