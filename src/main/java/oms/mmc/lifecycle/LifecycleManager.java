/*
 * Holds a lazily created singleton that keeps the attached Activity only through a weak reference,
 * so the manager does not keep it from being collected. release also clears the static
 * currentActivity.
 */
package oms.mmc.lifecycle;

import android.app.Activity;

import java.lang.ref.WeakReference;

/**
 * 记录前台的 Activity：onResume 时 attach，onStop 时 detach，任务结束时 release。
 */
public class LifecycleManager {

	/** 当前在前台的 Activity（由宿主在 onResume 里设置） */
	public static Activity currentActivity;

	private static LifecycleManager instance;

	private WeakReference<Activity> attached;

	public static synchronized LifecycleManager getInstance() {
		if (instance == null) {
			instance = new LifecycleManager();
		}
		return instance;
	}

	public void attach(Activity activity) {
		attached = new WeakReference<Activity>(activity);
	}

	public void detach() {
		attached = null;
	}

	public void release() {
		attached = null;
		currentActivity = null;
	}
}
