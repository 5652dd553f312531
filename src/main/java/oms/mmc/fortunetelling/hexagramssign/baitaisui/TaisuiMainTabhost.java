/*
 * Hosts the app's two-tab main screen. It builds the tab items from string, drawable and activity
 * resources, turns each into a TabHost tab whose content is that item's Intent, and opens on the
 * second tab. onCreate may also show a launch share panel driven by online config, switches push
 * off, may show an interstitial ad, and wires two header text views to open a choice screen and a
 * web page. The shared LifecycleManager is attached on each resume and detached on stop only while
 * this activity is its current one. It is released on destroy only when this activity is the task
 * root.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.annotation.SuppressLint;
import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.velviria.core.action.messagehandle.DefaultMessageHandler;
import com.velviria.core.log.Logger;
import com.velviria.core.share.ShareManager;
import com.velviria.push.core.PushManager2;

import java.util.ArrayList;
import java.util.List;

import oms.mmc.daping.AdFactory;
import oms.mmc.daping.AdInterstitial;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.lifecycle.LifecycleManager;
import oms.mmc.util.ChannelUrlHelper;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.PreferenceUtil;
import oms.mmc.util.ScreenshotUtil;

public class TaisuiMainTabhost extends TabActivity {
	private LifecycleManager lifecycleManager;
	private TabHost tabHost;
	private TabWidget tabWidget;
	private LayoutInflater inflater;
	/**
	 * Filled by initTabItems. Every tab accessor below indexes into it, so it must be built before
	 * addTabs runs.
	 */
	private List<TaisuiItem> items;
	public static View tabhostView;
	private TextView fuyunView;
	private TextView kaiyunView;
	
	private AdInterstitial dapingAd;
	
	private void showDaping() {
		BaseTaisuiApplication app = (BaseTaisuiApplication) getApplication();
		// This reduces to: show the ad in test mode, or outside test mode when the channel flag is
		// on. The ad is created, loaded and shown in one go, and kept so onDestroy can destroy it.
		if ((!app.isTestMode() && ChannelUrlHelper.isFlagEnabled(this, "isShowBaokuDaPing")) || app.isTestMode()) {
			Logger.info("[appmangguocount]", "显示宝库大屏");
			dapingAd = AdFactory.create(this, "ad_daping_mmc");
			dapingAd.loadAd();
			dapingAd.show(this);
		}
	}
	
	private class TabChangeListener implements TabHost.OnTabChangeListener {
		public TabChangeListener() {
		}

		@Override
		public void onTabChanged(String tabId) {
			onCurrentTabChanged(tabHost);
		}
	}

	protected void onCurrentTabChanged(TabHost tabHost2) {
		if (tabHost2.getCurrentTab() == 0) {
		}
	}


	protected String getTabTitle(int index) {
		return items.get(index).getTitle();
	}

	protected void bindTabView(TextView tv_item, int index) {
		tv_item.setText(items.get(index).getTitle());
		tv_item.setBackgroundResource(items.get(index).getBackgroundRes());
	}

	protected Intent getTabIntent(int index) {
		return items.get(index).getIntent();
	}

	@SuppressLint("NewApi")
	protected void addTabs() {
		// Adds one tab per item. Index i ties the tag, indicator text, background and content
		// Intent to the same item. bindTabView fills the indicator view after it is already
		// attached to the spec.
		int count = getTabCount();
		for (int i = 0; i < count; i++) {
			View tabview = inflater.inflate(R.layout.new_taisui_tab_item, null);
			TextView tv_item = (TextView) tabview
					.findViewById(R.id.tab_item_tv);
			// The title doubles as the tab's tag, which is the id handed to the tab change
			// listener.
			String tag = getTabTitle(i);
			TabHost.TabSpec tabSpec = tabHost.newTabSpec(tag);
			tabSpec.setIndicator(tabview);
			tabSpec.setContent(getTabIntent(i));
			tabHost.addTab(tabSpec);
			bindTabView(tv_item, i);
		}
	}

	protected int getTabCount() {
		return items.size();
	}

	protected void initTabItems() {
		// List order is tab order: index 0 opens MinsuxuetangActivity and index 1 opens
		// TaisuiMainActivity, the tab onCreate selects. Both items share one background selector.
		TaisuiItem item1 = new TaisuiItem(getString(R.string.taisui_mingsuxuetang_title),
				R.drawable.taisui_xuetang_selector, new Intent(this,
						MinsuxuetangActivity.class));
		TaisuiItem item2 = new TaisuiItem(getString(R.string.taisui_baitaisui_title),
				R.drawable.taisui_xuetang_selector, new Intent(this,
						TaisuiMainActivity.class));
		items = new ArrayList<TaisuiItem>();
		items.add(item1);
		items.add(item2);
	}

	protected void selectTab(int position) {
		tabHost.setCurrentTab(position);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The online config is refreshed inside the check, so whether the share launch panel
		// appears follows the server value at each creation.
		if(isShowNewYearLauncher(this)){
			ShareManager.getInstance().showLaunch(this, 1, true, new DefaultMessageHandler());
			LogUtil.debug("aaaaaaumeng", "excute");
		}
		// Push is switched off for the application context every time this screen is created.
		PushManager2.getInstance().setPushEnabled(getApplicationContext(), false);
		setContentView(R.layout.new_taisui_tabhost_layout);
		
		fuyunView = (TextView) ScreenshotUtil.findViewWithId(this, Integer.valueOf(R.id.tabs_fuyun));
		kaiyunView = (TextView) ScreenshotUtil.findViewWithId(this, Integer.valueOf(R.id.tabs_kaiyun));
		lifecycleManager = LifecycleManager.getInstance();
		inflater = getLayoutInflater();

		tabHost = getTabHost();
		tabWidget = getTabWidget();

		// initTabItems must run before addTabs, and both need tabHost and inflater assigned above.
		initTabItems();
		addTabs();
		tabhostView = findViewById(R.id.taisui_tabhost);
		// Index 1 is the second item, so the screen opens on the TaisuiMainActivity tab.
		selectTab(1);
		
		showDaping();
		
		// The listener is set after the initial selectTab, so that first switch never reaches
		// onCurrentTabChanged.
		tabHost.setOnTabChangedListener(new TabChangeListener());
		fuyunView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(TaisuiMainTabhost.this, FyChoiceActivity.class);
				it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Starts the choice screen in a new task with an ext_data extra of 5.
				it.putExtra("ext_data", 5);
				startActivity(it);
			}
		});
		
		BaseTaisuiApplication app = (BaseTaisuiApplication) getApplication();
		// In test mode the kaiyun entry is hidden, although its click handler below is still set.
		if (app.isTestMode()) {
			kaiyunView.setVisibility(View.GONE);
		}
		kaiyunView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				oms.mmc.app.WebBrowserActivity.openUrl(TaisuiMainTabhost.this, AppConfig.specialUrl);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Only the task root releases the shared manager. If other activities sit below this one,
		// finishing it leaves the manager alive.
		if (isTaskRoot()) {
			lifecycleManager.release();
		}
		if (dapingAd != null) {			
			dapingAd.destroy();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		lifecycleManager.attach(this);
		LifecycleManager.currentActivity = this;
		
		// On the first resume of a new day, three daily counters kept in preferences are reset to
		// 0.
		boolean isNewDay = PreferenceUtil.checkNewDay();
		if (isNewDay) {
			LogUtil.debug("showDaping", "重置所有");
			PreferenceUtil.saveInt("function_time", 0);
			PreferenceUtil.saveInt("show_daping_time", 0);
			PreferenceUtil.saveInt("show_dia_time", 0);
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Detaches only if no other activity has taken the current slot since this one resumed.
		// Otherwise the newer activity keeps its attachment.
		if (LifecycleManager.currentActivity == this) {
			lifecycleManager.detach();
		}
	}
	
	/**
	 * 新年启动菜单
	 */
	public boolean isShowNewYearLauncher(Context context) {
		OnlineConfig.updateOnlineConfig(context);
		// Putting the constant first makes a missing or null value count as false. Only the exact
		// string "true" turns the launcher on.
		if ("true".equals(OnlineConfig.getConfigParam(context, "is_show_new_year_launcher"))) {
			return true;
		}
		return false;
	}
}
