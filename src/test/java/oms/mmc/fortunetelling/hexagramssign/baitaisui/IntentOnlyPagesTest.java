/*
 * Opens activities that only an intent reaches, using explicit class-name intents that must first
 * resolve through the manifest. The WeiXinFuWuActivity test follows a chain: a copy tap fills the
 * clipboard and shows a toast, then a follow tap starts an external launcher activity and
 * WXService. The service is then built from that captured intent, and its floating view, taken as
 * the last view added to the window manager, copies a second value, sends wxOpenAction and stops
 * itself. The KaiyunmifangActivity test checks the top bar title, the hidden right button, and
 * that the left button finishes the page.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.service.WXService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The pages that nothing in the app starts: they open by intent (declared in the manifest). */
@RunWith(RobolectricTestRunner.class)
public class IntentOnlyPagesTest {

    private static Intent byName(Class<?> c) {
        Application app = RuntimeEnvironment.getApplication();
        Intent i = new Intent().setClassName(app, c.getName());
        // resolveActivity returns null for an activity the manifest does not declare, and the
        // class's simple name becomes the failure message.
        assertTrue(c.getSimpleName(), app.getPackageManager().resolveActivity(i, 0) != null);
        return i;
    }

    private static String clip(Context c) {
        // This reads the first item of the primary clip. If nothing was copied, getPrimaryClip
        // returns null and the chain fails before any comparison.
        return ((ClipboardManager) c.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
    }

    @Test
    public void weChatServicePageCopiesTheAccountAndShowsTheFloatingTip() {
        Activity page = Robolectric.buildActivity(WeiXinFuWuActivity.class, byName(WeiXinFuWuActivity.class)).setup().get();
        page.findViewById(R.id.Weixin_fuzhi_tv).performClick();
        assertEquals("sample_wechat_id", clip(page));
        assertEquals(page.getString(R.string.qifumingdeng_weixin_chenggong), ShadowToast.getTextOfLatestToast());

        // Clearing the queue first means getNextStartedService returns the service the follow tap
        // started, not one queued during setup.
        shadowOf(page).clearStartedServices(); // the app's own start-up services
        page.findViewById(R.id.Weixin_guanzhu_tv).performClick();
        assertEquals("com.tencent.mm.ui.LauncherUI", shadowOf(page).getNextStartedActivityForResult().intent.getComponent().getClassName());
        Intent started = shadowOf(page).getNextStartedService();
        assertEquals(WXService.class.getName(), started.getComponent().getClassName());

        // Robolectric records service starts but does not run them. Building the service from the
        // captured intent and calling create is what puts the floating tip on screen.
        WXService service = Robolectric.buildService(WXService.class, started).create().get();
        WindowManager wm = (WindowManager) service.getApplication().getSystemService(Context.WINDOW_SERVICE);
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews();
        // The tip is taken to be the most recently added window view.
        View tip = windows.get(windows.size() - 1);
        tip.findViewById(R.id.weixin_float_dlg_btn_copy).performClick();
        assertEquals("demoaccount", clip(page));
        List<Intent> sent = shadowOf(service.getApplication()).getBroadcastIntents();
        assertEquals(AppConfig.wxOpenAction, sent.get(sent.size() - 1).getAction());
        // After the copy, the service must have sent wxOpenAction as its latest broadcast and
        // stopped itself.
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void kaiyunPageShowsItsTitleAndGoesBack() {
        KaiyunmifangActivity page = Robolectric.buildActivity(KaiyunmifangActivity.class, byName(KaiyunmifangActivity.class)).setup().get();
        assertEquals(page.getString(R.string.app_name), page.getTopBar().getTopTextView().getText().toString());
        assertEquals(View.GONE, page.getTopBar().getRightButton().getVisibility());
        page.getTopBar().getLeftButton().performClick();
        assertTrue(page.isFinishing());
    }
}
