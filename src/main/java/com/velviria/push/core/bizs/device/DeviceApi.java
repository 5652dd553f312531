package com.velviria.push.core.bizs.device;

import com.velviria.push.core.model.DeviceInfo;
import com.velviria.push.core.util.http.HttpHelper;

/**
 * Network calls for registering a device and looking up its tags. Results arrive only through the
 * given callback.
 */
public interface DeviceApi {

    /**
     * 注册设备
     *
     * @param deviceInfo 设备信息
     * @param callback   回调结果
     */
    void registerDevice(DeviceInfo deviceInfo, HttpHelper.ResponseCallback callback);

    /**
     * 获取标签
     *
     * @param serverMark 服务器标记
     * @param callback   回调结果
     */
    void fetchTags(String serverMark, HttpHelper.ResponseCallback callback);
}
