/*
 * A started, unbound service that, on each start, runs a background task. The task bumps a stored
 * counter, then picks the first app that is neither installed nor already recorded in the plugin
 * config store. It writes that app's download URL, package name, title, version and description
 * into the private "settings" preferences. Candidates come from a freshly fetched page of the app
 * list while the config store lacks the tenth stored entry, and otherwise from ten entries rebuilt
 * out of that store. onCreate must run before onStart, since the task writes through the editor
 * created only in onCreate.
 */
package oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.fortunetelling.cn.treasury.baoku.AppInfo;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppItem;
import oms.mmc.fortunetelling.cn.treasury.baoku.AppListFetcher;
import oms.mmc.fortunetelling.cn.treasury.data.local.cache.config.PluginConfigStore;
import oms.mmc.fortunetelling.cn.treasury.wdjextend_lib.util.InstallChecker;
import oms.mmc.util.LogUtil;

public class DownBaokuInfoService extends Service {

	private Thread worker;
	private SharedPreferences prefs;
	private SharedPreferences.Editor prefsEditor;
	private PluginConfigStore configStore;
	private AppListFetcher baokuLoader;
	@Override
	public IBinder onBind(Intent arg0) {
		// Returns null, so clients cannot bind; the service works only through start requests.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		prefsEditor = prefs.edit();
		configStore = PluginConfigStore.getInstance(getApplicationContext());
		baokuLoader = new AppListFetcher("1");
	}
	
	

	@Override
	public void onStart(Intent intent, int startId) {
		prefs = getSharedPreferences("settings", MODE_PRIVATE);
		configStore = PluginConfigStore.getInstance(getApplicationContext());
		baokuLoader = new AppListFetcher("1");
		// Each start builds a new fetcher and a new worker thread; dropping the old reference does
		// not stop a thread already running.
		if (worker != null) {
			worker = null;
		}
		worker = new Thread(loadTask);
		worker.start();
		
	}
	
	/**  Fetch app info asynchronously */
    Runnable loadTask = new Runnable() {
		public void run() {
			// The counter under "qidong_cishu" starts at 0 when absent and is committed
			// synchronously on the worker thread before any candidate is chosen.
			int last = prefs.getInt("qidong_cishu", 0);
			last++;
			prefsEditor.putInt("qidong_cishu", last).commit();
			if(!hasSavedList()){
			
		    	List<AppInfo> loaded = baokuLoader.nextPage();
		    	List<AppItem> items = null;
				// A null page leaves items null, so nothing is saved on this run; an empty page
				// gives an empty list and also saves nothing.
				if (loaded != null) {
					items = new ArrayList<AppItem>();
					for (AppInfo ai : loaded) {
						items.add(new AppItem(ai));
					}
				}
				
				if (items != null) {
					saveAppList(items);
				}
			}else{

				// Passing null makes saveAppList fall back to the ten entries kept in the config
				// store.
				saveAppList(null);
			}
		}
	};
	
	/**
	 * 保存第一条可下载的宝库信息，列表为空时读取本地存储的数据
	 */
	private void saveAppList(List<AppItem> infolist) {
		// Stops at the first item saveAppInfo accepts. From the tenth item on (index 9 and later),
		// the config entries for the first ten packages are removed before the check, so those
		// packages count as unrecorded again. For example, if items 0–8 are all installed or
		// recorded, item 9 is saved unless it is installed. The loop reaches index 9 only in lists
		// of ten or more, so get(j) for j below 10 stays in range.
		if(infolist != null){
			for (int i = 0; i < infolist.size(); i++) {
				AppInfo info = infolist.get(i).getInfo();
				
	            if(i > 8){ //当循环到第10条数据时使本地缓存数据失效
	            	for (int j = 0; j < 10; j++) {
	            		String longtimedata = infolist.get(j).getInfo().getPackageName();
	            		configStore.remove(longtimedata);
					}
	            }
	            boolean save = saveAppInfo(info);
	            if(save){
	            	return;
	            }
	        }
		}else {
			// Applies the same rule to stored entries 0–9, each rebuilt by buildAppInfo; at index
			// 9 all ten are rebuilt once more just to read their package names.
			for (int i = 0; i < 10; i++) {
            	
				if(i > 8){ //当循环到第10条数据时使本地缓存数据失效
					for (int j = 0; j < 10; j++) {
						String longtimedata = buildAppInfo(j).getPackageName();
						configStore.remove(longtimedata);
					}
				}
				AppInfo buildAppInfo = buildAppInfo(i);
				boolean save = saveAppInfo(buildAppInfo);
				if(save){
					return;
				}
			}
		}
	}

	private boolean hasSavedList() {
		// "p_introduction19" is the key buildAppInfo(9) reads ("p_introduction1" + 9), so this
		// checks whether the tenth stored entry exists.
		return configStore.getValue("p_introduction19") != null;
	}

	private boolean saveAppInfo(AppInfo info) {
		boolean isSaveOneBaoKuInfo= false;
        String packageName = info.getPackageName();
        String darta = configStore.getValue(packageName);
        boolean install = InstallChecker.isInstalled(getApplicationContext(), packageName);
        // An app qualifies only when it is not installed and the config store holds no value under
        // its package name; the chosen details go to the "settings" preferences, not to the config
        // store.
        if(!install && darta == null){
        	
        	String url = AppListFetcher.buildDownloadUrl(info.getId());
            String pm = info.getPackageName();
            String title = info.getTitle();
            String version = String.valueOf(info.getVersion());
            prefsEditor.putString("url", url);
            prefsEditor.putString("taskname", pm);
            prefsEditor.putString("title", title);
            prefsEditor.putString("version", version);
            prefsEditor.putString("des", info.getDescription());
            // This one commit persists the five strings together; returning true makes the caller
            // stop at this app.
            prefsEditor.commit();
            LogUtil.log("infolist", "");
            isSaveOneBaoKuInfo = true;
        }
		return isSaveOneBaoKuInfo;
	}
	
	/**
	 * 从本地存储读取第 i 条宝库信息
	 */
	private AppInfo buildAppInfo(int i) {
		AppInfo info = new AppInfo();
		// Keys are a prefix followed by the index, so index 3 reads "p_pluginId3". The
		// introduction uses the prefix "p_introduction1", giving "p_introduction13" for index 3.
		info.setPluginId(configStore.getValue("p_pluginId"+i));
		info.setPluginName(configStore.getValue("p_pluginName"+i));
		info.setIntroduceLink(configStore.getValue("p_introduceLink"+i));
		info.setIconUrl(configStore.getValue("p_iconUrl"+i));
		info.setVersionCode(Long.valueOf(configStore.getValue("p_versionCode"+i)));
		info.setVersionName(configStore.getValue("p_versionName"+i));
		info.setPackageName(configStore.getValue("p_packageName"+i));
		info.setPackageUrl(configStore.getValue("p_packageUrl"+i));
		info.setIntroduction(configStore.getValue("p_introduction1"+i));
		return info;
	}
}
