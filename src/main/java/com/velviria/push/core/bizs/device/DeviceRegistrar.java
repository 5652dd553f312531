/*
 * Registers this device with the push server and then loads its tags. registerDevice gathers
 * device, system and push-token details and sends them through DeviceApiImpl. When the reply
 * carries a non-empty marked value, it calls fetchTags with that value. fetchTags parses the tags
 * reply and hands the tags to PushManager2's tag manager. When the expected field is absent, both
 * callbacks log any non-zero code together with its message.
 */
package com.velviria.push.core.bizs.device;

import android.content.Context;
import android.text.TextUtils;

import com.velviria.core.log.Logger;
import com.velviria.push.core.PushManager2;
import com.velviria.push.core.model.DeviceInfo;
import com.velviria.push.core.util.DeviceUtil;
import com.velviria.push.core.util.SystemInfo;
import com.velviria.push.core.util.http.HttpHelper;
import com.velviria.push.core.util.http.PushHttpResponse;
import com.umeng.message.PushAgent;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceRegistrar {

    private static volatile DeviceRegistrar instance;

    private Context context;

    private DeviceRegistrar(Context context) {
        this.context = context;
    }

    private static final int[] LOCK = new int[0];


    /**
     * Uses the same double-checked singleton as DeviceApiImpl, so the first caller's context is
     * used for every later request and tag update.
     */
    public static DeviceRegistrar getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DeviceRegistrar(context);
                }
            }
        }
        return instance;
    }

    /**
     * fetch tags
     *
     * @param serverMark server mark
     */
    private void fetchTags(final String serverMark) {

        DeviceApiImpl.getInstance(context).fetchTags(serverMark, new HttpHelper.ResponseCallback() {

            @Override
            protected void onResponse(PushHttpResponse response) {
                // Starting from an empty object lets a failed or empty response fall through:
                // optString then gives an empty string and optInt gives 0, so nothing is logged.
                JSONObject jsonObject = new JSONObject();
                if (response.isSuccess() && !TextUtils.isEmpty(response.body)) {
                    try {
                        jsonObject = new JSONObject(response.body);
                    } catch (JSONException e) {
                        Logger.e("push", "[获取标签]  解析获取数据出错", e);
                        return;
                    }
                }
                // When tags is a JSON array, optString returns its text, which is parsed back into
                // a JSONArray below. A plain string that is not an array makes that parse fail,
                // and the failure is only logged.
                String tagStr = jsonObject.optString("tags");
                if (!TextUtils.isEmpty(tagStr)) {
                    Logger.i("push", "[获取标签]  得到标签" + tagStr);
                    try {
                        JSONArray jsonArray = new JSONArray(tagStr);
                        // The array keeps the same length and order as the server's list, because
                        // optString fills every index.
                        String[] tags = new String[jsonArray.length()];
                        for (int i = 0; i < jsonArray.length(); i++) {
                            String tag = jsonArray.optString(i);
                            tags[i] = tag;
                        }
                        PushManager2.getInstance().getTagManager().setTags(context, tags);
                    } catch (JSONException e) {
                        Logger.e("push", "[获取标签]  解析标签数据出错", e);
                    }
                } else {
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        Logger.e("push", "[获取标签]  " + jsonObject.optString("message"));
                    }
                }
            }
        });
    }

    /**
     * Any exception while collecting device details ends the call quietly: no request is sent and
     * nothing is logged.
     */
    public void registerDevice() {

        DeviceInfo userDevice = new DeviceInfo();
        try {
            userDevice.setChannel(DeviceUtil.getChannel(context));
            userDevice.setDeviceId(DeviceUtil.getDeviceId(context));
            userDevice.setModel(SystemInfo.getModel(context));
            userDevice.setBrand(SystemInfo.getBrand(context));
            userDevice.setPushToken(PushAgent.getInstance(context).getRegistrationId());
            userDevice.setAppVersion(DeviceUtil.getAppVersion(context));
            userDevice.setOsName(SystemInfo.getOsName());
            userDevice.setResolution(SystemInfo.getResolution(context));
            userDevice.setNetwork(SystemInfo.getNetworkType(context));
            userDevice.setLanguage(SystemInfo.getLanguage());
            userDevice.setPlatform(2);
        } catch (Exception e) {
            return;
        }

        // A successful registration leads straight into fetchTags, so tags are only loaded when
        // the server returns a marked value.
        DeviceApiImpl.getInstance(context).registerDevice(userDevice, new HttpHelper.ResponseCallback() {
            @Override
            protected void onResponse(PushHttpResponse response) {
                JSONObject jsonObject = new JSONObject();
                if (response.isSuccess() && !TextUtils.isEmpty(response.body)) {
                    try {
                        jsonObject = new JSONObject(response.body);
                    } catch (JSONException e) {
                        Logger.e("push", "[注册设备]  解析获取数据出错", e);
                        return;
                    }
                }
                String serverMark = jsonObject.optString("marked");
                if (!TextUtils.isEmpty(serverMark)) {
                    if (Logger.enabled) {
                        Logger.i("push", "[注册设备]  得到服务器下发token：" + serverMark);
                    }
                    fetchTags(serverMark);
                } else {
                    // The code defaults to 0 when absent, so only an explicit non-zero code is
                    // reported.
                    int code = jsonObject.optInt("code");
                    if (code != 0) {
                        Logger.e("push", "[注册设备]  " + jsonObject.optString("message"));
                    }
                }
            }
        });
    }
}
