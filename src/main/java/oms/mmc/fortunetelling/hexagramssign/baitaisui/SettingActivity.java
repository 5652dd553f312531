/*
 * Builds the settings screen. Its handlers open help, about and feedback pages, share a text, rate
 * the app, open a recommendations tab and show a follow-the-account popup, and a lamp row runs
 * order and payment sync. Several actions branch on the application's test mode, which also hides
 * the follow row. The popup's copy button puts an account name on the clipboard and broadcasts
 * AppConfig.wxOpenAction; wechatReceiver, registered in onCreate and unregistered in onDestroy,
 * responds by launching the messaging app. Sync results arrive through callbacks and are shown as
 * toasts on the UI thread.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.ClipboardManager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnKeyListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.sdk.android.feedback.impl.FeedbackAPI;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.app.WebBrowserActivity;
import oms.mmc.bazi.ChangeListener;
import oms.mmc.bazi.ThrottledClickButton;
import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.fu.core.module.order.OrderSyncCallback;
import oms.mmc.fu.core.module.order.OrderSyncManager;
import oms.mmc.sync.PaySyncManager;
import oms.mmc.util.AppUtil;
import oms.mmc.util.ChannelUrlHelper;
import oms.mmc.util.DoubleClickGuard;
import oms.mmc.util.NetworkUtil;

/*
 * 设置界面
 */
public class SettingActivity extends BaseMMCActivity implements OnClickListener {

	private int pendingState = 0;

	private void applyPreferences(SharedPreferences prefs) {

	}

