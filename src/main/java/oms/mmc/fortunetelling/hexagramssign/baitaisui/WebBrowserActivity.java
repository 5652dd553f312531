/*
 * Shows a URL in an in-app WebView with a progress bar and a restyled top bar. Callers use openUrl
 * or openUrlWithIntent, which build a VIEW intent carrying the URL as data; onCreate reads that
 * data back and loads it. Link clicks pass through shouldOverrideUrlLoading, which hands some
 * schemes to other apps and loads the rest here. Back presses walk the page history before closing
 * the screen.
 */
package oms.mmc.fortunetelling.hexagramssign.baitaisui;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import oms.mmc.app.BaseMMCActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.util.AppUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.LogUtil;
import oms.mmc.widget.MMCTopBarView;

@TargetApi(Build.VERSION_CODES.ECLAIR)
public class WebBrowserActivity extends BaseMMCActivity {

	private WebView webView;

	private static String pageTitle;
	
	private ProgressBar progressBar;

	public static void openUrl(Context ctx, String url) {
		openUrlWithIntent(ctx, url, null, null);
	}

	/**
	 * When a base intent is given, it is copied so its extras (such as isshowad or
	 * topbarview_layout) travel along, and then class, action and data are overwritten. If the
	 * start fails, the error is logged and the URL goes to an outside browser instead.
	 */
	public static void openUrlWithIntent(Context ctx, String url, Intent intent, String pageTitle) {
		Intent i;
		if (intent != null) {
			i  = new Intent(intent);
			i.setClass(ctx, WebBrowserActivity.class);
		} else {
			i = new Intent(ctx, WebBrowserActivity.class);
		}
		i.setAction(Intent.ACTION_VIEW);
		i.setData(Uri.parse(url));
		try {
			ctx.startActivity(i);
		} catch (Exception e) {
			LogUtil.error("是否忘记在manifest里声明 <activity name=\"oms.mmc.app.WebBrowserActivity\" />", e);
			
			AppUtil.openBrowser(ctx, url);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Ad display follows the isshowad extra and defaults to off.
		setShowAd(getIntent().getBooleanExtra("isshowad", false));
		
		setContentView(R.layout.oms_mmc_webbrowser);
		
		initOptions();
		initWebView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void configureTopBar(MMCTopBarView view) {
		Intent i = getIntent();
		// 获取TopBar view 的布局。
		int layout = i.getIntExtra("topbarview_layout", -1);
		// -1 is the default when the extra is absent, so the base top bar layout stays unless the
		// caller supplied one.
		if (layout != -1) {
			// 设置自定义的topbarview 布局文件。
			view.setLayout(layout);
		}
	}

	private void initOptions() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	private void initWebView() {
		if (pageTitle != null) {
			// 设置顶部标题文案
			getTopBarView().getTopTextView().setText(pageTitle);
		}
		getTopBarView().getRightButton().setVisibility(View.GONE);
		getTopBarView().getLeftButton().setBackgroundResource(R.drawable.new_taisui_back_bg);
		getTopBarView().getLeftButton().setText("");
		
		progressBar = (ProgressBar) findViewById(R.id.web_progressbar);

		webView = (WebView) findViewById(R.id.layout_webview);

		final WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);// 支持JavaScript
		settings.setSupportZoom(true);
		settings.setBuiltInZoomControls(true);
		settings.setUseWideViewPort(true);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			SdkVersion.setOverviewMode(settings, true);
		}
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		
		webView.setWebChromeClient(new WebChromeClient() {
			public void onProgressChanged(WebView view, int newProgress) {
				// The window progress scale runs from 0 to 10000, so page progress 45 becomes
				// 4500. The bar itself takes the raw value and is hidden at 100.
				setProgress(newProgress * 100);
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					progressBar.setVisibility(View.VISIBLE);
					progressBar.setProgress(newProgress);
				}
			}
		});
		
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Branches are checked in order, so the weixin link prefix is handled before the
				// generic http case. Every branch consumes the URL and the method always returns
				// true, so the WebView never navigates on its own.
				if (url.startsWith("http://weixin.qq.com/r/")) {
					if (!AppUtil.openWeixin(WebBrowserActivity.this, url, false)) {
						view.loadUrl(url);
					}
				} else if (url.endsWith(".apk")) {
					if (!AppUtil.openBrowser(WebBrowserActivity.this, url)) {
						view.loadUrl(url);
					}
				} else if (url.startsWith("wtai:")) {
					String telUrl = url.replace("wtai://wp/mc;", "tel:");
					Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(telUrl));
					try {
						// 查看其他选项是否有结果，例如调用电话拨打、或者邮件发送等等，如果没有系统会提示没有与之相关联的客户端
						startActivity(intent);
					} catch (Exception e) {
						LogUtil.error(e.getMessage(), e);
						
						view.loadUrl(telUrl);
					}
				} else if (!url.startsWith("http")) {
					// 交给系统解析，由能处理该地址的应用打开
					Intent intent = new Intent(Intent.ACTION_VIEW);
					// Non-http schemes go to whichever app handles them. If none does, the failure
					// is only logged and the current page stays.
					intent.setData(Uri.parse(url));
					try {
						// 查看其他选项是否有结果
						startActivity(intent);
					} catch (Exception e) {
						LogUtil.error(e.getMessage(), e);
					}
				} else {
					view.loadUrl(url);
				}
				return true;

			}
		});

		// The starting intent must carry data. The page loads only when the helper does not report
		// that string as empty.
		String url = getIntent().getData().toString();
		if (!FileUtils.isEmpty(url)) {
			webView.loadUrl(url);
		}
	}

	@Override
	public void onBackPressed() {
		// Back steps through the WebView history first and closes the screen only when no earlier
		// page remains.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			finish();
		}
	}

	/**
	 * Keeps the overview-mode call separate so it runs only behind the SDK check in initWebView.
	 */
	private static class SdkVersion {
		static void setOverviewMode(WebSettings settings, boolean overview) {
			settings.setLoadWithOverviewMode(overview);
		}
	}
}
