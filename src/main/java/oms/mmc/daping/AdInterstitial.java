/*
 * Common contract for interstitial ads: load first, then show, then destroy.
 */
package oms.mmc.daping;

import android.app.Activity;

public interface AdInterstitial {
    void loadAd();
    void show(Activity activity);
    void destroy();
}
