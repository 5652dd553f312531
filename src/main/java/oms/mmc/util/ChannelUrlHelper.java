/*
 * Drives channel tabs from the online parameter "tab_name", a JSON object whose "tabName" array
 * holds one object per tab index. Each lookup first asks OnlineConfig to refresh and then reads
 * the parameter. getTabObject feeds both the tab text and the URL opened in WebBrowserActivity.
 * When the config is absent or lacks a URL, openTabUrl falls back to the hard-coded channelUrls
 * table: list 0 normally, list 1 in the application's test mode, indexed by tab position. Boolean
 * switches are read from the same online parameters.
 */
package oms.mmc.util;

import android.app.Activity;
import android.content.Context;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oms.mmc.app.WebBrowserActivity;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.BaseTaisuiApplication;
import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChannelUrlHelper {
    /**
     * 获取标签名称
     * @param resId
     * @param pActivity
     * @return
     */
    public static String getTabName(int resId, Activity pActivity) {
        String language = null;
        JSONObject tabName = getTabObject(pActivity, resId);
        if (tabName != null) {

            // The language_environment resource "1" selects "name", and any other value selects
            // "name2". A missing key leaves the result null, so setTabText then keeps the
            // TextView's current text.
            if ("1".equals(pActivity.getResources().getString(R.string.language_environment))) {
                try {
                    language = tabName.getString("name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            } else {
                try {
                    language = tabName.getString("name2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        return language;
    }

    /**
     * 获取标签Json对象
     * @param resId
     * @param pActivity
     * @return
     */
    public static JSONObject getTabObject(Activity pActivity, int resId) {
        JSONObject name = null;

        OnlineConfig.updateOnlineConfig(pActivity);
        String str = OnlineConfig.getConfigParam(pActivity, "tab_name");
        if (str != null) {
            try {
                JSONObject jsonobj = new JSONObject(str);
                JSONArray tabName = jsonobj.getJSONArray("tabName");
                // resId is used as an index into the tabName array, not as an Android resource id.
                // An index past the end throws, is caught, and the method returns null.
                name = tabName.getJSONObject(resId);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return name;
    }

    /**
     * 打开Tab地址
     * @param resId
     * @param pActivity
     */
    public static void openTabUrl(Activity pActivity, int resId, int tabPosition) {
        BaseTaisuiApplication application = (BaseTaisuiApplication) pActivity.getApplication();
        // Test mode skips the online config entirely and uses list 1 of channelUrls at
        // tabPosition. Since each list holds two URLs, tabPosition must be 0 or 1.
        if (application.isTestMode()) {
            WebBrowserActivity.openUrl(pActivity, channelUrls.get(1).get(tabPosition));
            return;
        }
        String url = null;
        JSONObject tabName = getTabObject(pActivity, resId);
        if (tabName == null) {
            WebBrowserActivity.openUrl(pActivity, channelUrls.get(0).get(tabPosition));
        } else {
            try {
                // A missing "url" key makes getString throw JSONException, which the catch below
                // handles by opening list 0 at tabPosition.
                url = tabName.getString("url");
                if (url == null) {
                    WebBrowserActivity.openUrl(pActivity, channelUrls.get(0).get(tabPosition));
                } else {
                    WebBrowserActivity.openUrl(pActivity, url);
                }
            } catch (JSONException e) {
                e.printStackTrace();
                WebBrowserActivity.openUrl(pActivity, channelUrls.get(0).get(tabPosition));
            }
        }

    }

    /**
     * 进行渠道对应的字符串设置
     * @param tv
     */
    public static void setTabText(TextView tv, int resId, Activity pActivity) {

        String str = getTabName(resId, pActivity);

        if (str != null) {
            tv.setText(str);
        }
    }

    /**
     * 渠道对应的Url
     */
    public static Map<Integer, List<String>> channelUrls;
    
    static
    {
        List<String> channels = new ArrayList<String>();
        channels.add("http://m.vendor.example/?channel=android_baitaisui");
        channels.add("http://zxcs.vendor.example/homepage?channel=cn_liuliangyingyong");
        
        List<String> googleChannels = new ArrayList<String>();
        
        googleChannels.add("http://shop.vendor.example/special/2016shengxiaozhuanti.html?channel=Android_gm_liuliangyingyong");
        googleChannels.add("http://zxcs.vendor.example/homepage?channel=gm_liuliangyingyong");
        channelUrls = new HashMap<Integer, List<String>>();
        channelUrls.put(0, channels);
        channelUrls.put(1, googleChannels);
    }
    
    /**
     * 判断在线参数开关是否打开
     * @param pActivity
     * @param configName
     * @return
     */
    public static boolean isFlagEnabled(Activity pActivity, String configName){
    	// Only the exact string "true" turns the switch on; null, empty or any other value gives
    	// false.
    	boolean isOpen = false;
    	OnlineConfig.updateOnlineConfig(pActivity);
    	String buyLamp = OnlineConfig.getConfigParam(pActivity, configName);
    	if("true".equals(buyLamp)){
    		isOpen = true;
    	}
    	return isOpen;
    }
    
    /**
     * 灵机购买是否显示。
     */
    public static boolean isBuyLampEnabled(Context ctx){
    	boolean isOpen = false;
    	// An Activity is swapped for its application context before reaching OnlineConfig. As
    	// above, only "true" enables the button.
    	if (ctx instanceof Activity) {
    		ctx = ctx.getApplicationContext();
		}
    	OnlineConfig.updateOnlineConfig(ctx);
    	String buyLamp = OnlineConfig.getConfigParam(ctx, "is_open_buy_lamp_button");
    	if(buyLamp != null && !buyLamp.isEmpty()){
    		isOpen = buyLamp.equals("true");
    	}
    	return isOpen;
    }
}
