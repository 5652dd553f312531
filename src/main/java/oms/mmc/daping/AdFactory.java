/*
 * Maps an ad type key to one of three interstitial implementations, passing the activity to the
 * Admob and MMC ones. Any other key is logged and yields null, so callers must check the result
 * before use.
 */
package oms.mmc.daping;

import android.app.Activity;

import com.adsmogo.natives.util.L;

/**
 * @描述: 大屏广告
 */
public class AdFactory {

    /**
     * 工厂方法，创建具体的广告对象
     */
	public static AdInterstitial create(Activity activityContext, String adString) {
        AdInterstitial adDaping = null;
        if(adString.equals("ad_daping_mogo")){
            adDaping = new MogoInterstitial();
		}else if(adString.equals("ad_daping_admob")){
            adDaping = new AdmobInterstitial(activityContext);
		}else if(adString.equals("ad_daping_mmc")){
            adDaping = new MmcInterstitial(activityContext);
		}
        if (adDaping == null) {
            L.e("daping ad", "找不到"+adString+"类型的广告对象！请检查传入的广告类型。");
        }

		return adDaping;
	}
}
