/*
 * Application base that registers itself with ContextHolder and opens the ActiveAndroid database
 * on creation, then disposes of that database on termination. It leaves per-app setup, test mode
 * and the launch intent to subclasses.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.activeandroid.ActiveAndroid;

import oms.mmc.app.MMCApplication;
import oms.mmc.util.ContextHolder;

public abstract class BaseTaisuiApplication extends MMCApplication{
	
	@Override
	protected void initApplication() {
		super.initApplication();
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		ContextHolder.setContext(this);
		// ContextHolder is set before ActiveAndroid starts, and both follow super.onCreate.
		ActiveAndroid.initialize(this);
		

	}
	
	@Override
	public void onTerminate() {
		super.onTerminate();
		ActiveAndroid.dispose(); //销毁数据库
	}
	
	public abstract void initWithContext(Context context);
	
	
	public abstract boolean isTestMode();
	
	
	/**
	 * 默认不提供跳转 Intent
	 */
	public Intent createLaunchIntent(Context context) {
		// Subclasses override this to supply a launch intent; callers of the default get null and
		// must handle it.
		return null;
	}
	
	public abstract void initForActivity(Activity activity);
}
