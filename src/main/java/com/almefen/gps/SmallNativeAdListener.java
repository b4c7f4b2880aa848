/*
 * Declares two no-argument callbacks, isAdLoaded and isAdError, for implementers.
 */
package com.almefen.gps;

public interface SmallNativeAdListener {

    void isAdLoaded();

    void isAdError();
}
