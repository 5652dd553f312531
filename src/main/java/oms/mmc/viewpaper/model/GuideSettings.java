/*
 * Process-wide configuration for the guide screen, reached through getInstance. The host sets page
 * images, indicator drawables, an optional background and the ad switch, and the guide activity
 * reads them when it is created. The constructor preloads guideJson with a built-in value that
 * setGuideJson can replace. The static isActionShown and setActionShown pair keeps one-time flags
 * in the default SharedPreferences.
 */
package oms.mmc.viewpaper.model;

import android.content.Context;
import android.preference.PreferenceManager;

import java.io.IOException;

/**
 * 引导页配置类
 *
 */
public class GuideSettings {

    /**
     * Prefixed to every action key so these flags share one namespace in the default preferences;
     * key "guide" is stored as action_first_keyguide.
     */
    static String actionKeyPrefix = "action_first_key";

    /**
     * 引导页图片id数组
     */
    private int[] images;
    /**
     * pointGroup 点的图片id数组
     */
    private int[] pointDrawables;
    /**
     * 背景图片资源
     */
    private int backgroundRes;

    /**
     * 是否启用广告?配置开关
     */
    private boolean adEnabled;
    /**
     * 需要新增参数，可以放在这里
     */
    private String extraData;
    /**
     * 广告的JSON数据
     */
    public String guideJson;

    public GuideSettings() {
        try {
            // If decoding throws IOException, guideJson stays null and the activity's isEmpty
            // check skips the ad page.
            this.guideJson = new String(oms.mmc.codec.Decoder.decode("W3sicG9zdHRpbWUiOiIxNDA3OTk5MTg4IiwiYXBwa2V5IjoiTVRnd09XTXhNRE16WVRNNFlqQXkiLCJhcHB2ZXJzaW9uIjoiMy44LjMiLCJhcHB1cmwiOiJodHRwOlwvXC9vcGVuYm94Lm1vYmlsZW0uMzYwLmNuXC9pbmRleFwvZFwvc2lkXC8yMjU2MDQiLCJpc2VuYWJsZSI6IjEiLCJzaG93dHlwZSI6IjEiLCJhcHBkb3dubG9hZHR5cGUiOiIxIiwiaWQiOiI2IiwiYXBwdGl0bGUiOiLmi6nml6XnpZ7lmags5Ye66Zeo5aW95biu5omL77yBIiwiYmdkb3dubG9hZHR5cGUiOiIxIiwiYXBwbmFtZSI6IumhuuWOhiIsImFwcHR5cGUiOiIwIiwicGFrbmFtZSI6Im9tcy5tbWMuYXBwLmFsbWFuYWNfaW5sYW5kIiwiaW1ndXJsIjoiaHR0cDpcL1wvczEwMy5nZ3dhbi5jb21cL0ltYWdlc1wvZGFvbGlhbmc0LnBuZyJ9XQ=="));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static boolean isActionShown(Context context, String actionKey) {
        return PreferenceManager.getDefaultSharedPreferences(context)
                .getBoolean(actionKeyPrefix + actionKey, false);
    }

    public static void setActionShown(Context context, String actionKey) {
        // commit writes synchronously, so an isActionShown call that follows already sees true.
        PreferenceManager.getDefaultSharedPreferences(context).edit()
                .putBoolean(actionKeyPrefix + actionKey, true).commit();
    }

    static GuideSettings instance;

    /**
     * Lazily creates one shared instance on the first call, and later calls return that same
     * object. Values set on it before the guide activity opens are the ones that activity reads.
     */
    public static GuideSettings getInstance() {
        if (instance == null) {
            instance = new GuideSettings();
        }
        return instance;
    }

    public void setBackgroundRes(int res) {
        this.backgroundRes = res;
    }

    public void setExtraData(String data) {
        this.extraData = data;
    }

    public void setAdEnabled(boolean adEnabled) {
        this.adEnabled = adEnabled;
    }

    public void setImages(int[] images) {
        this.images = images;
    }

    public int getBackgroundRes() {
        return backgroundRes;
    }

    public void setGuideJson(String json) {
        this.guideJson = json;
    }

    public void setPointDrawables(int[] pointDrawables) {
        this.pointDrawables = pointDrawables;
    }

    public int[] getImages() {
        // Fails fast with a message asking for the image array, because the activity builds one
        // page per image.
        if (images == null) {
            throw new NullPointerException("请设置引导图的图片数组！");
        }
        return images;
    }

    public int[] getPointDrawables() {
        return pointDrawables;
    }

    public boolean isAdEnabled() {
        return adEnabled;
    }

    public String getGuideJson() {
        return this.guideJson;
    }
}
