/*
 * Holds AdMob ad unit ID strings as constants, grouped by banner size, with testing IDs kept
 * alongside the per-screen IDs.
 */
package com.almefen.gps.ads;

public class AdIds {


    /**
     * The inline, large and rectangle testing constants all hold the same string, so the test
     * requests for every banner size use one unit ID.
     */
    public static final String AdMobInlineBannerTestingId = "ca-app-pub-3940256099942544/6300978111";

    // Large Banner
    public static final String AdMobLargeBannerTestingId = "ca-app-pub-3940256099942544/6300978111";


    public static final String AdMobLargeBannerDashboardId = "YOUR_ADMOB_DASHBOARD_BANNER_ID";
    public static final String AdMobLargeBannerRouteDrawId = "YOUR_ADMOB_ROUTE_DRAW_BANNER_ID";
    public static final String AdMobLargeBannerNavigationId = "YOUR_ADMOB_NAVIGATION_BANNER_ID";
    public static final String AdMobLargeBannerLocationPointId = "YOUR_ADMOB_LOCATION_POINT_BANNER_ID";




    // Rectangular Banner
    public static final String AdMobRectangleBannerTestingId = "ca-app-pub-3940256099942544/6300978111";
    public static final String AdMobRecBannerOnBoardingId = "YOUR_ADMOB_ONBOARDING_BANNER_ID";

}
