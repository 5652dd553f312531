/*
 * Answers calls from a web page's JavaScript by implementing JsApi on top of an Activity and the
 * page's WebIntentParams. Each shorter overload forwards to a longer one, passing null for the
 * missing argument; in this class only online payment and the four info getters have bodies.
 * Payment parses the page's JSON, merges it with product and pay settings from intentParams, and
 * passes a PayIntentParams to PayIntentParams.startPay. The getters build JSON strings from the
 * package, the device locale and intentParams, and return an empty string when a put fails before
 * serialization.
 */
package oms.mmc.web;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;
import android.widget.Toast;

import com.velviria.core.utdid.UtdidHelper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import oms.mmc.pay.PayIntentParams;
import oms.mmc.pay.util.AppHelper;
import oms.mmc.util.LogUtil;
import oms.mmc.util.PackageUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * <p>
 * 说明
 * <ul>
 * <li>该类是前端WebView交互的公共类</li>
 * <li>已完成：支付</li>
 * </ul>
 * </p>
 * <p>
 * 包名 oms.mmc.web
 * </p>
 * 
 */
public class JsBridge implements JsApi
{
    protected Activity activity;
    protected WebIntentParams intentParams;

    /**
     * Class handed to PayIntentParams.startPay with every payment request built here.
     */
    protected Class<?> targetClass;
    protected WebView webView;

    /**
     * Keeps the given references as they are; intentParams must be non-null before payment,
     * getAppInfo or the user getters run, since they read it without a null check.
     */
    public JsBridge(Activity activity, Class<?> targetClass, WebView webView, WebIntentParams intentParams) {
        this.activity = activity;
        this.targetClass = targetClass;
        this.webView = webView;
        this.intentParams = intentParams;
    }

    @Override
    public void MMCCloseWindow() {
        // The no-argument JavaScript entry reaches the same handler as the JSON variant, with null
        // as its payload.
        MMCCloseWindow(null);
    }

    @Override
    public void MMCCloseWindow(String jsonData) {
    }

    @Override
    public void MMCComment() {
    }

    @Override
    public void MMCDailySign(String jsonData) {
    }

    @Override
    public void MMCGoto(String json) {
        MMCGoto(json, null);
    }

    @Override
    public void MMCGoto(String json, String callback) {
    }

    @Override
    public void MMCLocalNotification(String jsonData) {
        MMCLocalNotification(jsonData, null);
    }

    @Override
    public void MMCLocalNotification(String jsonData, String callback) {
    }

    @Override
    public void MMCLogin() {
        MMCLogin(null);
    }

    @Override
    public void MMCLogin(String json) {
    }

    @Override
    public void MMCOnlinePay(String json) {
        MMCOnlinePay(json, null);
    }

    /**
     * Expects JSON text holding order_id and pay_point, e.g. {"order_id":"A1","pay_point":"p1"};
     * every other request field comes from intentParams, not from the page.
     */
    @Override
    public void MMCOnlinePay(String json, String callback) {

        // Only when LogUtil.DEBUG is set is the raw payload logged and shown as a toast.
        if (LogUtil.DEBUG) {
            LogUtil.log("前端调用支付传递的数据", json);
            Toast.makeText(activity, "请求支付数据：" + json, Toast.LENGTH_SHORT).show();
        }
        
        try {

            JSONObject jsonObj = new JSONObject(json);

            PayIntentParams intent = new PayIntentParams();

            intent.productId = intentParams.getProductId();
            intent.paySource = "web_payment";

            intent.productName = intentParams.getProductName();
            // getString throws JSONException when a key is absent, so a payload missing either
            // field aborts the payment and lands in the catch below.
            intent.orderId = jsonObj.getString("order_id");
            intent.payPoint = jsonObj.getString("pay_point");

            // Base pay is on in both modes; special mode adds only special pay, while the other
            // mode adds normal and normal-extra pay and turns special off.
            if (intentParams.isSpecialPayMode()) {
                intent.enableBasePay = true;
                intent.enableSpecialPay = true;

                intent.enableNormalPay = false;
                intent.enableNormalExtraPay = false;
            } else {
                intent.enableBasePay = true;
                intent.enableNormalPay = true;
                intent.enableNormalExtraPay = true;

                intent.enableSpecialPay = false;
            }

            intent.payData = intentParams.payData;
            intent.payExtra = intentParams.getPayExtra();
            intent.payDescription = intentParams.getPayDescription();

            intent.payTag = intentParams.getPayTag();

            PayIntentParams.startPay(activity, intent, targetClass);

        } catch (Exception e) {
            e.printStackTrace();
            if (LogUtil.DEBUG) {
                Toast.makeText(activity, "请传递带有order_id和pay_point的正确的Json", Toast.LENGTH_SHORT)
                        .show();
            }
        }
    }

    @Override
    public void MMCOpenWindow(String jsonData) {
        MMCOpenWindow(jsonData, null);
    }

    @Override
    public void MMCOpenWindow(String jsonData, String callback) {
    }

    @Override
    public void MMCRegist() {
        MMCRegist(null);
    }

    @Override
    public void MMCRegist(String json) {
    }

