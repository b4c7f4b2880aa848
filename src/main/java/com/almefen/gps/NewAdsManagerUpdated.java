/*
 * Wraps AdMob banner and interstitial ads behind a lazily created singleton. initializeAds starts
 * MobileAds only if the consent manager allows ad requests. The banner and interstitial methods
 * first check MyConstants for a subscription or a failed install-source check and return early if
 * either applies. loadAdMobInterstitialAds stores a loaded ad in a static field that
 * showInterstitialAd uses. After the ad is dismissed, that field is cleared, so each loaded ad is
 * shown once and a new one must be loaded. showInterstitialAd calls its listener either at once,
 * when there is nothing to show, or from the dismissal or show-failure callback, so callers can
 * carry on from that single callback.
 */
package com.almefen.gps;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.google.android.gms.ads.nativead.NativeAd;
import com.almefen.gps.util.GoogleMobileAdsConsentManager;

public class NewAdsManagerUpdated {


    public interface InterstitalAdListener {
        void isAdLoaded();

        void isAdError();
    }

    public interface Listener {
        void intersitialAdClosedCallback();
    }


    /**
     * Static, so a loaded ad is shared by every caller and outlives the activity that loaded it.
     * Null means nothing is ready to show.
     */
    private static InterstitialAd mInterstitialAd;
    private NativeAd mAdmobNativeAd;

    private final String TAG = getClass().getCanonicalName();


    private static NewAdsManagerUpdated mInstance = null;

    /**
     * Creates the instance on the first call and returns that same object on later calls.
     */
    public static NewAdsManagerUpdated getInstance() {
        if (mInstance == null) {
            mInstance = new NewAdsManagerUpdated();
        }
        return mInstance;
    }


    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;



    public void initializeAds(Context context, final InterstitalAdListener interstitalAdListener) {
        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.Companion.getInstance(context);
        // If consent has not allowed ad requests yet, MobileAds is not started here.
        if (googleMobileAdsConsentManager.getCanRequestAds()) {
            MobileAds.initialize(context);
        }
    }

    private final Boolean isAdMobNativeLoaded = false;


    public void showAdMobBannerAd(final Activity activity, LinearLayout linearLayout) {
        // Subscribed users get no banner, and the layout is left untouched.
        if (!MyConstants.checkSourceOfAppInstallation(activity) || MyConstants.isSubscribed) {
            // Do nothing
            return;
        }
        // Initialize and Load banner.
        linearLayout.setGravity(Gravity.CENTER);
        // A new AdView is built on every call and appended, so two calls on the same layout add
        // two banners.
        AdView mAdViewLayout = new AdView(activity);

        mAdViewLayout.setAdSize(getSizeOfBanner(activity));

        mAdViewLayout.setAdUnitId(MyConstants.getAdmobBannerId());

        // Create an ad request.
        AdRequest.Builder adRequestBuilder = new AdRequest.Builder();

        mAdViewLayout.loadAd(adRequestBuilder.build());

        linearLayout.addView(mAdViewLayout);

        // The listener only logs events. Nothing here retries a failed load or removes the view.
        mAdViewLayout.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.e(TAG, "onAdClosed: ");
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                super.onAdFailedToLoad(adError);
                Log.e(TAG, "onAdFailedToLoad: " + adError);
            }


            @Override
            public void onAdOpened() {
                super.onAdOpened();
                Log.e(TAG, "onAdOpened: ");
            }

            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                Log.e(TAG, "onAdLoaded: ");
            }

            @Override
            public void onAdClicked() {
                super.onAdClicked();
                Log.e(TAG, "onAdClicked: ");
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                Log.e(TAG, "onAdImpression: ");
            }
        });


    }


    public void loadAdMobInterstitialAds(final Context context, final InterstitalAdListener interstitalAdListener) {
        Log.d(TAG, "loadAdMobInterstitialAds Called");
        if (!MyConstants.checkSourceOfAppInstallation(context) || MyConstants.isSubscribed) {
            // Do nothing
            return;
        }

        AdRequest adRequest = new AdRequest.Builder().build();
        // The load is asynchronous and both callbacks call interstitalAdListener, so it must not
        // be null.
        InterstitialAd.load(context, MyConstants.getAdmobInterId(), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                Log.e(TAG,"add loaded");
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                super.onAdLoaded(interstitialAd);
                // Replaces any earlier ad that was loaded but never shown.
                mInterstitialAd = interstitialAd;
                interstitalAdListener.isAdLoaded();
            }

            @Override
            public void onAdFailedToLoad(LoadAdError adError) {
                // Handle the error
                super.onAdFailedToLoad(adError);
                // With the field null, the next showInterstitialAd call goes straight to the close
                // callback.
                mInterstitialAd = null;
                Log.e(TAG, "onAdFailedToLoad: Inter" + adError);
                interstitalAdListener.isAdError();
            }
        });
    }


    public void showInterstitialAd(final Activity activity, final Listener listener) {
        // When there is nothing to show, the listener runs synchronously before return, so caller
        // code proceeds as if an ad had closed.
        if (!MyConstants.checkSourceOfAppInstallation(activity) || mInterstitialAd == null || MyConstants.isSubscribed) {
            listener.intersitialAdClosedCallback();
            return;
        }
        mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
            @Override
            public void onAdFailedToShowFullScreenContent(AdError adError) {
                // Called when ad fails to show.
                listener.intersitialAdClosedCallback();
                // A failed show does not clear mInterstitialAd, so the same ad object is still
                // there on the next call.
                Log.e(TAG, "The ad failed to show.");
            }

            @Override
            public void onAdShowedFullScreenContent() {
                // Called when ad is shown.
                super.onAdShowedFullScreenContent();
                Log.d(TAG, "The ad was shown.");
            }

            @Override
            public void onAdDismissedFullScreenContent() {
                // Cleared before the callback, so a show request made from inside the callback
                // finds no ad and returns instead of reusing a spent one.
                mInterstitialAd = null;
                listener.intersitialAdClosedCallback();
            }

            @Override
            public void onAdImpression() {
                super.onAdImpression();
                // Called when an impression is recorded for an ad.
            }
        });
        mInterstitialAd.setImmersiveMode(true);
        mInterstitialAd.show(activity);


    }


    private AdSize getSizeOfBanner(Activity activity) {
        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics display_metrics = new DisplayMetrics();

        display.getMetrics(display_metrics);
        // Converts the screen width from pixels to dp for the adaptive banner. For example, 1080
        // px at density 2.75 gives 392.7, which is truncated to 392 dp.
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(activity, (int) (display_metrics.widthPixels / display_metrics.density));
    }
}
