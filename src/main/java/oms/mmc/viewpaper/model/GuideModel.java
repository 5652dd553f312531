/*
 * Holds the data for one promoted app shown on an extra guide page. newIntance parses it from JSON
 * text, taking either the first element of an array or a bare object, and copies eight keys into
 * the fields. The logo Drawable is not read from JSON and is attached later through
 * setDrawableLogo.
 */
package oms.mmc.viewpaper.model;

import android.graphics.drawable.Drawable;

import java.io.Serializable;

import oms.mmc.util.LogUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * JSON Model
 *
 */

public class GuideModel implements Serializable {

    private static final long serialVersionUID = 1L;
    /**
     * 图片地址
     */
    private String imgUrl;
    /**
     * 应用名字
     */
    private String appName;
    /**
     * 应用标题
     */
    private String appTitle;
    /**
     * 应用地址
     */
    private String appurl;
    /**
     * 应用版本号
     */
    private String appVersion;
    /**
     * 应用包名
     */
    private String pakName;
    /**
     * 是否启用
     */
    private int isEnable;
    /**
     * 展示类型（showtype）
     */
    private int level;
    /**
     * 图片资源
     */
    private Drawable drawableLogo;


    /**
     * 根据数据类型(1为JSONArray,2为JSONObject)确定解析方式
     */
    public static GuideModel newIntance(String json, int type) {
        // Stays null unless a JSON object was found, so callers get null for an unknown type, an
        // empty array, a non-object first element or text that fails to parse.
        GuideModel guideModel = null;
        try {
            LogUtil.log("json" + json);
            JSONObject jObj = null;
            if (type == 1) {
                JSONArray jsonArray = new JSONArray(json);
                // Only the first array element is read; for example
                // [{"appname":"A"},{"appname":"B"}] yields a model named A.
                jObj = jsonArray.optJSONObject(0);
            } else if (type == 2) {
                jObj = new JSONObject(json);
            }

            if (jObj == null) {
                return guideModel;
            }
            LogUtil.log("jason :" + jObj.toString());
            guideModel = new GuideModel();
            // optString returns an empty string for a missing key, so absent text fields become ""
            // rather than null.
            guideModel.setAppName(jObj.optString("appname"));
            guideModel.setAppTitle(jObj.optString("apptitle"));
            guideModel.setAppurl(jObj.optString("appurl"));
            guideModel.setAppVersion(jObj.optString("appversion"));
            guideModel.setImgUrl(jObj.optString("imgurl"));
            // optInt converts numeric strings, so "isenable":"1" gives 1, and a missing or
            // non-numeric value gives 0; the JSON key showtype is stored as level.
            guideModel.setIsEnable(jObj.optInt("isenable"));
            guideModel.setLevel(jObj.optInt("showtype"));
            guideModel.setPakName(jObj.optString("pakname"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return guideModel;
    }

    public String getAppName() {
        return appName;
    }

    public String getAppTitle() {
        return appTitle;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public String getAppurl() {
        return appurl;
    }

    public Drawable getDrawableLogo() {
        return drawableLogo;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public int getIsEnable() {
        return isEnable;
    }

    public int getLevel() {
        return level;
    }

    public String getPakName() {
        return pakName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setAppTitle(String appTitle) {
        this.appTitle = appTitle;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public void setAppurl(String appurl) {
        this.appurl = appurl;
    }

    public void setDrawableLogo(Drawable drawableLogo) {
        this.drawableLogo = drawableLogo;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setIsEnable(int isEnable) {
        this.isEnable = isEnable;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void setPakName(String pakName) {
        this.pakName = pakName;
    }

}
