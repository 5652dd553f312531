// Stand-in for Google Mobile Ads (AdMob) AdRequest: the ad service is not rebuilt; the request holds nothing.
package com.google.android.gms.ads;

public class AdRequest {
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
