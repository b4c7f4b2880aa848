// Stand-in for Google Mobile Ads (AdMob), which cannot be had here: no ad is ever served.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code, String message, String domain) {
        super(code, message, domain);
    }
}
