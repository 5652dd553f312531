/*
 * Keeps one process-wide cache of talisman row groups built by DataUtils.buildWrapperGroups and
 * passes changes to registered listeners. getData builds the data lazily on first read.
 * requestLingFuGroups builds it on a background thread, and reload builds it on the caller's
 * thread. refresh chooses between those two by checking for the main looper. requestLingFuGroups
 * and reload end in notifyChanged, which posts to the main thread, so listeners always run there.
 */
package oms.mmc.fu.core.module.data;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fu.core.ui.creator.DadeFuyunItemsCreator.LingFuWrapper;
import oms.mmc.fu.core.util.DataUtils;

/**
 * 灵符数据缓存：灵符目录与订单合并后的分组数据，变化时在主线程通知监听者
 */
public class FuDataManager {

	private static FuDataManager instance;

	private final Context context;
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final List<FuDataListener> listeners = new ArrayList<FuDataListener>();
	/**
	 * Written by the loader thread and read on the main thread; volatile makes the new list
	 * visible without locking.
	 */
	private volatile List<List<LingFuWrapper>> groups;
	private boolean loading = false;

	private FuDataManager(Context context) {
		this.context = context;
	}

	public static synchronized FuDataManager getInstance(Context context) {
		// Falls back to the given context when getApplicationContext returns null.
		Context app = context.getApplicationContext() != null ? context.getApplicationContext() : context;
		// A different context replaces the singleton, dropping its cache and listeners.
		if (instance == null || instance.context != app) {
			instance = new FuDataManager(app);
		}
		return instance;
	}

	/** 已加载的数据，未加载时为null */
	public List<List<LingFuWrapper>> getLingFuGroups() {
		return groups;
	}

	/** 同步取得数据，未加载时立即加载 */
	public List<List<LingFuWrapper>> getData() {
		List<List<LingFuWrapper>> data = groups;
		if (data == null) {
			data = DataUtils.buildWrapperGroups(context);
			groups = data;
		}
		return data;
	}

	/** 后台加载数据，完成后通知 */
	public void requestLingFuGroups() {
		// The flag merges overlapping background requests: a call made while a load runs returns
		// without starting another thread.
		synchronized (this) {
			if (loading) {
				return;
			}
			loading = true;
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<List<LingFuWrapper>> data = DataUtils.buildWrapperGroups(context);
				synchronized (FuDataManager.this) {
					loading = false;
				}
				groups = data;
				notifyChanged();
			}
		}).start();
	}

	/** 订单变化后重新加载并通知 */
	public void reload() {
		// Builds on the calling thread, so a main-thread call blocks until the data is ready.
		groups = DataUtils.buildWrapperGroups(context);
		notifyChanged();
	}

	/** 可在任意线程调用：重新加载并通知 */
	public void refresh() {
		if (Looper.myLooper() == Looper.getMainLooper()) {
			reload();
		} else {
			requestLingFuGroups();
		}
	}

	/** 在主线程通知所有监听者 */
	public void notifyChanged() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				// getData rebuilds synchronously here if groups is still null.
				List<List<LingFuWrapper>> data = getData();
				List<FuDataListener> copy;
				synchronized (listeners) {
					// The copy lets a listener add or remove listeners during its callback without
					// a ConcurrentModificationException.
					copy = new ArrayList<FuDataListener>(listeners);
				}
				for (FuDataListener listener : copy) {
					listener.onLingFuDataChanged(data);
				}
			}
		});
	}

	public void addListener(FuDataListener listener) {
		synchronized (listeners) {
			if (listener != null && !listeners.contains(listener)) {
				listeners.add(listener);
			}
		}
	}

	public void removeListener(FuDataListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
