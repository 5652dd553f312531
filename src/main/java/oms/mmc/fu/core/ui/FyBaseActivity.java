/*
 * Base activity that gives subclasses a main-thread delayed runner and lazy access to modules
 * registered by key in the application.
 */
package oms.mmc.fu.core.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;

import oms.mmc.app.MMCApplication;

/**
 * 灵符界面基类：延时任务与版本模块（支付 fy_ver_pay、价格 fy_ver_price）
 */
public class FyBaseActivity extends FragmentActivity {

	private final Handler handler = new Handler(Looper.getMainLooper());
	private VersionManager versionManager;

	public VersionManager getVersionManager() {
		if (versionManager == null) {
			versionManager = new VersionManager();
		}
		return versionManager;
	}

	public void postDelayed(Runnable runnable, long delayMillis) {
		handler.postDelayed(runnable, delayMillis);
	}

	@Override
	protected void onDestroy() {
		// Removing every pending callback keeps delayed tasks from running against a destroyed
		// activity.
		handler.removeCallbacksAndMessages(null);
		super.onDestroy();
	}

	/**
	 * 取得在 Application 中按键注册的模块，绑定到当前界面
	 */
	public static class VersionManager {
		public Object getVersion(Context context, String key) {
			// The cast requires an Activity; any other context throws ClassCastException.
			return MMCApplication.from(context).getVersionManager((Activity) context, key);
		}
	}
}