    @Override
    public void MMCShare(String json) {
        MMCShare(json, null);
    }

    @Override
    public void MMCShare(String json, String callback) {
    }

    @Override
    public String getAppInfo() {
        JSONObject jsonObj = new JSONObject();
        String appinfo = "";
        try {
            // pluginid is the host package name; appname is added only when non-empty, and
            // appversion is the package's version name.
            jsonObj.put("pluginid", activity.getPackageName());
            if (!TextUtils.isEmpty(intentParams.getAppName())) {
                jsonObj.put("appname", intentParams.getAppName());
            }
            jsonObj.put("appversion", PackageUtil.getVersionName(activity));
            // 输出json
            appinfo = jsonObj.toString();
        } catch(JSONException e) {
        }
        // An empty string, not "{}", is returned when a put fails, because the assignment inside
        // the try is skipped.
        return appinfo;
    }

    @Override
    public String getDeviceInfo() {
        JSONObject jsonObj = new JSONObject();
        String deviceinfo = "";
        try {
            jsonObj.put("pluginid", activity.getPackageName());
            jsonObj.put("udid", AppHelper.getDeviceInfo(activity));
            jsonObj.put("deviceid", UtdidHelper.getUtdid(activity));
            jsonObj.put("module", android.os.Build.MODEL);
            Configuration config = activity.getResources().getConfiguration();
            // Language and area come from the activity's resource configuration locale rather than
            // the JVM default locale.
            Locale locale = config.locale;
            jsonObj.put("language", locale.getLanguage());// en
            jsonObj.put("area", locale.getCountry());// ZH
            jsonObj.put("systemversion", android.os.Build.VERSION.RELEASE);
            jsonObj.put("platform", 2);
            // 输出json
            deviceinfo = jsonObj.toString();
        } catch(JSONException e) {
        }
        return deviceinfo;
    }

    @Override
    public String getUserInfo() {
        // No username means no user: the result is an empty string even when id, email or other
        // fields are set.
        if (TextUtils.isEmpty(intentParams.getUserName())) {
            return "";
        }
        JSONObject jsonObj = new JSONObject();
        String userinfo = "";
        try {
            if (!TextUtils.isEmpty(intentParams.getUserId())) {
                jsonObj.put("userid", intentParams.getUserId());
            }
            if (!TextUtils.isEmpty(intentParams.getUserName())) {
                jsonObj.put("username", intentParams.getUserName());
            }
            if (!TextUtils.isEmpty(intentParams.getNickName())) {
                jsonObj.put("nickname", intentParams.getNickName());
            }
            if (0 != intentParams.getBirthday()) {
                // Birthday is held in milliseconds and sent in seconds, e.g. 631152000000 becomes
                // 631152000; zero omits the key.
                jsonObj.put("birthday", intentParams.getBirthday() / 1000l);
            }
            if (!TextUtils.isEmpty(intentParams.getCountry())) {
                jsonObj.put("country", intentParams.getCountry());
            }
            if (!TextUtils.isEmpty(intentParams.getEmail())) {
                jsonObj.put("email", intentParams.getEmail());
            }
            if (!TextUtils.isEmpty(intentParams.getAvatar())) {
                jsonObj.put("avatar", intentParams.getAvatar());
            }
            // marriagestatus, sex and workstatus are always written, while score appears only when
            // positive and the string fields only when non-empty.
            jsonObj.put("marriagestatus", intentParams.getMarriageStatus());
            if (!TextUtils.isEmpty(intentParams.getMobilePhone())) {
                jsonObj.put("mobilephone", intentParams.getMobilePhone());
            }
            if (intentParams.getScore() > 0) {
                jsonObj.put("score", intentParams.getScore());
            }
            jsonObj.put("sex", intentParams.getSex());
            jsonObj.put("workstatus", intentParams.getWorkStatus());
            // 输出json
            userinfo = jsonObj.toString();
        } catch(JSONException e) {
        }
        return userinfo;
    }

    @Override
    public String getUserInfoOnLine() {
        // Same empty-username rule as getUserInfo, but with fewer fields, the key gender instead
        // of sex, and a formatted birthday.
        if (TextUtils.isEmpty(intentParams.getUserName())) {
            return "";
        }
        JSONObject jsonObj = new JSONObject();
        String userinfo = "";
        try {
            if (!TextUtils.isEmpty(intentParams.getUserName())) {
                jsonObj.put("username", intentParams.getUserName());
            }
            if (0 != intentParams.getBirthday()) {
                // Formats the millisecond birthday in the default time zone as year, month, day
                // and hour, e.g. 08:30 local time on 1 May 1990 gives "1990050108".
                jsonObj.put("birthday", new SimpleDateFormat("yyyyMMddHH", Locale.getDefault())
                        .format(new Date(intentParams.getBirthday())));
            }
            jsonObj.put("gender", intentParams.getSex());
            if (!TextUtils.isEmpty(intentParams.getEmail())) {
                jsonObj.put("email", intentParams.getEmail());
            }
        } catch(Exception e) {
        }
        // Serialized after the catch, so if a put fails the fields added so far are still
        // returned, unlike the other getters.
        userinfo = jsonObj.toString();
        return userinfo;
    }

}
