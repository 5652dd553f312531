/*
 * Plain holder for one entry from the app list server. AppListParser fills it through setters
 * named after the XML tags, and the list and download code reads it through the getters. Several
 * stored fields differ from their setter names: pluginId is stored as id, pluginName as title,
 * versionName as version, packageUrl as url, and introduction as description. introduceLink and
 * iconUrl have setters but no getters in this class.
 */
package oms.mmc.fortunetelling.cn.treasury.baoku;

/**
 * 宝库中的一个应用（应用列表服务器的一项）
 */
public class AppInfo {
    private String id;
    private String title;
    private String introduceLink;
    private String iconUrl;
    /**
     * Stays 0 when the entry gives no version code.
     */
    private long versionCode;
    private String version;
    private String packageName;
    private String url;
    private String description;

    public String getId() {
        return id;
    }

    public void setPluginId(String pluginId) {
        this.id = pluginId;
    }

    public String getTitle() {
        return title;
    }

    public void setPluginName(String pluginName) {
        this.title = pluginName;
    }

    public void setIntroduceLink(String introduceLink) {
        this.introduceLink = introduceLink;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public long getVersionCode() {
        return versionCode;
    }

    public void setVersionCode(Long versionCode) {
        // Null becomes 0; unboxing a null Long would otherwise throw a NullPointerException.
        this.versionCode = versionCode == null ? 0 : versionCode;
    }

    public String getVersion() {
        return version;
    }

    public void setVersionName(String versionName) {
        this.version = versionName;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getUrl() {
        return url;
    }

    public void setPackageUrl(String packageUrl) {
        this.url = packageUrl;
    }

    public String getDescription() {
        return description;
    }

    public void setIntroduction(String introduction) {
        this.description = introduction;
    }
}
