/*
 * Runs the launch screen and decides where the user goes next: onboarding on first launch, then a
 * subscription screen for non-subscribers or the main screen for subscribers. onCreate fetches
 * remote flags into MyConstants, sets up the privacy policy overlay, reads a cached subscription
 * flag, starts the consent flow and, for non-subscribers who may already request ads, a 10 second
 * coroutine timer. Consent results and the timer both lead to loading and showing an app open ad.
 * Ad dismissal, ad failure, the timer and the Get Started button all end in endSplash, which an
 * AtomicBoolean limits to one navigation.
 */
package com.almefen.gps

import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.text.style.UnderlineSpan
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.appopen.AppOpenAd.AppOpenAdLoadCallback
import com.google.firebase.FirebaseApp
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.almefen.gps.activity.DRMainActivity
import com.almefen.gps.util.GoogleMobileAdsConsentManager

import java.util.concurrent.atomic.AtomicBoolean

import kotlin.system.exitProcess

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Splash activity whose flow is driven by asynchronous callbacks: consent, ad loading, billing,
 * remote config and a timer, any of which may finish first.
 */
class NewSplashActivity : AppCompatActivity() {
    var TAG = "NewSplashActivity"

    /**
     * Set only in onAdLoaded and shown by showSplashOpenAd.
     */
    var openAd: AppOpenAd? = null
    /**
     * Cached flag from preferences; ads and the subscription screen apply only when both this and
     * MyConstants.isSubscribed are false.
     */
    var isUserSubscribed = false
    private var fullScreenContentCallback: FullScreenContentCallback? = null
    /**
     * Set to true after gatherConsent is called when consent from an earlier session already
     * allows ads, and read inside its callback. When true, that callback skips enableButtons
     * because an ad request is already under way.
     */
    private var isFirstTimeCall = false


    // Use atomic booleans so each step runs exactly once.
    private val isGPSCalled: AtomicBoolean = AtomicBoolean(false)
    private val isMobileAdsInitializeCalled: AtomicBoolean = AtomicBoolean(false)
    /**
     * Once set, later consent callbacks, such as the one after a retry from the no-internet
     * dialog, no longer change the views.
     */
    private val isEnableButtonsCalled: AtomicBoolean = AtomicBoolean(false)
    private val isLoadSplashOpenAdCalled: AtomicBoolean = AtomicBoolean(false)
    /**
     * endSplash can be reached from the timer, ad callbacks and the Get Started button; this flag
     * lets only the first of them navigate.
     */
    private val isEndSplashCalled: AtomicBoolean = AtomicBoolean(false)

    lateinit var progressBar: ProgressBar
    lateinit var relativeLayoutGetStarted: RelativeLayout
    lateinit var textViewVoiceGPS: TextView
    lateinit var policyLayout: RelativeLayout
    private lateinit var googleMobileAdsConsentManager: GoogleMobileAdsConsentManager

    private var firebaseAnalytics: FirebaseAnalytics? = null

