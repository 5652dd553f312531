package oms.mmc.web;

/**
 * 网页 JS 可调用的应用接口（JsBridge 实现，MMCJsCallJava 暴露给网页）。
 */
public interface JsApi {

    void MMCCloseWindow();

    void MMCCloseWindow(String jsonData);

    void MMCComment();

    void MMCDailySign(String jsonData);

    void MMCGoto(String json);

    void MMCGoto(String json, String callback);

    void MMCLocalNotification(String jsonData);

    void MMCLocalNotification(String jsonData, String callback);

    void MMCLogin();

    void MMCLogin(String json);

    void MMCOnlinePay(String json);

    void MMCOnlinePay(String json, String callback);

    void MMCOpenWindow(String jsonData);

    void MMCOpenWindow(String jsonData, String callback);

    void MMCRegist();

    void MMCRegist(String json);

    void MMCShare(String json);

    void MMCShare(String json, String callback);

    String getAppInfo();

    String getDeviceInfo();

    String getUserInfo();

    String getUserInfoOnLine();
}
