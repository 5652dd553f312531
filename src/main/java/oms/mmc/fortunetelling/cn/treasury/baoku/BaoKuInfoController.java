/*
 * Keeps a list of AppItem rows in step with what is installed on the device and with the download
 * tasks of a bound BaoKuService. The constructor registers a package add/remove receiver and
 * starts binding. Once the service connects, its download manager feeds downloadListener. Both
 * sources find rows by package name and then call notifyChanged so the Listener can redraw.
 * syncItems rebuilds every row's state from scratch, refresh runs it and notifies, and release
 * unregisters the receiver and unbinds.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.pm.PackageInfo;
import android.os.IBinder;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oms.mmc.fortunetelling.cn.treasury.BaoKuService;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;

public class BaoKuInfoController {

    private BaoKuService.BaoKuBinder binder;

    private BaoKuServiceConnection serviceConnection;
    
    BroadcastReceiver packageReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			String pkg = intent.getDataString();
			LogUtil.logFormat("BaoKuInfoController", "----->action=%s, package=%s", intent.getAction(), pkg);
			if (FileUtils.isEmpty(pkg)) return;
			{
				// The data string is a package URI such as "package:com.demo.app"; the prefix is
				// stripped so it matches the package names in items.
				if (pkg.startsWith("package:")) {
					pkg = pkg.substring("package:".length());
				}
				
				AppItem item = findItem(pkg, items);
				if (item == null) {
					LogUtil.d("BaoKuInfoController", "没有找到该应用");
				} else  {
					// After an install the row counts as installed, and needUpdate is recomputed
					// both ways by comparing the listed and installed version codes.
					if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
						item.setStatus(3);
						PackageInfo info = ApkInstaller.getPackageInfo(context, pkg);
						if (item.getInfo().getVersionCode() > info.versionCode) {
							item.setNeedUpdate(true);
						} else {
							item.setNeedUpdate(false);
						}
					} else if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
						// After removal the row returns to status 0; needUpdate keeps its last
						// value.
						item.setStatus(0);
					}
					notifyChanged();
				}
			}
		}

	};
	/**
	 * Each callback treats the name argument as a package name, finds the matching row, and
	 * ignores tasks for apps that are not in items.
	 */
	private DownloadManager2.DownloadListener downloadListener = new DownloadManager2.DownloadListener() {
		
		@Override
		public void onStop(String url, String name) {
			AppItem item = findItem(name, items);
			if (item != null) {
				item.setStatus(2);
				notifyChanged();
			}
		}
		
		@Override
		public void onStart(String url, String name, long size, long completed, int percent) {
			AppItem item = findItem(name, items);
			if (item != null) {
				item.setStatus(1);
				item.setProgress(percent);
				notifyChanged();
			}
		}
		
		@Override
		public void onQueued(String url, String name) {
			AppItem item = findItem(name, items);
			if (item != null) {
				item.setStatus(4);
				notifyChanged();
			}
		}
		
		@Override
		public void onProgress(String url, String name, long size, long completed, int percent) {
			AppItem item = findItem(name, items);
			// Progress redraws are throttled to steps of at least 7 points, and 100 always passes:
			// from a stored 10, 15 is skipped and 17 is shown.
			if (item != null && (percent - item.getProgress() >= 7 || percent == 100)) { // 优化慢速时候的进度条
				item.setStatus(1);
				item.setProgress(percent);
				notifyChanged();
			}
		}
		
		@Override
		public void onError(String url, String name) {
			AppItem item = findItem(name, items);
			if (item != null) {
				item.setStatus(0);
				notifyChanged();
			}
		}
		
		@Override
		public void onComplete(String url, String name, File file) {
			// Completion drops the row back to 0, the same as an error; an install then reaches
			// the row through packageReceiver.
			AppItem item = findItem(name, items);
			if (item != null) {
				item.setStatus(0);
				notifyChanged();
			}
		}
		
		@Override
		public void onCancel(String url, String name, long size, long completed) {
			AppItem item = BaoKuInfoController.this.findItem(name, items);
			if (item != null) {
				item.setStatus(0);
				notifyChanged();
			}
		}
		
	};
    private final Context context;
    private Listener listener;
    /**
     * These are the rows the list shows; getItems returns this same Vector.
     */
    private final Vector<AppItem> items;
    
    private void bindService() {
        if (serviceConnection == null) {
        	serviceConnection = new BaoKuServiceConnection();
        }
        
        Intent intent = new Intent(context, BaoKuService.class);
        context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
    }
    
    private void unbindService() {
        if (serviceConnection == null) {
            LogUtil.d("BaoKuInfoController", "mServiceConn == null:disconnect");
        } else {
        	// The listener is removed first, while the binder still reaches the download manager.
        	if (binder != null) {
        		binder.getDownloadManager().removeListener(downloadListener);
        	}
            context.unbindService(serviceConnection);
        }
    }
    
    /**
     * The argument is compared only with package names in a linear scan; a null or empty list, or
     * no match, gives null.
     */
    public AppItem findItem(String urlOrName, List<AppItem> list) {
    	if (list == null || list.size() <= 0) return null;
    	for (AppItem item : list) {
    		if (item.getInfo().getPackageName().equals(urlOrName)) {
    			return item;
    		}
    	}
    	
    	return null;
    }
    
    public BaoKuInfoController(Context context, Listener listener) {
        this.context = context;
        this.listener = listener;
        this.items = new Vector<AppItem>();
        
        IntentFilter filter = new IntentFilter();
		filter.addAction("android.intent.action.PACKAGE_ADDED");
		filter.addAction("android.intent.action.PACKAGE_REMOVED");
		filter.addDataScheme("package");
        this.context.registerReceiver(packageReceiver, filter);
        
        // Binding is asynchronous, so binder stays null until onServiceConnected. Until then
        // startDownload, cancelDownload and the download part of start and syncItems do nothing.
        bindService();
    }
    
    /**
     * 开启下载监听
     */
    public void start() {
    	// Without a connection only refresh runs here; onServiceConnected adds the listener later.
    	if (binder != null) {
    		binder.getDownloadManager().addListener(downloadListener);
    	}
    	
    	refresh();
    }
    
    public void addItems(List<AppItem> items) {
        this.items.addAll(items);
    }
    
    public void startDownload(AppItem item) {
    	if (binder != null) {
			// The task key is the download URL built from the app id, and cancelDownload rebuilds
			// the same URL to cancel this task. The package name goes second, and that is the name
			// syncItems and the listener match on.
			String key = AppListFetcher.buildDownloadUrl(item.getInfo().getId());
			String icon = item.getInfo().getPackageName();
			String url = item.getInfo().getTitle();
			String progress = String.valueOf(item.getInfo().getVersionCode());
			binder.getDownloadManager().addTask(key, icon, url, progress);
		}
    }
    
    public void stop() {
        if (binder != null) {
            binder.getDownloadManager().removeListener(downloadListener);
        }
    }
    
    public void syncItems(List<AppItem> items) {
    	// Without a binder the rows keep their current state, because the reset below is skipped
    	// too.
    	if (binder == null || items == null || items.size() <= 0) {
    		LogUtil.d("BaoKuInfoController", "binder == null");
    		return;
    	}
    	
    	// 更新初始状态
    	Map<String, AppItem> itemMap = new HashMap<String, AppItem>();
    	// Each row is reset to status 0 and 0 percent, so stale states do not survive; rows
    	// without info are reset but left out of the map.
    	for (AppItem itemJ : items) {
    		if (itemJ == null) continue;
    		itemJ.setStatus(0);
    		itemJ.setProgress(0);
    		
    		AppInfo info = itemJ.getInfo();
    		if (info == null) continue;
    		itemMap.put(info.getPackageName(), itemJ);
    	}
    	
    	// 更新当前列表安装的应用
    	AppListFetcher.markInstalled(context, itemMap);
    	
    	// 更新当前列表下载状态
    	if (binder != null && binder.getDownloadManager() != null) {
	    	// Task state is applied after the installed marking, so a row with a task shows its
	    	// download state even if the app is installed. Task status 0 maps to 4, 1 and 2 map to
	    	// 1 with the task percent, 4 maps to 2, and any other value maps to 0.
	    	List<DownloadManager2.DownloadTask> tasks = binder.getDownloadManager().getTasks();
	    	if (items.size() > 0 && tasks.size() > 0) {
	    		for (DownloadManager2.DownloadTask task : tasks) {
	    			if (itemMap.containsKey(task.name)) {
	    				AppItem item = itemMap.get(task.name);
	    				LogUtil.d("BaoKuInfoController", "当前列表存在下载任务");
	    				switch (task.status) {
	    				case 0:
	    					item.setStatus(4);
	    					break;
	    				case 1:
	    				case 2:
	    					item.setStatus(1);
	    					item.setProgress(task.percent);
	    					break;
	    				case 4:
	    					item.setStatus(2);
	    					break;
	    				default:
	    					item.setStatus(0);
							break;
						}
	    			}
	    		}
	    		LogUtil.d("BaoKuInfoController", "");
	    	} else {
	    		LogUtil.d("BaoKuInfoController", "");
	    	}
    	}
    }
    
    public void cancelDownload(AppItem item) {
        if (binder != null) {
            String urlStr = AppListFetcher.buildDownloadUrl(item.getInfo().getId());
        	binder.getDownloadManager().cancelTask(urlStr);
        }
    }

    public void release() {
    	// release must run only once: a second call makes unregisterReceiver throw, because the
    	// receiver is no longer registered.
    	context.unregisterReceiver(packageReceiver);
    	unbindService();
        binder = null;
        serviceConnection = null;
        items.clear();
    }

    public List<AppItem> getItems() {
        return items;
    }

    public void notifyChanged() {
        if (listener != null) {
            listener.onDataChanged();
        }
    }
    
    public interface Listener {
        public void onDataChanged();
    }

    private class BaoKuServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            LogUtil.log("BaoKuInfoController", "------>service connected");
            // refresh runs before the listener is added, so rows are rebuilt from the current task
            // list before live callbacks arrive.
            binder = (BaoKuService.BaoKuBinder) iBinder;
            
            refresh(); // 刷新app列表的下载状态
            
            binder.getDownloadManager().addListener(downloadListener);
        }

        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            LogUtil.log("BaoKuInfoController", "------>service disconnected");
            binder = null;
        }
    }
    
    public void refresh() {
    	syncItems(items);
    	notifyChanged();
    }
}
