package oms.mmc.data.web;

import oms.mmc.config.AppConfig;

/** Web page addresses opened from the altar pages. */
public class WebUrls {

    // 太岁包商品页
    public static final String TAISUI_SHOP_URL = AppConfig.productUrl;
}
