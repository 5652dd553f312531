/*
 * Plain holder for device and app fields; toJson maps each field to a snake_case key, for example
 * packageName to package_name.
 */
package oms.mmc.model;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 上传到统计服务器的设备信息(DeviceInfoUploader)
 */
public class DeviceInfo {

    public String packageName;
    public String deviceInfo;
    public String utdid;
    public String appKey;
    public String pushToken;
    public String versionName;
    public String model;
    public String language;
    public String country;
    public String systemVersion;
    public int platform;
    public String channel;
    public String timeZone;
    public String networkType;

    /**
     * 转为 JSON，空的字段不写；model 为 null 时返回 null
     */
    public static JSONObject toJson(DeviceInfo model) {
        if (model == null) {
            return null;
        }
        JSONObject json = new JSONObject();
        try {
            // putOpt skips a null value, so an unset string field is absent from the JSON rather
            // than written as null.
            json.putOpt("package_name", model.packageName);
            json.putOpt("device_info", model.deviceInfo);
            json.putOpt("utdid", model.utdid);
            json.putOpt("app_key", model.appKey);
            json.putOpt("push_token", model.pushToken);
            json.putOpt("version_name", model.versionName);
            json.putOpt("model", model.model);
            json.putOpt("language", model.language);
            json.putOpt("country", model.country);
            json.putOpt("system_version", model.systemVersion);
            // platform is a primitive int, so it is always written, as 0 when never set.
            json.put("platform", model.platform);
            json.putOpt("channel", model.channel);
            json.putOpt("time_zone", model.timeZone);
            json.putOpt("network_type", model.networkType);
        } catch (JSONException e) {
            // On a JSON error the caller gets null, the same result as for a null model.
            return null;
        }
        return json;
    }
}