    /**
     * Stops a second show when both onAdLoaded and the timer reach showSplashOpenAd.
     */
    private var isAlReadyShow = false
    /**
     * Read by the timer to choose between showing the ad and leaving the splash.
     */
    private var isAdLoaded = false
    private var isAdFailed = false
    /**
     * Kept so onDestroy can cancel the pending timer.
     */
    private var splashTimer: Job? = null
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Content draws behind the system bars, so the listener below pads the root view by the
        // bar insets to keep it visible, and asks for dark bar icons.
        WindowCompat.setDecorFitsSystemWindows(window, false) // full-screen mode
        setContentView(R.layout.activity_newsplash)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowCompat.getInsetsController(window, v).apply {
                isAppearanceLightStatusBars = true // Set to false for light text
                isAppearanceLightNavigationBars = true // Set to false for light text
            }
            insets
        }
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // Starts the remote config fetch early; its results arrive later through a listener.
        checkRemoteConfig()

        progressBar = findViewById(R.id.progressBar)
        relativeLayoutGetStarted = findViewById(R.id.relativeLayoutGetStarted)
        textViewVoiceGPS = findViewById<TextView>(R.id.textViewVoiceGPS)
        val spannable = SpannableString("Voice GPS & Driving")
        // Colors characters 0 to 4, the word "Voice", since the end index 5 is exclusive.
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor((R.color.colorPrimary))),
            0,
            5,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textViewVoiceGPS.text = spannable

        val privacyPolicyWebView = findViewById<WebView>(R.id.privacy_policyWebView)
        val textViewOk = findViewById<TextView>(R.id.OkBtn)
        policyLayout = findViewById(R.id.policyLayout)
        // Loads the policy in advance so the overlay has content; OK hides the overlay again.
        privacyPolicyWebView.loadUrl("https://policy.example/privacy.html")
        textViewOk.setOnClickListener { policyLayout.setVisibility(View.GONE) }

        val privacyPolicy = findViewById<TextView>(R.id.privacy_policy)

        val termsOfUseSpannable = SpannableString("Privacy Policy")
        // Underlines the whole label, from 0 to its length.
        termsOfUseSpannable.setSpan(UnderlineSpan(), 0, termsOfUseSpannable.length, 0)
        privacyPolicy.text = termsOfUseSpannable

        // Reloads and shows the policy overlay only when some network is connected; otherwise a
        // toast is shown.
        privacyPolicy.setOnClickListener {
            if (isNetworkAvailable()) {
                privacyPolicyWebView.loadUrl("https://policy.example/privacy.html")
                policyLayout.setVisibility(View.VISIBLE)
            } else {
                Toast.makeText(this, "No internet Connection", Toast.LENGTH_SHORT).show()
            }
        }

        relativeLayoutGetStarted.setOnClickListener { endSplash() }

        // getUserSubscription always returns a value because getBoolean falls back to false, so
        // the !! does not throw here.
        isUserSubscribed = getUserSubscription(this)!!

        googleMobileAdsConsentManager = GoogleMobileAdsConsentManager.getInstance(applicationContext)

        // Stays visible until enableButtons swaps it for the Get Started button.
        progressBar.visibility = View.VISIBLE

        showConsentForm()

        // The timer is started only when consent already allows ads at this moment. Example: if
        // the ad loaded at 4 seconds and was shown, at 10 seconds showSplashOpenAd returns early;
        // if nothing loaded, endSplash runs. If the splash was already left, endSplash's guard
        // stops it.
        if (!MyConstants.isSubscribed && !isUserSubscribed) {
            if (googleMobileAdsConsentManager.canRequestAds) {
                Log.d(TAG, "Timer Starts")
                splashTimer = CoroutineScope(Dispatchers.Main).launch {

                    delay(10000) // 10 seconds delay
                    if (!isAdFailed) {

                        if (isAdLoaded) {
                            showSplashOpenAd()
                        } else {
                        Log.d(TAG, "Timer Completed")
                            endSplash()
                        }

                    }
                }
            }
        }
        // On billing initialization the store is asked about the subscription; the callback here
        // only logs the answer.
        BillingClientHelper.setupBillingClient(
            applicationContext,
            object : BillingClientListener {
                override fun onInitialized() {
                    Log.d(TAG, "onInitialized Called")
                    checkUserSubscription()
                }
            })


        // Hidden until the consent flow calls enableButtons.
        relativeLayoutGetStarted!!.visibility = View.INVISIBLE
    }


    override fun onDestroy() {
        super.onDestroy()
        // The 10 second timer must not end a splash that is gone.
        splashTimer?.cancel()
    }

    /**
     * Reads "isUserSubscribed" from "MyPrefs"; false when it was never written.
     */
    private fun getUserSubscription(context: Context): Boolean? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            "MyPrefs",
            MODE_PRIVATE
        )
        return sharedPreferences.getBoolean("isUserSubscribed", false)
    }

    private fun checkUserSubscription() {
        BillingClientHelper.checkIfUserIsSubscribedWithCallBack(
            this,
            object : isUserSubscribedListener {
                override fun isUserSubscribed(isUserSubscribed: Boolean) {
                    Log.d(TAG, "isUserSubscribed Called $isUserSubscribed")
                    Log.d(TAG, "User is Subscribed " + MyConstants.isSubscribed)
                    Log.d(TAG, "User is Subscribed $isUserSubscribed")
                }
            })
    }


    /**
     * Sends an analytics event with one boolean parameter named like the event; nothing is sent
     * when analytics is null.
     */
    private fun logEvent(eventName: String) {
        if (firebaseAnalytics != null) {
            val firebaseAnalyticsAppOpen: Bundle = Bundle()
            firebaseAnalyticsAppOpen.putBoolean(eventName, true)
            firebaseAnalytics!!.logEvent(eventName, firebaseAnalyticsAppOpen)
        }
    }

    /**
     * Returns "Error" when no city has been saved.
     */
    private fun getCityName(context: Context): String? {
        val sharedPreferences: SharedPreferences = context.getSharedPreferences(
            "MyPrefs",
            MODE_PRIVATE
        )
        return sharedPreferences.getString("city_name", "Error")
    }

    /**
     * Asks the consent manager to gather consent, and separately starts an ad load right away if
     * consent from a previous session already allows ads. Both paths reach loadSplashOpenAd, whose
     * guard limits it to one request.
     */
    private fun showConsentForm() {

        googleMobileAdsConsentManager.gatherConsent(
            this
        ) { consentError ->
            if (consentError != null) {
                // Consent not obtained in current session.
                Log.d(TAG, "Consent Error " + String.format("%s: %s", consentError.errorCode, consentError.message))
                // Even after a consent error, ads may still be allowed by older consent; only when
                // they are not is the retry dialog shown, and the catch keeps a dialog failure
                // from crashing the splash.
                if (googleMobileAdsConsentManager.canRequestAds) {
                    Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds Called")
                } else {
                    try {
                        showNoInternetDialog()
                    } catch (exception: Exception) {
                        exception.printStackTrace()
                    }
                }
            }
            Log.d(TAG, "Consent is $consentError")
            Log.d(TAG, "Consent Status is " + googleMobileAdsConsentManager.consentStatus)
            Log.d(
                TAG,
                "IsConsentFormAvailable " + googleMobileAdsConsentManager.isConsentFormAvailable
            )
            // With a consent form available, the user has just answered it, so Get Started is
            // enabled unless an ad load already began; without a form, the ad is loaded if
            // allowed. If neither holds, the screen stays on the progress bar.
            if (googleMobileAdsConsentManager.isConsentFormAvailable) {
                Log.d(TAG, "Consent Accepted/Rejected")
                Log.d(TAG, "isFirstTimeCall is $isFirstTimeCall")
                if (isFirstTimeCall) {
                    Log.d(TAG, "Timer is Running")
                } else {
                    firstTimeConsentAcceptedRejected()
                }
            } else {
                if (googleMobileAdsConsentManager.canRequestAds) {
                    Log.d(TAG, "Consent Does Not Came..")
                    loadSplashOpenAd()
                }
            }
        }

        // Attempts to load ads using consent obtained in the previous session.
        if (googleMobileAdsConsentManager.canRequestAds) {
            Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds True")
            isFirstTimeCall = true
            loadSplashOpenAd()
        } else {
            Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds False")
            isFirstTimeCall = false
        }
    }

    /**
     * Requests one app open ad for non-subscribers when consent allows it; subscribers go straight
     * to endSplash. If ads are not allowed, nothing happens here and the splash waits for another
     * path.
     */
    private fun loadSplashOpenAd() {
        Log.d(TAG, "loadSplashOpenAd Called")
        if (isLoadSplashOpenAdCalled!!.getAndSet(true)) {
            return
        }
        Log.d(TAG, "loadSplashOpenAd Called One Time")
        if (!MyConstants.isSubscribed && !isUserSubscribed) {
            Log.d(TAG, "User is Not Subscribed")
            if (googleMobileAdsConsentManager.canRequestAds) {
                Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds Called")

                logEvent("Total_Users_SplashScreen_AppOpenRequested")
                val adLoadCallback: AppOpenAdLoadCallback =
                    object : AppOpenAdLoadCallback() {
                        override fun onAdLoaded(appOpenAd: AppOpenAd) {
                            // Called when an app open ad has loaded.
                            Log.e(TAG, "onAdLoaded: $appOpenAd")
                            openAd = appOpenAd

                            // The timer reads this to show the ad if it fires after loading.
                            isAdLoaded = true

                            // Not over a splash that has already ended or been left.
                            if (isFinishing || isDestroyed) return
                            showSplashOpenAd()
                        }

                        override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                            super.onAdFailedToLoad(loadAdError)
                            // Called when an app open ad has failed to load.
                            Log.e(TAG, "onAdFailedToLoad:  $loadAdError")
                            // A failed load ends the splash instead of waiting for the timer.
                            logEvent("Total_Users_SplashScreen_AppOpenFailedToLoad")
                            if (isFinishing || isDestroyed) return
                            endSplash()
                        }
                    }
                val request = AdRequest.Builder().build()
                AppOpenAd.load(
                    this,
                    MyConstants.getAdmobAppOpenID(),
                    request,
                    adLoadCallback
                )
            }
        } else {
            Log.d(TAG, "User is Subscribed")
            endSplash()
        }
    }

    private fun showSplashOpenAd() {
        logEvent("Total_Users_SplashScreen_AppOpenShow")
        // Checks only the global subscription flag, not the cached one.
        if (!MyConstants.isSubscribed) {
            if (isAlReadyShow) {
                return
            }
            Log.e(TAG, "app open called")
            // Both dismissal and a failure to show lead to endSplash, so the user always leaves
            // the splash after the ad.
            fullScreenContentCallback = object : FullScreenContentCallback() {
                override fun onAdDismissedFullScreenContent() {
                    Log.e(TAG, "app open Dismissed")
                    endSplash()
                }

                override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                    if (!isFinishing) {
                        endSplash()
                        Log.e(TAG, "app open Dismissed")
                    }
                }

                override fun onAdShowedFullScreenContent() {
                    Log.e(TAG, "app open showed")
                }
            }

            openAd?.setFullScreenContentCallback(fullScreenContentCallback)
            // openAd is set before both callers reach here: onAdLoaded assigns it, and the timer
            // calls only after isAdLoaded is true.
            openAd!!.setImmersiveMode(true)
            openAd!!.show(this)
            // Marked after show, so a later call from the timer or a reload returns early.
            isAlReadyShow = true

        }
    }

    private fun firstTimeConsentAcceptedRejected() {
        enableButtons()
    }

    /**
     * After the first call it returns early; apart from logging it does nothing.
     */
    private fun initializeMobileAdsSdk() {
        Log.d(TAG, "InitializeMobileAdsSdk Called")
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return
        }
        Log.d(TAG, "InitializeMobileAdsSdk Called One Time")
    }

    /**
     * Runs once: hides the progress bar and shows Get Started.
     */
    private fun enableButtons() {
        Log.d(TAG, "enableButtons Called")
        if (isEnableButtonsCalled!!.getAndSet(true)) {
            return
        }
        Log.d(TAG, "enableButtons Called One Time")
        progressBar!!.visibility = View.INVISIBLE
        relativeLayoutGetStarted!!.visibility = View.VISIBLE
    }

    /**
     * Non-cancelable dialog: yes reruns the consent flow, no ends the whole process with
     * exitProcess(0).
     */
    private fun showNoInternetDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Your internet seems to be disconnected or weak, Please turn Wifi or Mobile-data on")
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.txt_yes),
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel()
                    showConsentForm()
                })
            .setNegativeButton(
                resources.getString(R.string.txt_no),
                DialogInterface.OnClickListener { dialog, id ->
                    dialog.cancel()
                    exitProcess(0)
                })
        val alert = builder.create()
        alert.show()
    }

    private fun endSplash() {
        Log.d(TAG, "endSplash Called")
        if (isEndSplashCalled!!.getAndSet(true)) {
            return
        }
        Log.d(TAG, "endSplash Called One Time")
        Log.d(TAG, "User is Subscribed " + MyConstants.isSubscribed)
        Log.d(TAG, "User is Subscribed $isUserSubscribed")

        // The intro flag defaults to true, so on first launch it is cleared and onboarding opens;
        // later launches skip this branch.
        if (DRNavigationApplication.getInstance().sharedPreferences.getBoolean(
                this@NewSplashActivity.resources.getString(R.string.isIntro), true
            )
        ) {
            DRNavigationApplication.getInstance().savePreferenceDataBoolean(
                this@NewSplashActivity.resources.getString(
                    R.string.isIntro
                ), false
            )


            startActivity(Intent(this@NewSplashActivity.applicationContext, OnBoardingActivity::class.java))
            finish()
        } else {

            // Non-subscribers go to the subscription screen tagged with "from"="splash",
            // subscribers to the main screen; each branch finishes the splash so back does not
            // return to it.
            if (!MyConstants.isSubscribed && !isUserSubscribed) {
                startActivity(
                    Intent(
                        this@NewSplashActivity,
                        SubscriptionActivity::class.java
                    ).putExtra("from", "splash").setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                finish()
            } else {
                startActivity(
                    Intent(
                        this@NewSplashActivity,
                        DRMainActivity::class.java
                    ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                finish()
            }
        }
    }

    /**
     * Returns true if any network reports CONNECTED; with no networks the loop is skipped and the
     * result is false.
     */
    fun isNetworkAvailable(): Boolean {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val networkInfos = connectivityManager.getAllNetworkInfo()
        for (tempNetworkInfo in networkInfos) {
            if (tempNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }

    /**
     * Runs only when a FirebaseApp exists. A minimum fetch interval of 0 lets every launch fetch
     * fresh values; on success nine ad flags are copied into MyConstants, on failure they keep
     * their current values. The listener is tied to this activity.
     */
    private fun checkRemoteConfig() {
        val firebaseApps = FirebaseApp.getApps(this)
        if (firebaseApps.isNotEmpty()) {
            val mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance()
            val configSettings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(0)
                .build()
            mFirebaseRemoteConfig.setConfigSettingsAsync(configSettings)
            mFirebaseRemoteConfig.fetchAndActivate().addOnCompleteListener(this) { task ->
                if (task.isSuccessful) {
                    MyConstants.canShowRecBannerOnBoarding = mFirebaseRemoteConfig.getBoolean("canShowRecBannerOnBoarding")
                    MyConstants.canShowInterstitialOnBoarding = mFirebaseRemoteConfig.getBoolean("canShowInterstitialOnBoarding")
                    MyConstants.canShowNativeDashboard = mFirebaseRemoteConfig.getBoolean("canShowNativeDashboard")
                    MyConstants.canShowLargeBannerDashboard = mFirebaseRemoteConfig.getBoolean("canShowLargeBannerDashboard")
                    MyConstants.canShowInterGetDirection = mFirebaseRemoteConfig.getBoolean("canShowInterGetDirection")
                    MyConstants.canShowLargeBannerLocationPoint = mFirebaseRemoteConfig.getBoolean("canShowLargeBannerLocationPoint")
                    MyConstants.canShowInterLocationPointContinue = mFirebaseRemoteConfig.getBoolean("canShowInterLocationPointContinue")
                    MyConstants.canShowLargeBannerRouteDraw = mFirebaseRemoteConfig.getBoolean("canShowLargeBannerRouteDraw")
                    MyConstants.canShowLargeBannerNavigation = mFirebaseRemoteConfig.getBoolean("canShowLargeBannerNavigation")


                }
            }
        }
    }
}
