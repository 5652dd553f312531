package oms.mmc.adview.utils;

import android.app.Activity;

import com.adsmogo.natives.util.L;

/**
 * 芒果(AdsMogo)全屏广告的封装。芒果广告 SDK 没有接入，请求全屏广告时直接按“没有广告”结束。
 */
public class AdsMogoInterstitialHelper {

    /** 全屏广告流程结束（展示完毕或没有广告） */
    public interface MogoFinishedListener {
        default void onMogoFinished() {
        }
    }

    private static AdsMogoInterstitialHelper instance;

    private MogoFinishedListener listener;

    public static synchronized AdsMogoInterstitialHelper getInstance() {
        if (instance == null) {
            instance = new AdsMogoInterstitialHelper();
        }
        return instance;
    }

    public void setMogoAdInitListener(MogoFinishedListener listener) {
        this.listener = listener;
    }

    /** 在 activity 上请求全屏广告 */
    public void onCreate(Activity activity) {
        L.e("AdsMogo", "no AdsMogo SDK, interstitial skipped");
        if (listener != null) {
            listener.onMogoFinished();
        }
    }

    public void removeAllAds() {
        listener = null;
    }
}
