/*
 * Delegates the interstitial to a shared helper. loadAd fetches the helper singleton and registers
 * this object as its listener. show starts the countdown when one exists and hands the activity to
 * the helper, and destroy removes all its ads.
 */
package oms.mmc.daping;

import android.app.Activity;
import android.os.CountDownTimer;

import oms.mmc.adview.utils.AdsMogoInterstitialHelper;
import oms.mmc.util.LogUtil;

public class MogoInterstitial implements AdsMogoInterstitialHelper.MogoFinishedListener, AdInterstitial{

    private AdsMogoInterstitialHelper mogoHelper;

    private CountDownTimer timer;

    @Override
    public void loadAd() {
        mogoHelper = AdsMogoInterstitialHelper.getInstance();
        mogoHelper.setMogoAdInitListener(this);
    }

    @Override
    public void show(Activity activity) {
        if (mogoHelper == null) {
            LogUtil.error("请先执行 initDapingAd()!");
        }
        if(timer != null){
            timer.start();
        }
        mogoHelper.onCreate(activity);
    }

    @Override
    public void destroy() {
        mogoHelper.removeAllAds();
    }
}
