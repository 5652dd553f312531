/*
 * Wraps one WebView and captures its context and settings object at construction, so later calls
 * all act on the same settings. applySettings sets the defaults. The two setters install clients
 * and ignore null, and the chrome client is also kept so dispatchActivityResult can pass activity
 * results to it. addJsInterface and appendUserAgent change the page's JavaScript bridge and user
 * agent.
 */
package oms.mmc.web;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.webkit.WebSettings;
import android.webkit.WebView;

import oms.mmc.util.LogUtil;

public class WebViewHelper
{

	protected static final String TAG = WebViewHelper.class.getSimpleName();
	protected WebView webView;
	protected Context context;
	protected JsWebChromeClient chromeClient;
	protected BaseWebViewClient webViewClient;
	protected WebSettings settings;

	public WebViewHelper(WebView webView) {
		this.webView = webView;
		this.context = webView.getContext();
		this.settings = webView.getSettings();
	}

	/**
	 * 应用一些默认首选项,设置
	 */
	public void applySettings() {
		settings.setSaveFormData(false);// 不保存表单数据
		settings.setAllowFileAccess(true);// 启用或禁止WebView访问文件数据
		settings.setDatabaseEnabled(true);// 启用或禁用的html5数据库。
		settings.setJavaScriptEnabled(true);
		settings.setUseWideViewPort(true);// 使用宽视口
		settings.setAppCacheEnabled(true);
		settings.setDomStorageEnabled(true);

		// setDisplayZoomControls exists only from API 11, so older devices keep the platform
		// default for the zoom buttons.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			settings.setDisplayZoomControls(false);// 不显示缩放按钮
		}
		settings.setLoadWithOverviewMode(true); // 缩放至屏幕的大小
		// The WebView plugin state. Use the Plugin state enum with one of ON,
		// ON_DEMAND, OFF.
		settings.setPluginState(WebSettings.PluginState.ON);
		settings.setDefaultTextEncodingName("UTF-8");
		settings.setLoadsImagesAutomatically(true);

		// true设置可以支持页面的缩放
		settings.setSupportZoom(true);
		// 设置默认缩放密度
		settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
		// 设置支持缩放
		settings.setBuiltInZoomControls(true);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);

		// 5.0 http & https混合问题
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			// Mixed content mode exists from API 21; ALWAYS_ALLOW lets an https page load http
			// resources.
			settings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
		}
	}

	public void dispatchActivityResult(int requestCode, int resultCode, Intent data) {
		// Without a chrome client the result is dropped silently.
		if (chromeClient != null) {
			chromeClient.onActivityResult(requestCode, resultCode, data);
		}
	}

	// JS接口赋值给对象，然后调用该对象的方法来实现JS调用Android中的代码,参数interfaceName为别名
	/**
	 * 映射一个JS接口
	 *
	 * @param object
	 * @param interfaceName
	 */
	public void addJsInterface(Object object, String interfaceName) {
		// interfaceName becomes a global JavaScript object in pages loaded afterwards; on API 17
		// and above only methods annotated with @JavascriptInterface are reachable.
		webView.addJavascriptInterface(object, interfaceName);
	}

	/**
	 * 追加Android UserAgent
	 *
	 * @param append
	 */
	public void appendUserAgent(String append) {

		String userAgent = settings.getUserAgentString();
		// Appends after a space on every call, so calling twice adds the suffix twice.
		settings.setUserAgentString(userAgent + " " + append);

		if (LogUtil.DEBUG) {
			LogUtil.log(TAG, "UA------------------>" + settings.getUserAgentString());
		}
	}

	/**
	 * 设置{@link JsWebChromeClient}
	 *
	 * @param chromeClient
	 */
	public void setChromeClient(JsWebChromeClient chromeClient) {
		// A null argument leaves both the stored client and the WebView unchanged.
		if (null != chromeClient) {
			this.chromeClient = chromeClient;
			webView.setWebChromeClient(chromeClient);
		}
	}

	/**
	 * 设置{@link BaseWebViewClient}
	 *
	 * @param webViewClient
	 */
	public void setWebClient(BaseWebViewClient webViewClient) {
		if (null != webViewClient) {
			this.webViewClient = webViewClient;
			webView.setWebViewClient(webViewClient);
		}
	}
}
