/*
 * Runs a five-page onboarding walkthrough in a ViewPager2 where swiping is turned off, so only the
 * next and previous buttons change pages. onCreate builds the page items, attaches the adapter,
 * creates one indicator dot per page and then wires the buttons and a page-change callback that
 * moves the active dot and hides the previous button on the first page. On the last page, the next
 * button routes subscribers to DRMainActivity and everyone else to SubscriptionActivity, with an
 * interstitial ad shown first when MyConstants allows it. A rectangle banner is shown at the top
 * only for non-subscribers when its flag is set.
 */
package com.almefen.gps

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.AppCompatButton
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.viewpager2.widget.ViewPager2

import com.facebook.shimmer.ShimmerFrameLayout
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog
import com.almefen.gps.activity.DRMainActivity
import com.almefen.gps.adapter.OnboardingAdapter
import com.almefen.gps.ads.AdsManagerAdmob
import com.almefen.gps.model.OnBoardingItem

class OnBoardingActivity : AppCompatActivity() {
    /**
     * Assigned only in setOnboardingItem, so any read before that call throws an
     * uninitialized-property exception.
     */
    private lateinit var onboardingAdapter: OnboardingAdapter
    private lateinit var layoutOnboardingIndicator: LinearLayout
    private lateinit var nextButton: AppCompatButton
    private lateinit var previousButton: AppCompatButton
    var TAG = "OnBoardingActivity"


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Draws behind the system bars; the insets listener below pads the root by the bar sizes
        // so content stays visible.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_onboarding)
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Light appearance makes the status and navigation bar icons dark, to suit a light
            // background.
            WindowCompat.getInsetsController(window, v).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, v).isAppearanceLightNavigationBars = true
            insets
        }
        layoutOnboardingIndicator = findViewById(R.id.layoutOnboardingIndicators)
        nextButton = findViewById(R.id.btn_next)
        previousButton = findViewById(R.id.btn_previous)
        showAd()

        // Must run before the adapter is attached and before setOnboadingIndicator, because both
        // read the lateinit onboardingAdapter.
        setOnboardingItem()
        val onboadingViewPager = findViewById<ViewPager2>(R.id.onboardingViewPager)
        onboadingViewPager.adapter = onboardingAdapter
        // With swiping off, the next-button branch below is the only way to leave the last page.
        onboadingViewPager.isUserInputEnabled = false
        // -1 is ViewPager2's default limit constant, which leaves offscreen page retention to the
        // underlying RecyclerView.
        onboadingViewPager.offscreenPageLimit = -1
        setOnboadingIndicator()
        // Marks dot 0 active, because the pager starts at page 0 and the page callback is
        // registered later.
        setCurrentOnboardingIndicators(0)

        nextButton.setOnClickListener {
            // Index 4 is the fifth and last item added in setOnboardingItem, so changing the page
            // count means changing this number.
            if (onboadingViewPager.currentItem == 4) {
                if (MyConstants.isSubscribed) {
                    startActivity(Intent(this, DRMainActivity::class.java).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP))
                    finish()
                } else if (!MyConstants.isSubscribed && MyConstants.canShowInterstitialOnBoarding) {
                    // The non-cancelable progress dialog blocks input while the ad loads; both
                    // listener callbacks dismiss it before moving on.
                    var pDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)
                    pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
                    pDialog.titleText = "Loading  Ad"
                    pDialog.contentText = "Please Wait"
                    pDialog.setCancelable(false)
                    pDialog.show()


                    NewAdsManagerUpdated.getInstance().loadAdMobInterstitialAds(this, object : NewAdsManagerUpdated.InterstitalAdListener {
                                override fun isAdLoaded() {
                                    Log.d(TAG, "isAdLoaded Called")
                                    pDialog.dismiss()
                                    // The subscription screen opens only from the lambda passed to
                                    // showInterstitialAd, so navigation waits for the ad manager
                                    // to call back.
                                    NewAdsManagerUpdated.getInstance().showInterstitialAd(this@OnBoardingActivity) {
                                        startActivity(Intent(applicationContext, SubscriptionActivity::class.java).putExtra("from", "onBoarding"))
                                        finish()
                                    }
                                }


                                // A failed load still leads to the subscription screen, so an ad
                                // error does not leave the user on this page.
                                override fun isAdError() {
                                    Log.d(TAG, "isAdError Called")
                                    pDialog.dismiss()
                                    startActivity(Intent(applicationContext, SubscriptionActivity::class.java).putExtra("from", "onBoarding"))
                                    finish()
                                }
                            }
                        )

                } else {
                    startActivity(Intent(applicationContext, SubscriptionActivity::class.java).putExtra("from", "onBoarding"))
                    finish()
                }

            } else {
                // Reached only when the current item is not 4, so with five pages the index goes
                // up to at most 4.
                onboadingViewPager.currentItem = onboadingViewPager.currentItem + 1
            }
        }

        previousButton.setOnClickListener {
            // Keeps the index at 0 or above; on page 0 the button is also invisible.
            if (onboadingViewPager.currentItem > 0) {
                onboadingViewPager.currentItem = onboadingViewPager.currentItem - 1
            }
        }
        onboadingViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                setCurrentOnboardingIndicators(position)

                // INVISIBLE keeps the button's space in the layout, so other views do not shift
                // between pages.
                if (position == 0) {
                    previousButton.visibility = View.INVISIBLE
                } else {
                    previousButton.visibility = View.VISIBLE

                }

            }

        })
    }

    private fun showAd() {
        val bannerLayout = findViewById<LinearLayout>(R.id.banner_layout)
        val shimmerFrameLayout = findViewById<ShimmerFrameLayout>(R.id.shimmerLayout)
        val adcontainer=findViewById<FrameLayout>(R.id.ad_container)
        // Loads the banner into bannerLayout with the shimmer view as placeholder; otherwise both
        // the layout and its container are set to GONE so they take no space.
        if (!MyConstants.isSubscribed && MyConstants.canShowRecBannerOnBoarding) {
            AdsManagerAdmob.showAdMobRectangleBannerAd(
                this,
                bannerLayout,
                shimmerFrameLayout,
                "ca-app-pub-0000000000000000/0000000000"
            )

        } else {
            bannerLayout.visibility = View.GONE
            adcontainer.visibility = View.GONE
        }
    }

    private fun setOnboadingIndicator() {
        // Makes one dot per adapter item, so the dot count always follows the page count.
        val indicators = arrayOfNulls<ImageView>(onboardingAdapter.itemCount)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // Raw pixel margins of 8 on the left and right of each dot.
        layoutParams.setMargins(8, 0, 8, 0)
        for (i in indicators.indices) {
            // Every dot starts inactive; setCurrentOnboardingIndicators later marks one as active.
            indicators[i] = ImageView(applicationContext)
            indicators[i]?.setImageDrawable(
                ContextCompat.getDrawable(
                    applicationContext, R.drawable.onboarding_indicator_inactive
                )
            )
            indicators[i]?.layoutParams = layoutParams
            layoutOnboardingIndicator.addView(indicators[i])

        }
    }

    /**
     * Gives the dot at index the active drawable and every other dot the inactive one; an index
     * outside 0 until the child count leaves all dots inactive. The cast assumes every child of
     * the indicator layout is an ImageView.
     */
    private fun setCurrentOnboardingIndicators(index: Int) {
        val indicatorsChildCount = layoutOnboardingIndicator.childCount
        for (i in 0..<indicatorsChildCount) {
            val imageView: ImageView = layoutOnboardingIndicator.getChildAt(i) as ImageView
            if (i == index) {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.onboarding_indicator_active
                    )
                )
            } else {
                imageView.setImageDrawable(
                    ContextCompat.getDrawable(
                        applicationContext,
                        R.drawable.onboarding_indicator_inactive
                    )
                )
            }
        }
    }

    private fun setOnboardingItem() {
        // The order of adds below is the page order, and the five items make index 4 the last page
        // checked by the next button.
        val onboardingItems: MutableList<OnBoardingItem?> = ArrayList()
        val firstItem = OnBoardingItem()
        firstItem.title = "Voice GPS & Driving"
        firstItem.titleTwo = "Directions"
        firstItem.description = "Directions"
        firstItem.image = R.drawable.tutorialone

        val secondItem = OnBoardingItem()
        secondItem.title = "Nearby Places on GPS"
        secondItem.titleTwo = "Maps"
        secondItem.description = "Maps"
        secondItem.image = R.drawable.tutorialtwo

        val thirdItem = OnBoardingItem()
        thirdItem.title = "Check Car Speed with"
        thirdItem.titleTwo = "Speedometer"
        thirdItem.description = "Speedometer"
        thirdItem.image = R.drawable.tutorialthree

        val fourItem = OnBoardingItem()
        fourItem.title = "Trip Plan with your"
        fourItem.titleTwo = "Friends"
        fourItem.description = "Friends"
        fourItem.image = R.drawable.tutorialfour

        val fiveItem = OnBoardingItem()
        fiveItem.title = "Weather Forecast"
        fiveItem.titleTwo = "Updates"
        fiveItem.description = "Updates"
        fiveItem.image = R.drawable.tutorialfive

        onboardingItems.add(firstItem)
        onboardingItems.add(secondItem)
        onboardingItems.add(thirdItem)
        onboardingItems.add(fourItem)
        onboardingItems.add(fiveItem)

        // Built with the application context; assigning here is what satisfies the lateinit field
        // read in onCreate.
        onboardingAdapter = OnboardingAdapter(applicationContext, onboardingItems)

    }
}
