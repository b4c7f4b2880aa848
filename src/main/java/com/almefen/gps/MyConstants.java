/*
 * Holds process-wide mutable state shared between screens: the subscription status and last
 * purchase token, the last Mapbox response, and per-screen flags for ad placements. It also holds
 * getters for the AdMob ad unit ids used by the ad manager. Every field is static, so values last
 * until the process dies and return to these defaults on restart.
 */
package com.almefen.gps;

import android.content.Context;

import com.almefen.gps.mapboxresponse.MapboxResponse;

public class MyConstants {

    public static String previousPurchaseToken = "";
    /**
     * Boxed Boolean read by every ad method in NewAdsManagerUpdated, where true skips the ad.
     * Setting it to null would throw when those checks unbox it.
     */
    public static Boolean isSubscribed = false;
    public static MapboxResponse mapboxResponse;

    public static Boolean canShowRecBannerOnBoarding = true;
    public static Boolean canShowInterstitialOnBoarding = true;
    public static Boolean canShowNativeDashboard = true;
    public static Boolean canShowLargeBannerDashboard = true;
    public static Boolean canShowInterGetDirection = true;
    public static Boolean canShowLargeBannerLocationPoint = true;
    public static Boolean canShowInterLocationPointContinue = true;
    public static Boolean canShowLargeBannerRouteDraw = true;
    public static Boolean canShowLargeBannerNavigation = true;



    /**
     * Fixed ad unit id passed to the banner AdView in NewAdsManagerUpdated.
     */
    public static String getAdmobBannerId() {
        return "YOUR_ADMOB_BANNER_AD_UNIT_ID";
    }

    /**
     * Fixed ad unit id passed to InterstitialAd.load.
     */
    public static String getAdmobInterId() {
        return "YOUR_ADMOB_INTERSTITIAL_AD_UNIT_ID";
    }


    public static String getOnBoardingAdmobNativeId() {
        return "YOUR_ADMOB_ONBOARDING_NATIVE_AD_UNIT_ID";
    }

    public static String getCustomNavigationAdmobNativeId() {
        return "YOUR_ADMOB_CUSTOM_NAVIGATION_NATIVE_AD_UNIT_ID";
    }

    public static String getDashboardAdmobNativeId() {
        return "YOUR_ADMOB_DASHBOARD_NATIVE_AD_UNIT_ID";
    }








    public static String getAdmobAppOpenID(){
        return "YOUR_ADMOB_APP_OPEN_AD_UNIT_ID";
    }




//to use Ads
    public static boolean checkSourceOfAppInstallation(Context context) {
       // Returns true for any context, so in the ad manager's checks only isSubscribed can block
       // ads.
       return true;
    }
}
