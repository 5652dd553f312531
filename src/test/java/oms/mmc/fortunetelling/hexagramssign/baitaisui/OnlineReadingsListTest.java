/*
 * Opens ZaixiancesuanActivity through the intent that MainActivity's more button records. It then
 * taps each reading button from a table of view ids and expected URLs, reading each URL back with
 * nextWebUrl right after the tap. The baoku entry and its label start hidden. After the
 * isShowLingJiBaoKu pref is set to "true" and the list is rebuilt, both must show and the entry
 * must start BaoKuActivity. UserDataStore is closed before and after the test.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.UserDataStore;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.next;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.nextWebUrl;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The online-readings list, opened from the home tab's "more". */
@RunWith(RobolectricTestRunner.class)
public class OnlineReadingsListTest {

    @Before
    @After
    public void freshStore() {
        UserDataStore.close();
    }

    @Test
    public void readingButtonsOpenTheirPagesAndTreasuryFollowsTheOnlineFlag() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Starts queued while MainActivity set up are cleared, so next finds the list's own start
        // intent.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.taisui_more).performClick();
        Activity list = Robolectric.buildActivity(ZaixiancesuanActivity.class, next(main, ZaixiancesuanActivity.class)).setup().get();

        // Each row pairs a view id with its expected URL. Two URLs are literals and the rest are
        // AppConfig constants. Each click is checked at once, so the row order does not matter.
        Object[][] buttons = {
                {R.id.taisui_jingpi, "https://cesuan.example/liunianyuncheng/index.html?channel=appzxcs_az_111112"},
                {R.id.taisui_taohua, AppConfig.taohuaUrl},
                {R.id.taisui_hunyin, AppConfig.hehunUrl},
                {R.id.taisui_liunian, AppConfig.ziweiUrl},
                {R.id.taisui_ziwei, AppConfig.luckyDayUrl},
                {R.id.taisui_shengua, AppConfig.hlsgUrl},
                {R.id.taisui_shengxiao, AppConfig.sxycUrl},
                {R.id.taisui_shangcheng, "http://m.vendor.example/?channel=android_baitaisui"},
        };
        for (Object[] b : buttons) {
            list.findViewById((Integer) b[0]).performClick();
            assertEquals(b[1], nextWebUrl(list));
        }
        // the treasury shows only when the online flag says so
        assertEquals(View.GONE, list.findViewById(R.id.taisui_baoku).getVisibility());
        assertEquals(View.GONE, list.findViewById(R.id.baoku_text).getVisibility());

        // The flag is set with a synchronous commit and only takes effect in the list built after
        // it. That is why a fresh ZaixiancesuanActivity is built next, without an intent.
        RuntimeEnvironment.getApplication().getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE)
                .edit().putString("isShowLingJiBaoKu", "true").commit();
        list = Robolectric.buildActivity(ZaixiancesuanActivity.class).setup().get();
        View baoku = list.findViewById(R.id.taisui_baoku);
        assertEquals(View.VISIBLE, baoku.getVisibility());
        assertEquals(View.VISIBLE, list.findViewById(R.id.baoku_text).getVisibility());
        baoku.performClick();
        next(list, BaoKuActivity.class);
    }
}