	/**
	 * 点击微信服务号，--》弹出框提示
	 * 
	 * @param v
	 *            微信服务号的TextView
	 */
	private void showWeixinPopup(View v) {
		// The popup is full width, as tall as its content and focusable, and it is anchored below
		// the tapped view at the end of this method.
		View layout = LayoutInflater.from(FeedbackAPI.mContext).inflate(
				R.layout.naming_follow_weixin_tip, null);
		final PopupWindow popupWindow = new PopupWindow(layout,
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);

		ImageView closeBtn = (ImageView) layout
				.findViewById(R.id.weixin_float_dlg_btn_colse);
		closeBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				popupWindow.dismiss();
			}
		});

		Button copyBtn = (Button) layout
				.findViewById(R.id.weixin_float_dlg_btn_copy);
		copyBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View view) {
				// 获取剪贴板管理器：
				ClipboardManager cm = (ClipboardManager) getActivity()
						.getSystemService(Context.CLIPBOARD_SERVICE);
				// 设置内容到剪贴板
				cm.setText("fortune_official");

				// This activity's own wechatReceiver handles the broadcast by launching the
				// messaging app; the popup closes right after sending.
				Intent lol = new Intent(AppConfig.wxOpenAction);
				sendBroadcast(lol);
				popupWindow.dismiss();
			}
		});

		// Touchable plus outside-touchable lets a touch outside the popup dismiss it.
		popupWindow.setTouchable(true);
		popupWindow.setOutsideTouchable(true);
		// 设置这个后，弹出框才可以点击消失
		popupWindow.setBackgroundDrawable(new BitmapDrawable(getResources(),
				(Bitmap) null));
		popupWindow
				.setAnimationStyle(R.style.baitaisui_anim_menu_popbottombar);
		// 设置这个后，弹出框才可以点击消失
		popupWindow.getContentView().setFocusableInTouchMode(true);
		// Focus on the content view lets it receive key events for the listener below.
		popupWindow.getContentView().setFocusable(true);

		popupWindow.getContentView().setOnKeyListener(new OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Only the first press of the Menu key (action 0 is ACTION_DOWN, repeat count 0)
				// closes the popup and is consumed; every other key is passed on.
				if ((keyCode == KeyEvent.KEYCODE_MENU)
						&& (event.getRepeatCount() == 0)
						&& (event.getAction() == 0)) {
					if (popupWindow != null && popupWindow.isShowing()) {
						popupWindow.dismiss();
					}
					return true;
				}

				return false;
			}
		});

		popupWindow.showAsDropDown(v);
	}

	private void bindClickListeners() {
		findViewById(R.id.advices_lly).setOnClickListener(this);
		findViewById(R.id.share_lly).setOnClickListener(this);
	}

	private LinearLayout lampLayout;

	/**
	 * 设置点灯部分的按钮功能
	 */
	private void setupLampButtons() {
		lampLayout = (LinearLayout) findViewById(R.id.diandeng_layout);
		// The lamp layout is wrapped in a ThrottledClickButton; changeListener feeds each
		// payment-sync result back into it through onChanged.
		final ThrottledClickButton throttledButton = ThrottledClickButton
				.create(lampLayout);
		// Callbacks for the order sync. Each result is shown as a toast posted with runOnUiThread,
		// so it appears on the main thread whichever thread reports it.
		final OrderSyncCallback callback = new OrderSyncCallback() {
			@Override
			public void onNoOrders() {
				runOnUiThread(new Runnable() {
					public void run() {
						Toast.makeText(getActivity(), "没有数据", Toast.LENGTH_SHORT).show();
					}
				});
			}

			@Override
			public void onChanged(boolean success) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (success) {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.taisui_dade_text1),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.taisui_dade_text2),
									Toast.LENGTH_SHORT).show();
						}
					}
				});
			}
		};
		//点灯结果回调
		final ChangeListener changeListener = new ChangeListener() {
			@Override
			public void onChanged(boolean success) {
				runOnUiThread(new Runnable() {
					public void run() {
						if (success) {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.taisui_dingdeng_text1),
									Toast.LENGTH_SHORT).show();
						} else {
							Toast.makeText(
									getActivity(),
									getActivity().getString(
											R.string.taisui_dingdeng_text2),
									Toast.LENGTH_SHORT).show();
						}
						// After its toast, the payment-sync result is also handed to the throttled
						// button.
						throttledButton.onChanged(success);
					}
				});
			}
		};

		//绑定监听器
		throttledButton.setClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				//快速点击监听
				if (!DoubleClickGuard.isFastDoubleClick()) {
					//网络监听
					if (!NetworkUtil.isNetworkAvailable(getActivity(), false)) {
						// Fast repeated taps are ignored by DoubleClickGuard. Without a network,
						// only this toast appears and no sync starts.
						Toast.makeText(getActivity(), R.string.no_net_work,
								Toast.LENGTH_SHORT).show();
					} else {
						// 开始订单同步
						OrderSyncManager.getInstance(getActivity()).start2(callback);

						Toast.makeText(
								getActivity(),
								getActivity().getString(R.string.taisui_dingdeng_text5),
								Toast.LENGTH_SHORT).show();

						// One tap starts both the order sync and the payment sync, and each
						// reports through its own callback.
						PaySyncManager.getInstance(getActivity())
								.startSync(changeListener);
					}
				}
			}
		});
	}

	/**
	 * 设置主标题
	 */
	@Override
	protected void setupTopTitle(TextView leftbar) {
		super.setupTopTitle(leftbar);
		leftbar.setText(getResources().getString(R.string.app_name));
	}

	public void registerWechatReceiver() {
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(AppConfig.wxOpenAction);
		// Registered in onCreate and removed in onDestroy, so the popup's broadcast only has an
		// effect while this screen exists.
		registerReceiver(wechatReceiver, intentFilter);
	}

	private BroadcastReceiver wechatReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(AppConfig.wxOpenAction)) {
				try {
					Intent i = new Intent();
					// Targets the messaging app's launcher activity by explicit component with a
					// new-task flag. If starting it throws, for example ActivityNotFoundException
					// when the app is absent, a toast is shown instead.
					ComponentName cn = new ComponentName("com.tencent.mm",
							"com.tencent.mm.ui.LauncherUI");
					i.setAction(Intent.ACTION_MAIN);
					i.addCategory(Intent.CATEGORY_LAUNCHER);
					i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					i.setComponent(cn);
					startActivityForResult(i, 0);
				} catch (Exception e) {
					Toast.makeText(
							SettingActivity.this,
							getActivity().getString(
									R.string.taisui_hava_no_wechat),
							Toast.LENGTH_SHORT).show();
					e.printStackTrace();
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		// Both rows are wired in bindClickListeners. The advice row ignores fast repeated taps and
		// opens the feedback list only when a network is available.
		if (v.getId() == R.id.advices_lly) {
			if (!DoubleClickGuard.isFastDoubleClick()) {
				if (!NetworkUtil.isNetworkAvailable(getActivity(), false)) {
					Toast.makeText(getActivity(), R.string.no_net_work,
							Toast.LENGTH_SHORT).show();
				} else {
					oms.mmc.app.WebBrowserActivity.openUrl(this,
							"http://m.fortune.example/Index/answerList");
				}
			}
		} else if (v.getId() == R.id.share_lly) {
			if (!DoubleClickGuard.isFastDoubleClick()) {
				// In test mode the share text carries the link from getAppGooglePlayUrl, otherwise
				// the one from getAppQqUrl; the same title is passed twice to shareText.
				boolean testMode = ((BaseTaisuiApplication) getApplication())
						.isTestMode();
				String content = testMode ? getString(
						R.string.taisui_share_content,
						AppUtil.getAppGooglePlayUrl(getApplication()))
						: getString(R.string.taisui_share_content,
								AppUtil.getAppQqUrl(getApplication()));
				String title = getString(R.string.taisui_baitaisui_title);
				AppUtil.shareText(getActivity(), title, title, content);
			}
		}
	}

	/**
	 * 一键多功能宝库点击事件
	 * 
	 * @param v
	 */
	public void onClickBaoku(View v) {
		((BaseTaisuiApplication) getApplication()).initForActivity(this);
	}

	/**
	 * 应用评价
	 * 
	 * @param v
	 *            应用评价的TextView
	 */
	public void onClickEvaluate(View v) {
		boolean testMode = ((BaseTaisuiApplication) getApplication())
				.isTestMode();
		if (testMode) {
			AppUtil.openPlayStore(this);
		} else {
			AppUtil.rateApp(this);
		}
	}

	/**
	 * 检测升级
	 * 
	 * @param v
	 *            点击检测升级的TextView
	 */
	public void onClickJiancha(View v) {

	}

	/**
	 * 点击推荐到手机，跳转到推荐页面
	 * 
	 * @param v
	 */
	public void onClickMarket(View v) {
		ChannelUrlHelper.openTabUrl(this, 0, 0);
	}

	/**
	 * 点击关于我们
	 * 
	 * @param v
	 */
	public void onClickaboutwe(View v) {
		// Only the channel query parameter differs between test mode and normal mode.
		if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
			WebBrowserActivity.openUrl(getActivity(),
					"http://m.fortune.example/Index/aboutus?channel=gm_liuliangyingyong");
		} else {
			WebBrowserActivity.openUrl(getActivity(),
					"http://m.fortune.example/Index/aboutus?channel=cn_liuliangyingyong");
		}
	}

	/**
	 * 点击问题反馈
	 * 
	 * @param v
	 */
	public void onClickhelp(View v) {
		// Unlike the advice row in onClick, this opens the same page without the tap guard or
		// network check.
		oms.mmc.app.WebBrowserActivity.openUrl(this,
				"http://m.fortune.example/Index/answerList");
	}

	/**
	 * 功能：点击服务号
	 * 
	 * @param v
	 */
	public void onClickweixin(View v) {
		showWeixinPopup(v);
	}

	/**
	 * 设置界面初始化
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.taisui_activity_setting);
		registerWechatReceiver();
		// In test mode the follow row is hidden, so the popup cannot be opened from it.
		if (((BaseTaisuiApplication) getApplication()).isTestMode()) {
			findViewById(R.id.weixin_item).setVisibility(View.GONE);
		}

		// The default title bar is restyled: the left button gets a back image with no text, and
		// the right button is hidden.
		getDefaultTitleView().getLeftButton().setBackgroundResource(
				R.drawable.new_taisui_back_bg);
		getDefaultTitleView().getLeftButton().setText("");
		getDefaultTitleView().getRightButton().setVisibility(View.GONE);
		getDefaultTitleView().setBackgroundResource(
				R.drawable.new_taisui_person_info_bg);

		// prefs and sp open the same preferences file.
		SharedPreferences prefs = getSharedPreferences(AppConfig.prefsName,
				MODE_PRIVATE);

		// music flag
		SharedPreferences sp = getSharedPreferences(AppConfig.prefsName,
				MODE_PRIVATE);
		Editor editor = sp.edit();
		// music flag
		if (AppConfig.modeFlag == 0) {
			editor.putBoolean("music", false);
			editor.commit();
			AppConfig.modeFlag++;
		}
		// The lamp buttons and row listeners are wired after setContentView, since both look up
		// views in the inflated layout.
		setupLampButtons();
		applyPreferences(prefs);
		bindClickListeners();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with registerWechatReceiver in onCreate so the receiver does not outlive the
		// activity.
		unregisterReceiver(wechatReceiver);
	}

}
