/*
 * Mutable bean describing one device for registration with the push server. It stores values
 * without checking them. String fields start null and platform starts at 0 until set.
 */
package com.velviria.push.core.model;

/**
 * 向推送服务器注册的设备信息
 */
public class DeviceInfo {

    /**
     * DeviceUtil has matching getters for channel, device id and app version; SystemInfo has
     * matching getters for model, brand, OS name, resolution, network and language.
     */
    private String channel;
    private String deviceId;
    private String model;
    private String brand;
    private String pushToken;
    private String appVersion;
    private String osName;
    private String resolution;
    private String network;
    private String language;
    /**
     * A plain int with no range check, so any value is accepted and an unset platform reads 0.
     */
    private int platform;

    public String getChannel() {
        return channel;
    }

    public void setChannel(String channel) {
        this.channel = channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getBrand() {
        return brand;
    }

    public void setBrand(String brand) {
        this.brand = brand;
    }

    public String getPushToken() {
        return pushToken;
    }

    public void setPushToken(String pushToken) {
        this.pushToken = pushToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsName() {
        return osName;
    }

    public void setOsName(String osName) {
        this.osName = osName;
    }

    public String getResolution() {
        return resolution;
    }

    public void setResolution(String resolution) {
        this.resolution = resolution;
    }

    public String getNetwork() {
        return network;
    }

    public void setNetwork(String network) {
        this.network = network;
    }

    public String getLanguage() {
        return language;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /** 平台：2 为 Android */
    public int getPlatform() {
        return platform;
    }

    public void setPlatform(int platform) {
        this.platform = platform;
    }
}
