/*
 * Android application class that sets up app-wide services when the process starts and supplies
 * the launch intent. attachBaseContext installs MultiDex; onCreate then runs the guide setup,
 * push, feedback, widget and lamp initialisers in a fixed order. initModules fills the shared
 * ModuleConfig with the payment controller, module and pricing classes. initGuide and
 * createLaunchIntent share one flag in GuideSettings, keyed by the app's versionCode as a string.
 * The guide is configured only until createLaunchIntent marks that version as shown.
 */
package oms.mmc.component;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.multidex.MultiDex;

import com.velviria.core.uit.UitHelper;
import com.velviria.push.core.PushManager2;

import oms.mmc.config.AppConfig;
import oms.mmc.bazi.PackageSource;
import oms.mmc.component.pay.OrderPayment;
import oms.mmc.component.pay.WxPayController;
import oms.mmc.example.feedbacklib.core.FeedbackManager;
import oms.mmc.fortunetelling.cn.treasury.BaoKuActivity;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.core.WdjExtendManager;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.BaseTaisuiApplication;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.R;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.fu.core.module.price.DefaultPriceCalculator;
import oms.mmc.fu.core.util.FuCoreInitializer;
import oms.mmc.module.BaseModule;
import oms.mmc.module.ModuleConfig;
import oms.mmc.plug.widget.PlugWidgetManager;
import oms.mmc.util.ActionMessageHandler;
import oms.mmc.util.OnlineConfig;
import oms.mmc.viewpaper.model.GuideSettings;
import oms.mmc.viewpaper.store.ContextHolder;
import oms.mmc.viewpaper.viewpager.ViewPagerActivity;

public class MyApplication extends BaseTaisuiApplication {
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs right after super has attached the base context and before onCreate, so classes in
        // secondary dex files can load during the rest of startup.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();

        // Guide setup comes first in onCreate; it also refreshes the online config before any
        // other service is initialised.
        initGuide();

        WdjExtendManager.init(this, true);
        initPush();

        UitHelper.init(getApplicationContext());
        PlugWidgetManager.getInstance(getApplicationContext()).init();
        // 初始化反馈系统
        FeedbackManager.init(this, feedbackKey);

        LampSetting.init(this, AppConfig.appCode, false);
    }

    @Override
    public boolean isTestMode() {
        // Fixed to false, so every override that checks it takes the non-test path.
        return false;
    }

    public String feedbackKey = "";

    @Override
    protected void initModules() {
        super.initModules();
        // Classes rather than instances are registered, so the module framework decides when to
        // create them.
        ModuleConfig config = getModuleConfig();

        config.setPayControllerClass(WxPayController.class);
        config.setModuleClass(AppModule.class);
        // 初始化支付模块
        FuCoreInitializer.configure(config, AppConfig.appCode, OrderPayment.class, DefaultPriceCalculator.class);
        // configure must come before init so that init sees the registered app code, payment class
        // and price calculator.
        FuCoreInitializer.init(this);

        // The receiver is registered on the same config that was filled above, alongside the
        // payment settings.
        LampSetting.registerLampReceiver(config, false, false);
    }

    /**
     * 初始化引导页
     */
    public void initGuide() {
        OnlineConfig.updateOnlineConfig(getApplicationContext());

        try {
            // The version key is the decimal versionCode, e.g. versionCode 42 gives "42". A new
            // version therefore shows the guide again even if an older one was marked shown.
            if (!GuideSettings.isActionShown(this, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode))) {
                // ContextHolder is initialised before the GuideSettings singleton is fetched and
                // filled.
                ContextHolder.init(this);
                GuideSettings instance = GuideSettings.getInstance();
                // One-element JSON array literal passed to the guide as its data.
                String json = "[ { \"posttime\": \"1407999188\", \"appkey\": \"YOUR_APP_KEY\", \"appversion\": \"9.6.1\", \"appurl\": \"http://openbox.mobilem.360.cn/index/d/sid/1578\", \"isenable\": \"1\", \"showtype\": \"1\", \"appdownloadtype\": \"1\", \"id\": \"29\", \"apptitle\": \"星辰为你解析2018年运程走势\", \"bgdownloadtype\": \"1\", \"appname\": \"星辰测算\", \"apptype\": \"0\", \"pakname\": \"oms.mmc.fortunetelling\", \"imgurl\": \"http://plugin.media.example/suanming/baoku/Notice/802678668059ac7ac929ab491161021a.jpg\" } ]";
                instance.setGuideJson(json);
                instance.setBackgroundRes(R.drawable.new_taisui_guide3);
                instance.setExtraData("");
                int[] guideImgs = new int[]{R.drawable.new_taisui_guide1, R.drawable.new_taisui_guide4};
                instance.setImages(guideImgs);
                // Order is unselected then selected, for the page indicator dots.
                instance.setPointDrawables(new int[]{R.drawable.guide_img_unselect, R.drawable.guide_img_select});
                instance.setAdEnabled(true);
            }
        } catch (PackageManager.NameNotFoundException e1) {
            // If the app's own package info can't be read, the guide is simply left unconfigured
            // and startup continues.
            e1.printStackTrace();
        }
    }

    public void initPush() {
        PushManager2 manager = PushManager2.getInstance();
        manager.init(this, "oms.mmc.fortunetelling.hexagramssign.baitaisui");
        manager.setMessageHandler(new ActionMessageHandler());
    }

    @Override
    public Intent createLaunchIntent(Context context) {
        try {
            // Marks the current versionCode as shown, so initGuide on a later start skips the
            // guide setup. A failure here is only logged, and the intent is still returned.
            GuideSettings.setActionShown(context, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode));
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        return new Intent(context, ViewPagerActivity.class);
    }

    /**
     * Registered through setModuleClass in initModules; its launch gives a null PackageSource.
     */
    public static class AppModule extends BaseModule {
        @Override
        public PackageSource launch() {
            return null;
        }
    }

    @Override
    public void initWithContext(Context context) {
        // Both context hooks hand off directly to BaoKuActivity's static initialisers.
        BaoKuActivity.initWithContext(context);
    }

    @Override
    public void initForActivity(Activity activity) {
        BaoKuActivity.initForActivity(activity);
    }
}
