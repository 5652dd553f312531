/*
 * Central holder for app-wide constants: the app code, web page addresses (most ending in a
 * channel query parameter), preference names, day keys and drawable id arrays for the censer
 * images. Nearly all fields are public static and non-final, so any code can read them directly
 * and can also reassign them at runtime.
 */
package oms.mmc.config;

import oms.mmc.fortunetelling.hexagramssign.baitaisui.lib.R;
import oms.mmc.util.LogUtil;

/**
 * App配置信息,分享地址,开关等等
 */
public class AppConfig {
    // 应用编号
    public static String appCode = "5002";
    public static String wxOpenAction = "open_weixin";

    // 首页模块
    public static String homeUrl = "http://zxcs.fortune.example/?channel=android_baitaisui";

    // 分享地址
    public static String shareUrl = "";

    /**
     * The slashes here are written as backslash-slash pairs, so the string value itself contains
     * those escape sequences, unlike the other URLs.
     */
    public static String shopUrl = "http:\\/\\/m.fortune.example\\/Shop\\/index?channel=android_baitaisui";

    public static String emptyUrl = "";

    public static String mobileUrl = "http://m.fortune.example/?channel=android_baitaisui";

    public static String blankUrl1 = "";

    public static String blankUrl2 = "";

    public static String specialUrl = "http://shop.fortune.example/special/zhuanti/2367.html?channel=android_baitaisui";

    public static String productUrl = "http://shop.fortune.example/shop/product/200.html?channel=android_baitaisui";

    public static String blankUrl3 = "";

    public static String jianpiUrl = "http://zxcs.fortune.example/Jianpi?channel=android_baitaisui";

    public static String blankUrl4 = "";

    public static String hehunUrl = "http://zxcs.fortune.example/Hehun?channel=android_baitaisui";

    public static String luckyDayUrl = "http://zxcs.fortune.example/zw/luckyday?channel=android_baitaisui";

    public static String ziweiUrl = "http://zxcs.fortune.example/ziwei2014yunshi/index?channel=android_baitaisui";

    public static String taohuaUrl = "http://zxcs.fortune.example/Taohua?channel=android_baitaisui";

    public static String hlsgUrl = "http://zxcs.fortune.example/Hlsg?channel=android_baitaisui";

    public static String sxycUrl = "http://zxcs.fortune.example/Sxyc?channel=android_baitaisui";

    public static String firstDay = "first_day";

    public static String secondDay = "second_day";

    public static String thirdDay = "third_day";

    public static String fourthDay = "fourth_day";

    public static String fifthDay = "fifth_day";

    public static String sixthDay = "sixth_day";

    public static String seventhDay = "seventh_day";

    public static String eighthDay = "eight_day";

    public static String blankText = "";


    public static String newYearUrl = "http://act.fortune.example/newyear?channel=baitaisui_android";


    public static String prefsName = "settings";
    public static String gongdeSuffix = "_last_add_gongde";
    /**
     * Seven ids; the drawables come from the lib module's R class.
     */
    public static final int[] emptyIds = new int[] {
            R.drawable.taisui_xianglu_empty, R.drawable.taisui_xiang_1, R.drawable.taisui_xiang_2,
            R.drawable.taisui_xiang_3, R.drawable.taisui_xiang_4, R.drawable.taisui_xiang_5, R.drawable.taisui_xiang_6
    };
    // 香炉图片: 0 为空香炉, 其后按 taisui_xiang_list 的顺序
    public static final int[] xiangDrawables = emptyIds;
    /**
     * xiangDrawables, XIANG_BACKGROUNDS and emptyIds all reference one array object. final stops
     * reassignment but not element writes, so changing index 2 through one name changes it for all
     * three.
     */
    public static final int[] XIANG_BACKGROUNDS = emptyIds;

    public static String CESUAN_URL = "http://touch.fortune.example/collect?channel=appzxcs_az_111112";
    /**
     * Both copy productUrl's value when the class initialises; reassigning productUrl later does
     * not change them.
     */
    public static String TAISUIBAO_URL = productUrl;
    public static String SHOP_URL = productUrl;

    public static int modeFlag = 0;
    public static String personIdKey = "PersonId";

}
