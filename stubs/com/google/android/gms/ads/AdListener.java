// Stand-in for Google Mobile Ads (AdMob) AdListener: callbacks with empty bodies, as in the SDK.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }
}
