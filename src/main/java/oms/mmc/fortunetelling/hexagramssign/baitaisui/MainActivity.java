/*
 * Runs the app's main tabbed screen. onCreate hides the bars, caches the application, may open the
 * guide, sets up push and the online config, may show launch images, builds the tabs, then handles
 * a notification extra and sends a wake broadcast. The back key follows a two-press rule: the
 * first press shows a toast and opens a 3-second window, and only a second press inside that
 * window is passed on to the base class.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.igexin.sdk.PushManager;
import com.velviria.core.share.ShareManager;
import com.velviria.push.core.PushController;
import com.velviria.push.core.util.PushInitializer;

import oms.mmc.adapter.FragmentTabAdapter;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.app.fragment.BaseMMCFragmentActivity;
import oms.mmc.bazi.AppPrefs;
import oms.mmc.broadcastreceiver.NotifyReceiver;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.ui.FyChoiceActivity;
import oms.mmc.user.PersonMap;
import oms.mmc.user.UserDataStore;
import oms.mmc.util.ActionMessageHandler;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;
import oms.mmc.util.OnlineConfig;
import oms.mmc.util.ScreenshotUtil;
import oms.mmc.viewpaper.model.GuideSettings;

/**
 * 主界面
 * 
 */
@SuppressWarnings("deprecation")
public class MainActivity extends BaseMMCFragmentActivity implements
		oms.mmc.Fragment.TaisuiXuetangFragment.OnFragmentInteractionListener,
		oms.mmc.Fragment.TaisuiMainFragment.OnFragmentInteractionListener {

	private TabLayout tabLayout;
	private ViewPager viewPager;
	private FragmentTabAdapter pagerAdapter;

	private TextView fuyunTab;
	private TextView kaiyunTab;

	private BaseTaisuiApplication application = null;

	/**
	 * Returns the field that onCreate sets, so it is null until onCreate has run.
	 */
	protected BaseTaisuiApplication getTaisuiApplication() {
		return application;
	}

	/**
	 * Reads the stored default person id and looks that person up on each call. sendWakeBroadcast
	 * treats a null result as having no person.
	 */
	public PersonMap getCurrentPerson() {
		String personId = AppPrefs.getDefaultPersonId(getActivity());
		return UserDataStore.getPerson(getActivity(), personId);
	}

	/**
	 * Push is switched on and initialised; the context overload then sets the controller's flag
	 * back to false, which leaves the running push services alone.
	 */
	private void initPush() {
		PushController.getInstance().setPushEnabled(true);
		PushInitializer.init(this.getApplicationContext());
		Log.e("logcat", "个推的clientID是：" + PushManager.getInstance().getClientid(this.getApplicationContext()));
		Log.e("logcat", "个推的版本是：" + PushManager.getInstance().getVersion(this.getApplicationContext()));
		Log.e("logcat", "个推的狀態是：" + PushManager.getInstance().isPushTurnedOn(this.getApplicationContext()));
		PushController.getInstance().setPushEnabled(this.getApplicationContext(), false);

		Log.e("logcat", "友盟token是: " + PushInitializer.getToken(this));
	}

	private void sendWakeBroadcast() {
		// getCurrentPerson does a fresh lookup on each of up to four calls here. The broadcast is
		// skipped when there is no person or the id is null or empty.
		if (getCurrentPerson() == null || getCurrentPerson().getID() == null || getCurrentPerson().getID().equals("")) {
			return;
		}
		Intent intent = new Intent();
		intent.setAction("oms.mmc.ACTION_NOTICE_WAKE");
		intent.putExtra("defaultPersonID", getCurrentPerson().getID());
		sendBroadcast(intent);
	}

	private void handleNotifyIntent() {
		AppUtil.updateStartRecord(this);

		// The extra defaults to false, so a plain launch only updates the start record.
		boolean showAlarmByNewRule = getIntent().getBooleanExtra("key_is_showed_new_dialog", false);
		if (showAlarmByNewRule) {
			NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
			Intent intent = new Intent(this, FyChoiceActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			// Passes the same ext_data value of 5 that the fuyun tab uses, then clears that
			// notification id.
			intent.putExtra("ext_data", 5);
			startActivity(intent);
			manager.cancel(NotifyReceiver.notifyDadeLayout);
		}
	}

	private void initShare() {
		final ShareManager shareManager = ShareManager.getInstance();
		shareManager.showLaunch(this, 1, true, false);
		shareManager.showLaunch(this, 1, false, new ActionMessageHandler());
		// For slot 2, the second showLaunch call runs only from onComplete, so it always follows
		// the callback-based call. Slot 1's two calls run back to back.
		shareManager.showLaunchWithCallback(this, 2, true, false, new ShareManager.ImageCallback() {
			@Override
			public void onComplete() {
				shareManager.showLaunch(getActivity(), 2, false, new ActionMessageHandler());
			}
		});
	}

	private void initViews() {
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		pagerAdapter = new FragmentTabAdapter(getActivity(), getSupportFragmentManager());
		viewPager.setAdapter(pagerAdapter);

		tabLayout = (TabLayout) findViewById(R.id.tabLayout);
		tabLayout.setupWithViewPager(viewPager);
		// Opens on index 1, the second page, rather than the first.
		viewPager.setCurrentItem(1);

		fuyunTab = (TextView) ScreenshotUtil.findView(this, R.id.tabs_fuyun);
		kaiyunTab = (TextView) ScreenshotUtil.findView(this, R.id.tabs_kaiyun);

		fuyunTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, FyChoiceActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ext_data", 5);
				startActivity(intent);
			}
		});

		// In test mode the kaiyun tab is hidden, but its click listener is still attached below.
		if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
			kaiyunTab.setVisibility(View.GONE);
		}

		kaiyunTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				WebBrowserActivity.openUrl(MainActivity.this, AppConfig.specialUrl);
			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The bar flags and the cached application are set before super.onCreate, and
		// getTaisuiApplication depends on that cache a few lines below.
		setBottomBarVisible(false);
		setTopBarVisible(false);
		application = (BaseTaisuiApplication) getApplication();

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);

		try {
			if (!getTaisuiApplication().isTestMode()) {
				// The guide flag is keyed by the versionCode as a string, for example "12". A new
				// versionCode therefore shows the guide again, except in test mode.
				if (!GuideSettings.isActionShown(this, String.valueOf(getPackageManager().getPackageInfo(getPackageName(), 0).versionCode))) {
					// 弹出引导页
					startActivity(getTaisuiApplication().createLaunchIntent(this));
				}
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			// If the package lookup fails, the guide opens whether or not test mode is on.
			startActivity(getTaisuiApplication().createLaunchIntent(this));
		}

		initPush();

		OnlineConfig.updateOnlineConfig(this);

		// Launch images are shown only when the parameter equals the literal "true".
		if (OnlineConfig.getConfigParam(this, "LaunchImage").equals("true")) {
			initShare();
		}

		initViews();
		handleNotifyIntent();
		sendWakeBroadcast();

		if (LogUtil.debug) {
			System.out.println("]token是：" + PushInitializer.getToken(this));
		}
	}

	private Handler handler;
	private boolean backPressed = false;
	private Toast exitToast = null;
	/**
	 * Runs 3000 ms after a first back press and ends the exit window, so the next press counts as
	 * a first press again.
	 */
	private Runnable exitRunnable = new Runnable() {
		@Override
		public void run() {
			backPressed = false;
			if (exitToast != null) {
				exitToast.cancel();
			}
		}
	};

	@SuppressLint("ShowToast")
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// For example, the first back press shows the toast, sets backPressed, posts the reset and
		// returns true, so the activity stays open. A second press within 3 s cancels the reset
		// and the toast, then passes the event to super.
		boolean isFinish = true;
		if (handler == null) {
			handler = new Handler();
		}
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (backPressed) {
				handler.removeCallbacks(exitRunnable);
				if (exitToast != null) {
					exitToast.cancel();
				}
				isFinish = super.onKeyDown(keyCode, event);
			} else {
				backPressed = true;
				if (exitToast == null) {
					exitToast = Toast.makeText(this, R.string.baitaisui_back_exit_tips, Toast.LENGTH_SHORT);
				}
				exitToast.show();
				handler.postDelayed(exitRunnable, 3000);
			}
		} else {
			isFinish = super.onKeyDown(keyCode, event);
		}
		return isFinish;
	}
}
