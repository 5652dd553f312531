/*
 * Wraps Umeng MobclickAgent online parameters and parses the parameter named by configKey, a JSON
 * object, into a ConfigInfo. updateOnlineConfig requests fresh parameters, optionally registering
 * a listener first, and getConfigParam reads a single value by key.
 */
package oms.mmc.util;

import android.content.Context;
import android.text.TextUtils;

import com.umeng.analytics.MobclickAgent;
import com.umeng.analytics.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

/**
 * 统计在线参数  
 */
public class OnlineConfig {  
    
    public static String configKey = "mmc_lingjishop"; //在线参数的key
    
    public static ConfigInfo fetchConfigInfo(Context ctx){
        String info = getConfigParam(ctx, configKey);
        if(!TextUtils.isEmpty(info)){
            JSONObject json = JsonUtil.parseJsonOrEmpty(info);
            int status = json.optInt("status");
            // Returns null unless the parameter is non-empty and its status is 1. Missing title,
            // url or isOpen become "" or false through the opt calls.
            if(status == 1){
                ConfigInfo ci = new ConfigInfo();
                ci.title = json.optString("title");
                ci.url = json.optString("url");
                ci.isOpen = json.optBoolean("isOpen");
                // For any locale code other than 0, the title is passed through
                // StringCodec.convert.
                if (AppUtil.getLocaleCode(ctx) != 0) {
                    ci.title = StringCodec.convert(ci.title);
                }
                return ci;
            }
        }
        return null;
    }
    /**
     * 获取友盟的在线参数
     *
     * @param context
     * @param key     在线参数的key
     * @return 返回key所对应的value
     */
    public static String getConfigParam(Context context, String key) {
        return MobclickAgent.getConfigParams(context, key);
    }
    
    /**
     * 更新友盟在线参数
     * @param context
     */
    public static void updateOnlineConfig(Context context){
        updateOnlineConfig(context, null);
    }
    
    public static void updateOnlineConfig(Context context, UmengOnlineConfigureListener listener) {
        // A null listener skips registration and only requests the update.
        if (null != listener)
            MobclickAgent.setOnlineConfigureListener(listener);
        MobclickAgent.updateOnlineConfig(context);
    }
    
    public static class ConfigInfo{
        /** 启用 */
        public boolean isOpen;
        
        /** 标题 */
        public String title;
        
        /** url */
        public String url;
            
    }
}
