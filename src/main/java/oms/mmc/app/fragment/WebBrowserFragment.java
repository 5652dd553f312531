/*
 * Fragment that shows a web page in a WebView built at runtime, with a progress bar, a
 * tap-to-reload panel for failed loads, a JavaScript bridge and optional payment handling. It is
 * created through newInstance, whose parameters travel in the arguments bundle. onCreate reads
 * them and finishes the host activity when they or their URL are missing, and onViewCreated builds
 * the views only when they are present. initViews then sets up the helper, the page and chrome
 * clients and the JavaScript interface before loading the URL. Payment outcomes arrive through the
 * PayCallback methods, and activity results are passed to the pay manager and the helper.
 */
package oms.mmc.app.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import oms.mmc.R;
import oms.mmc.app.MMCApplication;
import oms.mmc.app.helper.KeyDownListener;
import oms.mmc.callback.PayCallback;
import oms.mmc.pay.MMCPayActivity;
import oms.mmc.pay.util.PayLog;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;
import oms.mmc.web.ActivityClassProvider;
import oms.mmc.web.JsBridge;
import oms.mmc.web.JsWebChromeClient;
import oms.mmc.web.BaseWebViewClient;
import oms.mmc.web.MMCJsCallJava;
import oms.mmc.web.WebIntentParams;
import oms.mmc.web.WebPayActivity;
import oms.mmc.web.WebViewHelper;

/**
 * 带浏览器的Fragment
 * 
 */
public class WebBrowserFragment extends BaseFragment implements KeyDownListener, PayCallback {
	public static final String TAG = WebBrowserFragment.class.getSimpleName();

	protected ProgressBar progressBar;
	protected WebView webView;
	protected WebViewHelper jsBridge;
	protected WebIntentParams intentParams;
	protected WebPayActivity payVersionManager;
	protected View reloadLayout;

	/**
	 * With null params no arguments are set, so onCreate will finish the host activity.
	 */
	public static WebBrowserFragment newInstance(WebIntentParams intentParams) {
		WebBrowserFragment fragment = new WebBrowserFragment();
		Bundle args = new Bundle();
		if (intentParams != null) {
			args.putParcelable("com_velviria_web_intent_params", intentParams);
			fragment.setArguments(args);
		}
		return fragment;
	}
	
	/**
	 * Single-button dialog that only dismisses; used to show JavaScript alerts in debug builds.
	 */
	private void showAlert(String title, String message) {
		new AlertDialog.Builder(getActivity()).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.com_velviria_pay_confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create().show();
	}

	protected void initPayManager(Bundle savedInstanceState) {
		// The pay manager exists only when payment parameters are present; elsewhere it is
		// null-checked, as in onActivityResult.
		if (intentParams != null && !TextUtils.isEmpty(intentParams.getPayParams())) {
			payVersionManager = (WebPayActivity) MMCApplication.from(getActivity()).getVersionManager(getActivity(), "pay_version_manager_key_web");
			payVersionManager.onCreate(savedInstanceState);
			// Registers this fragment so the payment outcome comes back to onPaySuccess,
			// onPayFailed or onPayCancelled.
			payVersionManager.setPayCallback(this);
		}
	}

