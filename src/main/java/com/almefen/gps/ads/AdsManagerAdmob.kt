/*
 * Builds and shows AdMob banners in three sizes, each time creating a fresh AdView, making it the
 * only child of the caller's container and loading a plain ad request. The inline and rectangle
 * variants first show a shimmer placeholder and hide the container, then swap the two only when
 * onAdLoaded fires. The large variant leaves visibility alone and shows whatever the container
 * does. The large and rectangle variants run only when MyConstants.checkSourceOfAppInstallation
 * passes and MyConstants.isSubscribed is false, while the inline variant has no such check. Apart
 * from that swap, every listener callback only writes a log line.
 */
package com.almefen.gps.ads

import android.app.Activity
import android.util.Log
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import com.facebook.shimmer.ShimmerFrameLayout
import com.google.android.gms.ads.AdListener
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.AdSize
import com.google.android.gms.ads.AdView
import com.google.android.gms.ads.LoadAdError
import com.almefen.gps.MyConstants

object AdsManagerAdmob {
    private val TAG = AdsManagerAdmob::class.java.simpleName

    /**
     * Shows an inline adaptive banner behind a shimmer placeholder. Unlike the other two methods,
     * it does not check the install source or the subscription itself, so the ad loads whenever
     * this is called.
     */
    fun showAdMobInlineBannerAd(
        activity: Activity,
        bannerLayout: FrameLayout,
        shimmerLayout: ShimmerFrameLayout,
        adID: String
    ) {
        // The placeholder is shown and the container hidden before loading, so the user never sees
        // an empty ad slot while the request is in flight.
        shimmerLayout.startShimmer()
        shimmerLayout.visibility = View.VISIBLE
        bannerLayout.visibility = View.GONE
        val adView = AdView(activity)
        adView.adUnitId = adID
        // The inline adaptive size takes a width of 360 dp and a maximum height of 250 dp; the SDK
        // picks the actual height within that limit.
        adView.adSize = AdSize.getInlineAdaptiveBannerAdSize(360, 250)
        // Clearing the container first means calling this again replaces the earlier banner
        // instead of stacking a second AdView beside it.
        bannerLayout.removeAllViews()
        bannerLayout.addView(adView)
        val adRequest = AdRequest.Builder().build()
        adView.loadAd(adRequest)
        adView.adListener = object : AdListener() {
            override fun onAdLoaded() {
                super.onAdLoaded()
                shimmerLayout.stopShimmer()
                shimmerLayout.visibility = View.GONE
                bannerLayout.visibility = View.VISIBLE
                Log.e(TAG, "onAdLoaded:InlineBanner ")
            }

            // On failure the shimmer keeps running and the container stays hidden, because nothing
            // here reverses the state set before loading.
            override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                super.onAdFailedToLoad(loadAdError)
                Log.e(TAG, "onAdFailedToLoad:InlineBanner $loadAdError")
            }

            override fun onAdOpened() {
                super.onAdOpened()
                Log.e(TAG, "onAdOpened:InlineBanner ")
            }

            override fun onAdClosed() {
                super.onAdClosed()
                Log.e(TAG, "onAdClosed:InlineBanner ")
            }

            override fun onAdClicked() {
                super.onAdClicked()
                Log.e(TAG, "onAdClicked:InlineBanner ")
            }

            override fun onAdImpression() {
                super.onAdImpression()
                Log.e(TAG, "onAdImpression:InlineBanner ")
            }
        }
    }

    /**
     * Shows a 320x100 dp large banner centred in the container, with no placeholder. When the
     * install-source check fails or the user is subscribed, the container is left exactly as it
     * was.
     */
    fun showAdMobLargeBannerAd(activity: Activity, bannerLayout: LinearLayout, adID: String) {
        if (MyConstants.checkSourceOfAppInstallation(activity) && !MyConstants.isSubscribed) {
            bannerLayout.gravity = Gravity.CENTER
            val adView = AdView(activity)
            adView.adSize = AdSize.LARGE_BANNER
            adView.adUnitId = adID
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            // Clearing the container here means a repeat call swaps in the new AdView rather than
            // adding a second one.
            bannerLayout.removeAllViews()
            bannerLayout.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e(TAG, "onAdClosed:LargeBanner ")
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e(TAG, "onAdFailedToLoad:LargeBanner $loadAdError")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e(TAG, "onAdOpened:LargeBanner ")
                }

                override fun onAdLoaded() {
                    super.onAdLoaded()
                    Log.e(TAG, "onAdLoaded:LargeBanner ")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.e(TAG, "onAdClicked:LargeBanner ")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.e(TAG, "onAdImpression:LargeBanner ")
                }
            }
        }
    }

    /**
     * Shows a 300x250 dp medium rectangle with the same shimmer-then-swap flow as the inline
     * banner, but only when the install-source and subscription checks pass. If they fail, the
     * shimmer and the container keep their current visibility.
     */
    fun showAdMobRectangleBannerAd(
        activity: Activity,
        bannerLayout: LinearLayout,
        shimmerLayout: ShimmerFrameLayout,
        adID: String
    ) {
        if (MyConstants.checkSourceOfAppInstallation(activity) && !MyConstants.isSubscribed) {
            bannerLayout.gravity = Gravity.CENTER
            shimmerLayout.startShimmer()
            shimmerLayout.visibility = View.VISIBLE
            bannerLayout.visibility = View.GONE
            val adView = AdView(activity)
            adView.adSize = AdSize.MEDIUM_RECTANGLE
            adView.adUnitId = adID
            val adRequest = AdRequest.Builder().build()
            adView.loadAd(adRequest)
            bannerLayout.removeAllViews()
            bannerLayout.addView(adView)
            adView.adListener = object : AdListener() {
                override fun onAdClosed() {
                    super.onAdClosed()
                    Log.e(TAG, "onAdClosedRectangleBanner: ")
                }

                // A failed load leaves the placeholder visible and the container gone, since only
                // onAdLoaded swaps them.
                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    super.onAdFailedToLoad(loadAdError)
                    Log.e(TAG, "onAdFailedToLoadRectangleBanner: $loadAdError")
                }

                override fun onAdOpened() {
                    super.onAdOpened()
                    Log.e(TAG, "onAdOpenedRectangleBanner: ")
                }

                // This is the only place the placeholder is stopped and hidden and the real banner
                // revealed.
                override fun onAdLoaded() {
                    super.onAdLoaded()
                    shimmerLayout.stopShimmer()
                    shimmerLayout.visibility = View.GONE
                    bannerLayout.visibility = View.VISIBLE
                    Log.e(TAG, "onAdLoadedRectangleBanner: ")
                }

                override fun onAdClicked() {
                    super.onAdClicked()
                    Log.e(TAG, "onAdClickedRectangleBanner: ")
                }

                override fun onAdImpression() {
                    super.onAdImpression()
                    Log.e(TAG, "onAdImpressionRectangleBanner: ")
                }
            }
        }
    }


}
