/*
 * Drives the settings screen under Robolectric. One test reaches it from the main screen's gear
 * and clicks each row, checking the web address, share text, market link, treasury screen or copy
 * popup that the row leads to. The other test checks that the resync row cools down for six hours
 * across freshly built screens. Statics in UserDataStore and DoubleClickGuard outlive a screen, so
 * they are reset around every test, and again between clicks that would otherwise fall inside the
 * guard's window.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.PopupWindow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.user.UserDataStore;

import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.clickText;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.forgetLastClick;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.next;
import static oms.mmc.fortunetelling.hexagramssign.baitaisui.Screens.nextWebUrl;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, opened from the home tab's gear. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Carries both annotations, so every test starts and ends with the user store closed and no
     * click remembered, whatever an earlier test left behind.
     */
    @Before
    @After
    public void fresh() throws Exception {
        UserDataStore.close();
        forgetLastClick();
    }

    @Test
    public void settingsRowsOpenTheirPages() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Setting up MainActivity may itself start screens; clearing them makes the next started
        // intent the one that the gear click produces.
        shadowOf(main).clearNextStartedActivities();
        main.findViewById(R.id.taisui_setting).performClick();
        // Builds the settings screen from the exact intent that main started, so whatever extras
        // it carries reach the screen.
        Activity s = Robolectric.buildActivity(SettingActivity.class, next(main, SettingActivity.class)).setup().get();

        s.findViewById(R.id.advices_lly).performClick();
        assertEquals("http://m.fortune.example/Index/answerList", nextWebUrl(s));
        // The guard has just recorded the advices click; without clearing it, the share click made
        // moments later could be dropped as a double click.
        forgetLastClick();
        s.findViewById(R.id.share_lly).performClick();
        // The share row starts a chooser, and the real ACTION_SEND intent rides inside it as
        // EXTRA_INTENT.
        Intent chooser = shadowOf(s).getNextStartedActivity();
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The expected text is the share template filled with an app-store link built from this
        // package name.
        assertEquals(s.getString(R.string.taisui_share_content, "http://a.app.qq.com/o/simple.jsp?pkgname=" + s.getPackageName()),
                share.getStringExtra(Intent.EXTRA_TEXT));

        // clickText climbs from the label to its nearest clickable ancestor, so these rows are
        // reached by their text rather than by an ID.
        clickText(s, R.string.taisui_setting_evaluate);
        Intent rate = shadowOf(s).getNextStartedActivity();
        assertEquals(Uri.parse("market://details?id=" + s.getPackageName()), rate.getData());
        clickText(s, R.string.taisui_setting_help);
        assertEquals("http://m.fortune.example/Index/answerList", nextWebUrl(s));
        clickText(s, R.string.taisui_setting_about);
        assertEquals("http://m.fortune.example/Index/aboutus?channel=cn_liuliangyingyong", nextWebUrl(s));
        clickText(s, R.string.taisui_setting_market); // no online tab list: the channel's default page
        assertEquals("http://m.vendor.example/?channel=android_baitaisui", nextWebUrl(s));
        clickText(s, R.string.taisui_setting_baoku);
        next(s, BaoKuActivity.class);

        // WeChat: the popup copies the account and asks WeChat to open
        clickText(s, R.string.taisui_setting_weixin);
        // The popup is read through the application shadow, which keeps the latest popup window
        // shown anywhere in the app.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.weixin_float_dlg_btn_copy).performClick();
        // Runs the work posted by the copy button, so the dismissal has happened before it is
        // checked.
        ShadowLooper.idleMainLooper();
        assertFalse(popup.isShowing());
        ClipboardManager clip = (ClipboardManager) s.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("fortune_official", clip.getPrimaryClip().getItemAt(0).getText().toString());
        // The chat app is launched for a result, so its intent sits in the for-result queue, not
        // in the plain started list.
        Intent weixin = shadowOf(s).getNextStartedActivityForResult().intent;
        assertEquals("com.tencent.mm.ui.LauncherUI", weixin.getComponent().getClassName());
    }

    @Test
    public void resyncButtonCoolsDownForSixHours() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Activity s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        View resync = s.findViewById(R.id.diandeng_layout);
        // The first click from a fresh state shows the confirmation toast and leaves the row
        // unclickable for the cooldown.
        resync.performClick();
        assertEquals(s.getString(R.string.taisui_dingdeng_text5), ShadowToast.getTextOfLatestToast());
        assertFalse(resync.isClickable());

        // a sync that went through 5 h ago: still cooling down
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("", System.currentTimeMillis() - 5 * 3600000L).commit();
        // A new screen is built because the stored sync time is read at setup; this screen starts
        // with the row already unclickable.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        resync = s.findViewById(R.id.diandeng_layout);
        assertFalse(resync.isClickable());
        // Counting toasts before the click proves that the cooling row answers with nothing, not
        // even another toast.
        int toasts = ShadowToast.shownToastCount();
        resync.performClick();
        assertEquals(toasts, ShadowToast.shownToastCount());

        // 7 h ago: usable again
        PreferenceManager.getDefaultSharedPreferences(app).edit().putLong("", System.currentTimeMillis() - 7 * 3600000L).commit();
        // 7 h back is 25,200,000 ms, beyond the six hours of 21,600,000 ms, whereas 5 h
        // (18,000,000 ms) fell inside it.
        s = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The guard still remembers the earlier clicks in this test; clearing it keeps this click
        // from being swallowed.
        forgetLastClick();
        s.findViewById(R.id.diandeng_layout).performClick();
        assertEquals(s.getString(R.string.taisui_dingdeng_text5), ShadowToast.getTextOfLatestToast());
    }
}
