/*
 * Sends the lamp requests to the server: the full lamp list, the user's lit lamps, and creating,
 * updating and renewing a lamp. Each method builds a parameter map from the app version, app id,
 * user id and, for all but the list fetch, the device id captured in the constructor. It then
 * builds an HttpRequest and hands it, with the caller's callback, to the shared HttpHelper. It
 * logs the URL and parameters when debug logging is on. Results arrive only through the callback.
 */
package oms.mmc.fortunetelling.qifu.component;

import android.content.Context;

import com.velviria.base.http.HttpRequest;
import com.velviria.base.http.HttpCallback;
import com.velviria.base.http.HttpHelper;
import com.velviria.base.http.HttpManager;

import java.util.HashMap;
import java.util.Map;

import oms.mmc.fortunetelling.qifu.lamp.BuildFlags;
import oms.mmc.fortunetelling.qifu.lamp.LampConfig;
import oms.mmc.fortunetelling.qifu.lamp.LampPreferences;
import oms.mmc.fortunetelling.qifu.provide.LampSetting;
import oms.mmc.util.LogUtil;

/**
 * 处理与服务器相关的请求<br>
 */
public class LampApiClient {

    private HttpHelper requestClient;
    /**
     * Volatile so that the double-checked locking in getInstance never publishes a half-built
     * client to another thread.
     */
    private volatile static LampApiClient instance;
    private String appVersion;
    private String dataVersion;
    private String appId;
    private String deviceId;
    private String userId;

    /**
     * Identity and version values are read once here, so the singleton keeps sending the data
     * version stored at creation even after LampResponseCallback records a newer one.
     */
    public LampApiClient(Context context) {
        requestClient = HttpManager.getHelper(context);
        appVersion = BuildFlags.getAppVersion(context);
        dataVersion = LampPreferences.getLampDbVersion(context);
        appId = LampConfig.AppSettings.appId;
        deviceId = BuildFlags.getDeviceId(context);
        userId = LampConfig.AppSettings.userId;
    }

    public static LampApiClient getInstance() {
        if (null == instance) {
            synchronized (LampApiClient.class) {
                if (null == instance) {
                    // LampSetting.getApplication must already return a context when the first call
                    // happens.
                    instance = new LampApiClient(LampSetting.getApplication());
                }
            }
        }
        return instance;
    }

    /**
     * 获得所有的灯<br>
     */
    public void fetchLampList(HttpCallback<String> callback) {
        String url = "https://lamp.example/api/list";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("version", dataVersion);
        params.put("app_version", appVersion);
        params.put("user_id", userId);
        params.put("app_id", appId);
        // The list fetch uses method 0, while create, update and renew use method 1.
        HttpRequest request = new HttpRequest.Builder(url).setMethod(0).addParams(params).build();
        requestClient.request(request, callback);

        // Logging happens after dispatch and only reads the map, so it does not change the
        // request.
        if (LogUtil.DEBUG) {
            logRequest(url, params);
        }
    }

    /**
     * 灯火点亮<br>
     */
    public void createLamp(String orderId, String lampId, long createTime, HttpCallback<String> callback) {
        String url = "https://lamp.example/api/create";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_version", appVersion);
        params.put("app_id", appId);
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        // 订单ID
        params.put("order_id", orderId);
        // 灯ID
        params.put("lamp_id", lampId);
        // 灯火创建时间
        params.put("renewal_time", createTime);
        HttpRequest request = new HttpRequest.Builder(url).setMethod(1).addParams(params).build();
        requestClient.request(request, callback);

        if (LogUtil.DEBUG) {
            logRequest(url, params);
        }
    }

    // 记录请求的日志
    public void logRequest(String url, Map<String, Object> params) {
        StringBuilder result = new StringBuilder();
        // 逐一取出Map中的键值对，放到字符串中
        result.append("URL:" + url + "\n");
        Object value;
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            value = entry.getValue();
            if (null != value) {
                result.append(entry.getKey());
                result.append(':');
                result.append(entry.getValue());
                result.append(";\n");
            }
        }
        LogUtil.logInfo("接口请求信息", result.toString());
    }

    /**
     * 灯数据更新<br>
     */
    public void updateLamp(Map<String, String> params, HttpCallback<String> callback) {
        String url = "https://lamp.example/api/update";
        Map<String, Object> urlParams = new HashMap<String, Object>();
        urlParams.put("app_version", appVersion);
        urlParams.put("app_id", appId);
        urlParams.put("user_id", userId);
        urlParams.put("device_id", deviceId);

        // Caller entries are copied after the defaults, so a caller key such as user_id replaces
        // the stored value.
        for (Map.Entry<String, String> entry : params.entrySet()) {
            urlParams.put(entry.getKey(), entry.getValue());
        }

        HttpRequest request = new HttpRequest.Builder(url).setMethod(1).addParams(urlParams).build();
        requestClient.request(request, callback);

        if (LogUtil.DEBUG) {
            logRequest(url, urlParams);
        }
    }

    /**
     * 获取用户已经亮灯的列表<br>
     */
    public void fetchUserLamps(HttpCallback<String> callback) {
        String url = "https://lamp.example/api/list/user";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_version", appVersion);
        params.put("app_id", appId);
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        HttpRequest request = new HttpRequest.Builder(url).setMethod(0).addParams(params).build();
        requestClient.request(request, callback);

        if (LogUtil.DEBUG) {
            logRequest(url, params);
        }
    }

    /**
     * 灯火续费<br>
     */
    public void renewLamp(String createId, String orderId, long renewalTime, HttpCallback<String> callback) {
        String url = "https://lamp.example/api/renewals";
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("app_version", appVersion);
        params.put("app_id", appId);
        params.put("user_id", userId);
        params.put("device_id", deviceId);
        // 创建ID
        params.put("list_id", createId);
        // 订单ID
        params.put("order_id", orderId);
        // 灯火续费时间
        params.put("renewal_time", renewalTime);

        HttpRequest request = new HttpRequest.Builder(url).setMethod(1).addParams(params).build();
        requestClient.request(request, callback);

        if (LogUtil.DEBUG) {
            logRequest(url, params);
        }
    }

}
