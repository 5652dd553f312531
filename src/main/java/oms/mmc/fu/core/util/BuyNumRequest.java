/*
 * Builds, once per process, a request template for the purchased-amulet count and sends it through
 * a shared HTTP helper. The private constructor, reached only through getInstance, fills the
 * static helper and builder with fixed app, channel, language and device parameters. requestBuyNum
 * then adds the amulet name, prints every parameter and submits the request with a caller tag,
 * which cancelRequest can later hand to the helper. Because the helper and builder are static,
 * every caller shares the state set up from the first context passed in.
 */
package oms.mmc.fu.core.util;

import android.app.Activity;
import android.content.Context;

import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpHelper;
import com.velviria.base.http.HttpManager;
import com.velviria.base.http.HttpRequest;

import java.util.Map;

import oms.mmc.fu.core.ArrayResourceIds;
import oms.mmc.util.AppUtil;
import oms.mmc.util.FileUtils;
import oms.mmc.util.StringCodec;

import org.json.JSONObject;

/**
 * 
 * 请求已经购买的符的数量
 */
public class BuyNumRequest {
	private static BuyNumRequest instance = null;
	private static HttpHelper httpHelper = null;
	private static HttpRequest.Builder buyNumBuilder = null;
	
	private BuyNumRequest(Context context) {
		// Converting an Activity to its application context keeps the long-lived singleton from
		// holding a reference to the Activity.
		if (context instanceof Activity) {
			context = context.getApplicationContext();
		}
		String channelName = AppUtil.readAppProperty(context, "UMENG_CHANNEL");
    	// The channel is read from the app property first and falls back to the manifest meta-data
    	// of the same name; if both are null the parameter becomes an empty string.
    	if (channelName == null) {
   		 	channelName = AppUtil.getMetaData(context, "UMENG_CHANNEL");
   	 	}
    	String channel = channelName == null || channelName.equals("") ? "" : channelName;
    	
    	String language = context.getResources().getConfiguration().locale.getLanguage();
    	
    	httpHelper = HttpManager.getHelper(context);
    	buyNumBuilder = new HttpRequest.Builder("http://api.buynum.example/api/v1/getBuyNum")
    	.addParam("mmc_code_tag", "1.0.0")
    	.addParam("mmc_operate_tag", "1.0.0")
    	.addParam("mmc_package", context.getPackageName())
    	.addParam("mmc_channel", channel)
    	.addParam("mmc_appid", ArrayResourceIds.AppInfo.appId)
    	.addParam("mmc_lang", language)
    	.addParam("mmc_platform", "Android")
    	.addParam("mmc_devicesn", FileUtils.getStoragePath(context));
	}
	
	public static BuyNumRequest getInstance(Context context) {
		// Double-checked lock: only the first call builds the instance, so the Context passed to
		// any later call is ignored.
		if (instance == null) {
			synchronized (BuyNumRequest.class) {
				if (instance == null) {
					instance = new BuyNumRequest(context);
				}
			}
		}
		return instance;
	}
	
	/**
	 * 输出参数列表
	 * 
	 * @param paramMap
	 */
	private void printParams(Map<String, String> paramMap) {
		for (Map.Entry<String, String> entry : paramMap.entrySet()) {
			System.out.println(entry.getKey() + "===" + entry.getValue());
		}
	}
	
	/**
	 * 取消请求
	 * 
	 * @param tag
	 *            请求标记
	 */
	public void cancelRequest(Object tag) {
		// httpHelper is set only by the constructor, so cancelling before any getInstance call
		// does nothing.
		if (httpHelper != null) {
			httpHelper.cancel(tag);
		}
	}

	/**
	 * 请求已经购买的符的数量
	 * (请求完成之后，会执行HttpCallback中的方法)
	 * 
	 * @param lingfuName 请求的符名
	 * @param httpCallback 请求的事件响应
	 * @param tag 请求标记
	 */
	public void requestBuyNum(String lingfuName, HttpCallback<JSONObject> httpCallback, Object tag) {
		// The encoded amulet name is added to the shared builder before building, so it is sent
		// together with the fixed parameters from the constructor.
		buyNumBuilder.addParam("amulet_name", StringCodec.encode(lingfuName));
		printParams(buyNumBuilder.build().getParams());
		httpHelper.request(buyNumBuilder.build(), httpCallback, tag);
	}
	
}
