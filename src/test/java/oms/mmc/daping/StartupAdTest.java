/*
 * Checks the startup interstitial ads when none can load. With the flag set in the analytics
 * config prefs, the tab screen must come up without a popup, without recording a show time and
 * without closing. The ad factory is then checked per key: one type reports a single failure once
 * its load times out, another survives load, show and destroy, and an unknown key yields null.
 */
package oms.mmc.daping;

import android.app.Application;
import android.content.Context;
import android.os.Looper;

import com.umeng.analytics.MobclickAgent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

import oms.mmc.adview.ads.OnAdLoadListener;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.TaisuiMainTabhost;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartupAdTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Clears the config prefs after each test, so the show flag set here does not reach other
     * tests.
     */
    @After
    public void tearDown() {
        app.getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE).edit().clear().commit();
    }

    @Test
    public void startUpInterstitialsEndWithoutAnAdWhenNoneFills() {
        // This flag turns on the startup interstitial for the tab screen.
        app.getSharedPreferences(MobclickAgent.CONFIG_PREFS, Context.MODE_PRIVATE).edit()
                .putString("isShowBaokuDaPing", "true").commit();
        ActivityController<TaisuiMainTabhost> controller = Robolectric.buildActivity(TaisuiMainTabhost.class).setup();
        TaisuiMainTabhost tabhost = controller.get();
        // Ten seconds of looper time lets every pending ad load time out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertNull(shadowOf(app).getLatestPopupWindow());
        // No show time is stored, because nothing was shown.
        assertFalse(app.getSharedPreferences("mmcinterstitialad", Context.MODE_PRIVATE).contains("lastshow_time"));
        assertFalse(tabhost.isFinishing());

        // AdMob：没有广告，超时后告诉调用方加载失败
        AdmobInterstitial admob = (AdmobInterstitial) AdFactory.create(tabhost, "ad_daping_admob");
        final int[] failed = {0};
        admob.loadAd(new OnAdLoadListener() {
            @Override
            public void onAdLoadFail() {
                failed[0]++;
            }
        }, 3000);
        admob.show(tabhost);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(1, failed[0]);
        assertTrue(admob.timedOut);

        AdInterstitial mogo = AdFactory.create(tabhost, "ad_daping_mogo");
        assertTrue(mogo instanceof MogoInterstitial);
        // This type has no fill either, so load, show and destroy must end without a popup.
        mogo.loadAd();
        mogo.show(tabhost);
        mogo.destroy();
        // An unknown key yields null rather than a default ad.
        assertNull(AdFactory.create(tabhost, "ad_daping_unknown"));
        assertNull(shadowOf(app).getLatestPopupWindow());
        // Takes the screen through pause, stop and destroy, so its ad cleanup also runs under
        // test.
        controller.pause().stop().destroy();
    }
}
