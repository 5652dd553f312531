/*
 * Shows an overlay window anchored to the bottom of the screen while the service runs, with a
 * close button and a copy button. onCreate inflates the layout and adds it to the window manager,
 * and onDestroy removes it, so stopping the service takes the window down. Both buttons end by
 * calling stopSelf. Before that, the copy button puts a fixed text on the clipboard and sends a
 * broadcast whose action comes from AppConfig.
 */
package oms.mmc.service;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.IBinder;
import android.text.ClipboardManager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;

import oms.mmc.config.AppConfig;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;

/**
 * 显示关注微信提示悬浮窗的服务
 */
public class WXService extends Service {

	/**
	 * These are set in showFloatView, and onDestroy reads them again to remove the same view.
	 */
	WindowManager.LayoutParams layoutParams;
	WindowManager            windowManager;
	RelativeLayout           floatView;
	Button                   copyButton;

	@Override
	public IBinder onBind(Intent intent) {
		// Returning null means clients can only start this service, not bind to it.
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();

		Log.i("FxService", "oncreat");
		// onCreate runs once per service instance, so repeated start requests do not add a second
		// window.
		showFloatView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (floatView != null) {
			windowManager.removeView(floatView);
		}
	}

	private void showFloatView() {
		layoutParams = new WindowManager.LayoutParams();
		Application application = getApplication();
		windowManager = (WindowManager) application.getSystemService(Application.WINDOW_SERVICE);
		Log.i("FxService", "mWindowManager--->" + windowManager);
		// 设置window type

		layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		// 设置图片格式
		layoutParams.format = PixelFormat.RGBA_8888;
		// 设置浮动窗口不可聚焦（实现操作除浮动窗口外的其他可见窗口的操作）
		layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;

		// 调整悬浮窗显示的停靠位置为底部居中
		layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
		// 设置x、y初始值，相对于gravity
		layoutParams.x = 0;
		// With bottom gravity, y = 0 puts the window flush against the bottom of the screen.
		layoutParams.y = 0;
		// 设置悬浮窗口长宽数据
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;

		// 悬浮窗视图类实例化
		floatView = (RelativeLayout) LayoutInflater.from(getApplication()).inflate(R.layout.naming_follow_weixin_tip, null);
		windowManager.addView(floatView, layoutParams);

		copyButton = (Button) floatView.findViewById(R.id.weixin_float_dlg_btn_copy);
		floatView.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
		final ClipboardManager clipboardManager = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);

		//设置悬浮窗相关事件的监听
		floatView.findViewById(R.id.weixin_float_dlg_btn_colse).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Stopping the service triggers onDestroy, which removes the window.
				stopSelf();
			}
		});

		copyButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clipboardManager.setText("demoaccount");
				Intent mIntent = new Intent(AppConfig.wxOpenAction);
				sendBroadcast(mIntent);
				stopSelf();
			}
		});
	}
}
