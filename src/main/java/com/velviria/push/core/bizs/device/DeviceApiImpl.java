/*
 * Sends device registration and tag lookup requests to the push server. registerDevice joins the
 * DeviceInfo fields into one '#'-separated string, passes it through StringCodec.encode, and POSTs
 * it along with the channel. fetchTags GETs the tag list, sending the server mark as the token
 * parameter. Both hand the response to the caller's callback through HttpHelper.
 */
package com.velviria.push.core.bizs.device;

import android.content.Context;

import com.velviria.core.log.Logger;
import com.velviria.push.core.model.DeviceInfo;
import oms.mmc.util.StringCodec;
import com.velviria.push.core.util.http.HttpHelper;
import com.velviria.push.core.util.http.PushHttpRequest;

public class DeviceApiImpl implements DeviceApi {

    private static volatile DeviceApiImpl instance;

    private Context context;

    private DeviceApiImpl(Context context) {
        this.context = context;
    }

    private static final int[] LOCK = new int[0];

    /**
     * Uses double-checked locking on the volatile field. Only the context given on the first call
     * is kept; later calls return that same instance whatever context they pass.
     */
    public static DeviceApiImpl getInstance(Context context) {
        if (instance == null) {
            synchronized (LOCK) {
                if (instance == null) {
                    instance = new DeviceApiImpl(context);
                }
            }
        }
        return instance;
    }

    /**
     * 构造参数
     *
     * @param deviceInfo info
     * @return params
     */
    private String buildParams(DeviceInfo deviceInfo) {
        // Each of the ten fields is followed by '#', so the string always ends with '#'. A null
        // field is appended as the text null, so a missing push token gives ...#null#... in its
        // place.
        StringBuffer sb = new StringBuffer();
        sb.append(deviceInfo.getDeviceId()).append("#");
        sb.append(deviceInfo.getModel()).append("#");
        sb.append(deviceInfo.getBrand()).append("#");
        sb.append(deviceInfo.getPushToken()).append("#");
        sb.append(deviceInfo.getAppVersion()).append("#");
        sb.append(deviceInfo.getOsName()).append("#");
        sb.append(deviceInfo.getResolution()).append("#");
        sb.append(deviceInfo.getNetwork()).append("#");
        sb.append(deviceInfo.getLanguage()).append("#");
        sb.append(deviceInfo.getPlatform()).append("#");
        return sb.toString();
    }

    @Override
    public void registerDevice(DeviceInfo deviceInfo, HttpHelper.ResponseCallback callback) {

        String channel = deviceInfo.getChannel();
        String params = buildParams(deviceInfo);
        if (Logger.enabled) {
            Logger.i("push", "channel：" + channel + "\ndata：" + params);
        }


        // Only the encoded form is sent. The plain string is logged just above, and only when
        // logging is enabled.
        String encryptData = StringCodec.encode(params);

        PushHttpRequest request = new PushHttpRequest("https://push.example/api/v1/device/register.json");
        request.addParam("channel", channel);
        request.addParam("data", encryptData);

        HttpHelper.sendPost(request, callback);
    }


    @Override
    public void fetchTags(String serverMark, HttpHelper.ResponseCallback callback) {
        PushHttpRequest request = new PushHttpRequest("https://push.example/api/v1/tags.json");
        request.addParam("token", serverMark);

        HttpHelper.sendGet(request, callback);
    }
}
