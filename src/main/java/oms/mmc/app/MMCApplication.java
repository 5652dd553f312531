package oms.mmc.app;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.lang.reflect.Method;

import oms.mmc.module.ModuleConfig;
import oms.mmc.pay.wxpay.WxPayResultListener;
import oms.mmc.web.WebPayActivity;

/**
 * 应用基类：onCreate 时依次调用 initApplication() 和 initModules()，持有模块配置（组件注册表），
 * 并按登记的类为 Activity 创建组件（支付控制器、版本管理组件）。
 */
public class MMCApplication extends Application {

    /** 网页支付组件的 key（WebBrowserFragment 使用） */
    public static final String KEY_WEB_PAY = "pay_version_manager_key_web";

    private static WxPayResultListener wxPayListener;

    private ModuleConfig moduleConfig;

    public static MMCApplication from(Context context) {
        return (MMCApplication) context.getApplicationContext();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initApplication();
        initModules();
    }

    protected void initApplication() {
    }

    /**
     * 登记默认组件；子类先调 super 再登记自己的。
     */
    protected void initModules() {
        getModuleConfig().register(KEY_WEB_PAY, WebPayActivity.class);
    }

    public ModuleConfig getModuleConfig() {
        if (moduleConfig == null) {
            moduleConfig = new ModuleConfig();
        }
        return moduleConfig;
    }

    /**
     * 新建 key 下登记的组件并绑定到 activity；没有登记时返回 null。
     */
    public Object createComponent(Activity activity, String key) {
        return newComponent(activity, getModuleConfig().getComponentClass(key));
    }

    public Object getVersionManager(Activity activity, String key) {
        return createComponent(activity, key);
    }

    /**
     * 新建登记的支付控制器（setPayControllerClass）并绑定到 activity。
     */
    public Object getPayHelper(Activity activity) {
        return newComponent(activity, getModuleConfig().getPayControllerClass());
    }

    private Object newComponent(Activity activity, Class<?> clazz) {
        if (clazz == null) {
            return null;
        }
        try {
            Object component = clazz.newInstance();
            // 组件基类（BaseHelper、BaseBrowser 等）以 attach(Activity) 接收宿主
            try {
                Method attach = clazz.getMethod("attach", Activity.class);
                attach.invoke(component, activity);
            } catch (NoSuchMethodException e) {
                // 不需要宿主的组件
            }
            return component;
        } catch (Exception e) {
            throw new IllegalStateException("cannot create component " + clazz.getName(), e);
        }
    }

    public static void setWXPayListener(Activity activity, WxPayResultListener listener) {
        wxPayListener = listener;
    }

    public static WxPayResultListener getWXPayListener() {
        return wxPayListener;
    }

}