	protected void showSslWarning(final SslErrorHandler handler) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle(getString(R.string.oms_mmc_webView_ssl_warming_title));
		builder.setMessage(getString(R.string.oms_mmc_webView_ssl_warming));
		builder.setPositiveButton(getString(R.string.oms_mmc_webView_ssl_continue), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.proceed();
			}
		});
		builder.setNegativeButton(getString(R.string.oms_mmc_webView_ssl_cancel), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				handler.cancel();
			}
		});
		// Not cancelable, so the dialog closes only through one of its buttons, and the handler
		// receives either proceed or cancel.
		builder.setCancelable(false);
		builder.create().show();
	}

	// =========================== 支付回调
	@Override
	public void onPaySuccess(String orderState) {
		// Each of the three pay callbacks only shows a toast, and only in debug builds.
		if (LogUtil.DEBUG) {
			Toast.makeText(getActivity(), "支付成功", Toast.LENGTH_SHORT).show();
		}
	}

	public boolean handleBackPress() {
		boolean isBackPressed = false;
		// Returns true only when there was web history to step back through, so the caller can use
		// its own back handling otherwise.
		if (webView.canGoBack()) {
			isBackPressed = true;
			webView.goBack();
		}
		return isBackPressed;
	}

	public void reload() {
		webView.reload();
	}

	protected void initViews() {
		progressBar = (ProgressBar) findViewById2(R.id.web_progressbar);
		reloadLayout = findViewById2(R.id.web_reload_layout);
		FrameLayout frameLayout = (FrameLayout) findViewById2(R.id.web_container);
		// The WebView is created here rather than in the layout and added at index 0, beneath
		// children already in the container.
		webView = new WebView(getActivity());
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		frameLayout.addView(webView, 0, params);

		// The reload panel starts hidden; tapping it reloads the current page, and PageLoadClient
		// switches it and the WebView on and off.
		reloadLayout.setVisibility(View.GONE);
		reloadLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				webView.reload();
			}
		});

		// initJsBridge must run first because the next three methods use the jsBridge helper it
		// creates; the URL is loaded last so the clients and interface are in place for the first
		// page.
		initJsBridge();
		initWebViewClient();
		initChromeClient();
		addJsInterface();

		loadUrl();

	}

	protected void loadUrl() {
		String url = intentParams.getUrl();

		String channel = intentParams.getChannel();
		// The channel is appended only when one is given and the URL does not contain the text
		// "channel" anywhere; with channel abc, page?id=1 becomes page?id=1&channel=abc and page
		// becomes page?channel=abc.
		if (!TextUtils.isEmpty(channel) && !url.contains("channel")) {
			String paramsChar = url.contains("?") ? "&" : "?";
			url += paramsChar + "channel=" + channel;
		}

		if (LogUtil.DEBUG) {
			LogUtil.log(TAG, "WebView 加载的链接：" + url);
		}

		webView.loadUrl(url);
	}

	protected void addJsInterface() {
		Class clazz = MMCPayActivity.class;
		// An activity implementing ActivityClassProvider chooses the payment activity; otherwise
		// MMCPayActivity is used.
		if (getActivity() instanceof ActivityClassProvider) { // 如果是外部接口提供了
			ActivityClassProvider provider = (ActivityClassProvider) getActivity();
			clazz = provider.getPayActivityClass();
		}

		JsBridge javaClass = new JsBridge(getActivity(), clazz, webView, intentParams);
		MMCJsCallJava jsCallJava = new MMCJsCallJava(javaClass);
		// Exposes the bridge to page scripts under the name lingjiWebApp.
		jsBridge.addJsInterface(jsCallJava, "lingjiWebApp");
	}

	protected void initChromeClient() {
		// Activities requested by the chrome client are started through the host activity's
		// startActivityForResult.
		FragmentActivityStarter activityStarter = new FragmentActivityStarter();
		WebChromeHandler chromeHandler = new WebChromeHandler(getActivity(), activityStarter);
		jsBridge.setChromeClient(chromeHandler);
	}

	@Override
	public void onPayFailed() {
		if (LogUtil.DEBUG) {
			Toast.makeText(getActivity(), "支付或者验证结果失败", Toast.LENGTH_SHORT).show();
		}
	}

	protected void initWebViewClient() {
		PageLoadClient pageLoadClient = new PageLoadClient(getActivity());
		jsBridge.setWebClient(pageLoadClient);
	}

	@Override
	public void onPayCancelled() {
		if (LogUtil.DEBUG) {
			Toast.makeText(getActivity(), "支付取消", Toast.LENGTH_SHORT).show();
		}
	}

	public class FragmentActivityStarter implements JsWebChromeClient.ActivityStarter {
		@Override
		public void startActivityForResult2(Intent intent, int requestCode) {
			getActivity().startActivityForResult(intent, requestCode);
		}
	}

	protected void initJsBridge() {
		jsBridge = new WebViewHelper(webView);
		jsBridge.applySettings();

		String owner = intentParams.getOwner();
		// A project version goes into the user agent only for pages with payment parameters, and
		// then it is the owner value; otherwise null is passed.
		String projectVersion = null;
		if (!TextUtils.isEmpty(intentParams.getPayParams())) {
			projectVersion = owner;
		}

		String userAgent = AppUtil.getUserAgent(getActivity(), intentParams.getAppName(), intentParams.getAppVersion(), projectVersion);
		jsBridge.appendUserAgent(userAgent);
	}

	public class WebChromeHandler extends JsWebChromeClient {

		/**
		 * 继承于父类的构造方法：可以在activity中启动Activity的方式。
		 * 
		 * @param activity
		 * @param starter
		 *            Activity启动器
		 */
		public WebChromeHandler(Activity activity, JsWebChromeClient.ActivityStarter starter) {
			super(activity, starter);
		}

		@Override
		public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
			if (LogUtil.DEBUG) {
				showAlert( "WebView Alert消息", "地址 : " + url + "\n消息 : " + message);
			}
			return super.onJsAlert(view, url, message, result);
		}

		@Override
		public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
			return super.onJsConfirm(view, url, message, result);
		}

		@Override
		public boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
			return super.onJsPrompt(view, url, message, defaultValue, result);
		}

		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// Progress 100 hides the bar; any lower value shows it at that value.
			if (newProgress == 100) {
				progressBar.setVisibility(View.GONE);
			} else {
				progressBar.setVisibility(View.VISIBLE);
				progressBar.setProgress(newProgress);
			}
		}
	}

	public class PageLoadClient extends BaseWebViewClient {

		/**
		 * Set by onReceivedError and cleared by onPageStarted, so onPageFinished knows whether the
		 * load that just ended failed.
		 */
		private boolean hasError = false;

		public PageLoadClient(Context context) {
			super(context);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			progressBar.setVisibility(View.GONE);
			if (hasError) {
				webView.setVisibility(View.GONE);
				reloadLayout.setVisibility(View.VISIBLE);
			} else {
				webView.setVisibility(View.VISIBLE);
				reloadLayout.setVisibility(View.GONE);
				// Tells the page it has loaded by calling its global MMCReady function; this
				// happens only for loads without an error.
				webView.loadUrl("javascript:MMCReady()");
			}

		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Each new load starts clean, showing the WebView and hiding the reload panel until an
			// error arrives.
			hasError = false;
			progressBar.setVisibility(View.VISIBLE);

			webView.setVisibility(View.VISIBLE);
			reloadLayout.setVisibility(View.GONE);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			super.onReceivedError(view, errorCode, description, failingUrl);
			hasError = true;
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.GONE);
			reloadLayout.setVisibility(View.VISIBLE);
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// The load waits until the user chooses in the dialog, which calls proceed or cancel
			// on the handler.
			showSslWarning(handler);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Inflated with a null parent; the layout supplies the views with ids web_progressbar,
		// web_reload_layout and web_container that initViews looks up.
		View view = inflater.inflate(R.layout.oms_mmc_webbrowser_no_webview, null);
		return view;
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		// Views are built here, only when onCreate has set intentParams with a URL.
		if (intentParams != null && !TextUtils.isEmpty(intentParams.getUrl())) {
			initViews();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle args = getArguments();
		// Each missing piece (arguments, params, URL) is logged and the host activity is finished;
		// the pay manager is set up only when all three are present.
		if (args == null) {
			PayLog.info(TAG, "getArguments 参数不能为空");
			getActivity().finish();
		} else {
			intentParams = (WebIntentParams) args.getParcelable("com_velviria_web_intent_params");
			if (intentParams == null) {
				PayLog.info(TAG, "WebIntentParams 必须不能为空");
				getActivity().finish();
			} else if (TextUtils.isEmpty(intentParams.getUrl())) {
				PayLog.info(TAG, "Url不能为空");
				getActivity().finish();
			} else {
				initPayManager(savedInstanceState);
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Either receiver may be null: the pay manager when there are no payment parameters, the
		// helper when the views were never built.
		if (payVersionManager != null) {
			payVersionManager.onActivityResult(requestCode, resultCode, data);
		}
		if (jsBridge != null) {
			jsBridge.dispatchActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public void onDestroy() {
		// The WebView is hidden and emptied before the parent's onDestroy and destroyed after it;
		// any throwable from destroy is swallowed and the field is then cleared.
		if (webView != null) {
			webView.setVisibility(View.GONE);
			webView.removeAllViews();
		}
		super.onDestroy();
		if (webView != null) {
			try {
				webView.destroy();
			} catch (Throwable t) {
			}
			if (webView != null) {
				webView = null;
			}
		}
	}
}
