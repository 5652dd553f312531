package oms.mmc.app.helper;

import android.app.Activity;

import com.umeng.analytics.MobclickAgent;

import oms.mmc.app.MMCApplication;

/**
 * 把 Activity / Fragment 的生命周期交给统计（会话与页面）。
 */
public class LifecycleHelper {

    private Activity activity;

    public LifecycleHelper() {
    }

    public void onCreate(Activity activity) {
        this.activity = activity;
    }

    public void onResume() {
        if (activity != null) {
            MobclickAgent.onResume(activity);
        }
    }

    public void onPause() {
        if (activity != null) {
            MobclickAgent.onPause(activity);
        }
    }

    public void onPageResume(String pageName) {
        if (pageName != null) {
            MobclickAgent.onPageStart(pageName);
        }
    }

    public void onPagePause(String pageName) {
        if (pageName != null) {
            MobclickAgent.onPageEnd(pageName);
        }
    }

    public MMCApplication getMMCApplication() {
        return activity == null ? null : MMCApplication.from(activity);
    }
}
