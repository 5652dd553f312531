/*
 * Wraps a Google Mobile Ads interstitial. loadAd builds the ad with a unit id taken from app
 * properties, then from manifest meta-data, and starts the request. show marks the ad as wanted
 * and starts the countdown if one was created. The ad is displayed at once if it is already
 * loaded, or later from the load callback unless the countdown has already expired and reported
 * failure to the listener. The no-argument loadAd passes a zero timeout, so no timer exists.
 */
package oms.mmc.daping;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.CountDownTimer;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

import oms.mmc.adview.ads.OnAdLoadListener;
import oms.mmc.util.AppUtil;
import oms.mmc.util.LogUtil;

/**
 * @描述: Admob大屏广告
 */
public class AdmobInterstitial implements AdInterstitial {

    private InterstitialAd interstitialAd;
    private Activity activity;
    private CountDownTimer timer;
    private boolean shown;
    public AdmobInterstitial(Activity activity) {
        this.activity = activity;
    }

    /**
     * Set once the countdown expires; it stops a late load from showing the ad.
     */
    public boolean timedOut;
    public OnAdLoadListener adLoadListener;

    /**
     * 创建超时定时器
     * @param timeout 超时时间（毫秒）
     */
    private void startTimer(int timeout){
        //若设置超时时间，则创建定时器
        if (timeout > 0) {
            // The tick interval is a tenth of the timeout, so 5000 ms gives 500 ms ticks, but
            // ticks do nothing and only the finish matters. The timer is created here but started
            // only in show, so the timeout counts from show.
            timer = new CountDownTimer(timeout, timeout/10){

                @Override
                public void onFinish() {
                    timedOut = true;
                    LogUtil.error("[mmc ads] Timer onFinish ad load fail");
                    if(adLoadListener != null){
                        adLoadListener.onAdLoadFail();
                    }
                }

                @Override
                public void onTick(long millisUntilFinished) { }
            };
        }
    }

    public String getAdUnitId(Context context) {
        String krsKey = AppUtil.readAppProperty(context, "ADMOB_APPKEY_INTER");
        if (TextUtils.isEmpty(krsKey)) {
            try {
                ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
                krsKey = appInfo.metaData.getString("ADMOB_APPKEY_INTER");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            // Falls back to a fixed placeholder id when neither source defines a key.
            if (TextUtils.isEmpty(krsKey)) {
                krsKey = "YOUR_ADMOB_INTER_KEY";
            }
        }
        return krsKey;
    }

    @Override
    public void loadAd() {
        loadAd(null, 0);
    }

    @Override
    public void show(Activity activity) {
        shown = true;
        if(timer != null){
            timer.start();
        }
        if (interstitialAd.isLoaded()) {
            interstitialAd.show();
        }
    }

    @Override
    public void destroy() {}

    public void loadAd(OnAdLoadListener onAdLoadListener, int timeout){
        interstitialAd = new InterstitialAd(activity);
        adLoadListener = onAdLoadListener;
        interstitialAd.setAdUnitId(getAdUnitId(activity));
        startTimer(timeout);
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // Auto-shows only if show() already ran and the timeout has not fired; otherwise
                // the loaded ad waits for show().
                if (shown && !timedOut) {
                    if (timer != null) {
                        timer.cancel();
                    }
                    interstitialAd.show();
                }
            }
        });
        AdRequest adRequest = new AdRequest.Builder().build();
        interstitialAd.loadAd(adRequest);
    }
}
