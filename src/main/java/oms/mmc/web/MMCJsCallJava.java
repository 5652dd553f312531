package oms.mmc.web;

import android.webkit.JavascriptInterface;

/**
 * 以 @JavascriptInterface 把 JsApi 的方法暴露给网页（WebViewHelper.addJsInterface）。
 */
public class MMCJsCallJava {

    private final JsApi api;

    public MMCJsCallJava(JsApi api) {
        this.api = api;
    }

    @JavascriptInterface
    public void MMCCloseWindow() {
        api.MMCCloseWindow();
    }

    @JavascriptInterface
    public void MMCCloseWindow(String jsonData) {
        api.MMCCloseWindow(jsonData);
    }

    @JavascriptInterface
    public void MMCComment() {
        api.MMCComment();
    }

    @JavascriptInterface
    public void MMCDailySign(String jsonData) {
        api.MMCDailySign(jsonData);
    }

    @JavascriptInterface
    public void MMCGoto(String json) {
        api.MMCGoto(json);
    }

    @JavascriptInterface
    public void MMCGoto(String json, String callback) {
        api.MMCGoto(json, callback);
    }

    @JavascriptInterface
    public void MMCLocalNotification(String jsonData) {
        api.MMCLocalNotification(jsonData);
    }

    @JavascriptInterface
    public void MMCLocalNotification(String jsonData, String callback) {
        api.MMCLocalNotification(jsonData, callback);
    }

    @JavascriptInterface
    public void MMCLogin() {
        api.MMCLogin();
    }

    @JavascriptInterface
    public void MMCLogin(String json) {
        api.MMCLogin(json);
    }

    @JavascriptInterface
    public void MMCOnlinePay(String json) {
        api.MMCOnlinePay(json);
    }

    @JavascriptInterface
    public void MMCOnlinePay(String json, String callback) {
        api.MMCOnlinePay(json, callback);
    }

    @JavascriptInterface
    public void MMCOpenWindow(String jsonData) {
        api.MMCOpenWindow(jsonData);
    }

    @JavascriptInterface
    public void MMCOpenWindow(String jsonData, String callback) {
        api.MMCOpenWindow(jsonData, callback);
    }

    @JavascriptInterface
    public void MMCRegist() {
        api.MMCRegist();
    }

    @JavascriptInterface
    public void MMCRegist(String json) {
        api.MMCRegist(json);
    }

    @JavascriptInterface
    public void MMCShare(String json) {
        api.MMCShare(json);
    }

    @JavascriptInterface
    public void MMCShare(String json, String callback) {
        api.MMCShare(json, callback);
    }

    @JavascriptInterface
    public String getAppInfo() {
        return api.getAppInfo();
    }

    @JavascriptInterface
    public String getDeviceInfo() {
        return api.getDeviceInfo();
    }

    @JavascriptInterface
    public String getUserInfo() {
        return api.getUserInfo();
    }

    @JavascriptInterface
    public String getUserInfoOnLine() {
        return api.getUserInfoOnLine();
    }
}
