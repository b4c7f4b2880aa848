/*
 * Shows a subscription paywall whose plan choice, prices and purchase start all go through
 * BillingClientHelper. onCreate binds the views, starts a five-second countdown before the close
 * icon appears, registers a purchase callback, requests product details and, after a two-second
 * progress dialog, preselects the monthly plan. Tapping a plan row stores a package key in pkg and
 * a product position in adsFreeIndex, restores all three rows to their plain look and highlights
 * the chosen one. updatePrices fills the price labels and records, for each billing period, the
 * offer position that goToPremium later passes to the purchase or upgrade call. A purchase
 * reported as successful through the callback logs an analytics event, stores a flag in shared
 * preferences and opens DRMainActivity.
 */
package com.almefen.gps

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.net.Uri
import android.os.Bundle
import android.os.CountDownTimer
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.android.billingclient.api.ProductDetails
import com.google.firebase.analytics.FirebaseAnalytics
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog
import com.almefen.gps.activity.DRMainActivity

import java.util.concurrent.atomic.AtomicBoolean

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Selection state lives in fields: pkg holds the chosen plan key, adsFreeIndex picks the product
 * inside arrayList, and the weekly, monthly, quarterly, halfYearly and yearly counters pick an
 * offer inside that product.
 */
class SubscriptionActivity : AppCompatActivity() {
    lateinit var buttonCancel: Button
    lateinit var buttonMonthly: Button
    lateinit var buttonWeekly: Button
    lateinit var buttonYearly: Button
    lateinit var textViewWeeklyPlanPrice: TextView
    lateinit var textViewMonthlyPlanPrice: TextView
    lateinit var textViewYearlyPlanPrice: TextView
    lateinit var relativeLayoutWeeklyPlan: RelativeLayout
    lateinit var textViewWeeklyPlan: TextView
    lateinit var textViewMonthlyPlan: TextView
    lateinit var relativeLayoutMonthlyPlan: RelativeLayout
    lateinit var relativeLayoutYearlyPlan: RelativeLayout
    lateinit var textViewYearlyPlan: TextView
    lateinit var relativeLayoutContinue: RelativeLayout
    lateinit var textViewCancelSubscription: TextView
    lateinit var textViewPrivacyPolicy: TextView
    lateinit var textViewTermsOfServices: TextView
    lateinit var imageViewCross: ImageView
    lateinit var textViewContinue: TextView
    lateinit var textViewPremium: TextView
    lateinit var textViewWeeklyPlanDescp: TextView
    lateinit var textViewMonthlyPlanDescp: TextView
    lateinit var textViewYearlyPlanDescp: TextView
    lateinit var imageViewWeeklyCircle: ImageView
    lateinit var imageViewMonthlyCircle: ImageView
    lateinit var imageViewYearlyCircle: ImageView
    /**
     * Filled only by the getProductDetails callback in onCreate; addAll appends, so the list keeps
     * whatever order the helper delivers, and adsFreeIndex is an index into that order.
     */
    private val arrayList = mutableListOf<ProductDetails>()
    private var firebaseAnalytics: FirebaseAnalytics? = null
    var TAG = "SubscriptionActivity"
    /**
     * Stays empty until a row is tapped or the two-second preselect runs; while it is empty the
     * Continue button only shows a toast.
     */
    var pkg: String = ""
    /**
     * Set to 1, 0 or 2 by the weekly, monthly and yearly row taps and by the preselect, and also
     * set by updatePrices to the position of the last product whose id it recognises, so its value
     * depends on which of these ran last.
     */
    var adsFreeIndex = 1
    lateinit var dialog: Dialog
    private var from: String = ""
    private val isMobileAdsInitializeCalled = AtomicBoolean(false)


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setting edge to edge
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_subscription)
        val activity = this
        // With the decor no longer fitting system windows, the root view is padded by the system
        // bar insets so content is not drawn under the status and navigation bars. Light bar
        // appearance switches the bar icons to dark. The insets are returned unconsumed, so child
        // views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v: View, insets: WindowInsetsCompat ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowCompat.getInsetsController(activity.window, v).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(activity.window, v).isAppearanceLightNavigationBars =
                true
            insets
        }
        // Looks up its own timer and close views by id, so it can run before the lateinit fields
        // below are assigned.
        showTimerAndSwitchView()
        firebaseAnalytics = FirebaseAnalytics.getInstance(this)
        // The callback only writes log lines, so this check has no effect on the screen.
        checkUserSubscription()
        textViewWeeklyPlanPrice = findViewById(R.id.textViewWeeklyPlanPrice)
        textViewMonthlyPlanPrice = findViewById(R.id.textViewMonthlyPlanPrice)
        textViewYearlyPlanPrice = findViewById(R.id.textViewYearlyPlanPrice)
        relativeLayoutWeeklyPlan = findViewById(R.id.relativeLayoutWeeklyPlan)
        textViewWeeklyPlan = findViewById(R.id.textViewWeeklyPlan)
        textViewMonthlyPlan = findViewById(R.id.textViewMonthlyPlan)
        relativeLayoutMonthlyPlan = findViewById(R.id.relativeLayoutMonthlyPlan)
        relativeLayoutYearlyPlan = findViewById(R.id.relativeLayoutYearlyPlan)
        textViewYearlyPlan = findViewById(R.id.textViewYearlyPlan)
        relativeLayoutContinue = findViewById(R.id.relativeLayoutContinue)
        textViewCancelSubscription = findViewById(R.id.textViewCancelSubscription)
        textViewPrivacyPolicy = findViewById(R.id.textViewPrivacyPolicy)
        textViewTermsOfServices = findViewById(R.id.textViewTermsOfServices)
        imageViewCross = findViewById(R.id.imageViewCross)
        textViewContinue = findViewById(R.id.textViewContinue)
        textViewPremium = findViewById(R.id.textViewPremium)
        textViewWeeklyPlanDescp = findViewById(R.id.textViewWeeklyPlanDescp)
        textViewMonthlyPlanDescp = findViewById(R.id.textViewMonthlyPlanDescp)
        textViewYearlyPlanDescp = findViewById(R.id.textViewYearlyPlanDescp)
        imageViewWeeklyCircle = findViewById(R.id.imageViewWeeklyCircle)
        imageViewMonthlyCircle = findViewById(R.id.imageViewMonthlyCircle)
        imageViewYearlyCircle = findViewById(R.id.imageViewYearlyCircle)



        // Must come after textViewPremium is assigned; reading a lateinit field before assignment
        // throws UninitializedPropertyAccessException.
        changePremiumText()

        // Each row tap follows the same order: set the package key and product index, restore all
        // three rows with resetData, then apply the selected look. resetData also restores the
        // chosen row, so highlighting must come second. Example: tapping the yearly row sets pkg
        // to "oneYear" and adsFreeIndex to 2, so goToPremium reads arrayList[2] with the yearly
        // offer position.
        relativeLayoutWeeklyPlan.setOnClickListener(View.OnClickListener { view: View? ->
            pkg = "oneWeek"
            adsFreeIndex = 1
            resetData()
            changeWeeklyLayout()
        })

        relativeLayoutMonthlyPlan.setOnClickListener(View.OnClickListener { view: View? ->
            pkg = "oneMonth"
            adsFreeIndex = 0
            resetData()
            changeMonthlyLayout()
        })
        relativeLayoutYearlyPlan.setOnClickListener(View.OnClickListener { view: View? ->
            pkg = "oneYear"
            adsFreeIndex = 2
            resetData()
            changeYearlyLayout()
        })
        // Continue only starts billing once a plan key exists; the key, not the highlighted row,
        // decides which offer is bought.
        relativeLayoutContinue.setOnClickListener(View.OnClickListener { view: View? ->
            if (pkg.isEmpty()) {
                Toast.makeText(activity, "Please Select Plan", Toast.LENGTH_SHORT).show()
            } else {
                goToPremium(pkg)
            }
        })
        // Opens the store's subscription management page through ACTION_VIEW, skipped while the
        // activity is finishing.
        textViewCancelSubscription.setOnClickListener(View.OnClickListener { view: View? ->
            if (!isFinishing) startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/account/subscriptions")
                )
            )
        })
        // startActivity throws when no installed app can handle the ACTION_VIEW intent; the catch
        // turns that into a toast instead of a crash.
        textViewPrivacyPolicy.setOnClickListener(View.OnClickListener { view: View? ->
            val restartIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://payments.google.com/payments/apis-secure/u/0/get_legal_document?ldo=0&ldt=privacynotice&ldl=en_GB")
            )
            try {
                activity.startActivity(restartIntent)
            } catch (e: Exception) {
                Toast.makeText(activity, "No App found to open this link", Toast.LENGTH_SHORT)
                    .show()
            }
        })
        // Same handling as the privacy link: a failed startActivity shows the toast.
        textViewTermsOfServices.setOnClickListener(View.OnClickListener { view: View? ->
            val restartIntent = Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://payments.google.com/payments/apis-secure/u/0/get_legal_document?ldl=en_GB&ldo=0&ldt=buyertos")
            )
            try {
                activity.startActivity(restartIntent)
            } catch (e: Exception) {
                Toast.makeText(activity, "No App found to open this link", Toast.LENGTH_SHORT)
                    .show()
            }
        })
        // The close icon goes through onBackPressed, so the "from" extra decides whether the user
        // returns to the previous screen or is sent to DRMainActivity.
        imageViewCross.setOnClickListener(View.OnClickListener { view: View? ->
            onBackPressed()

        })

        // Registered before the product request, so a purchase result can reach this activity.
        // Order inside onSuccess: log the event, persist the flag, then navigate, since
        // callNextActivity finishes this screen.
        BillingClientHelper.initListener(
            object : BillingClientHelper.PurchaseCallBack {
                override fun onSuccess() {
                    logEvent("Total_Users_Subscribed")
                    saveUserSubscription(applicationContext, true)
                    callNextActivity()
                }
            }
        )

        // updatePrices writes to views, so it is posted with runOnUiThread because the callback's
        // thread is not fixed by this code.
        BillingClientHelper.getProductDetails(object : ProductDetailsListener {
            override fun onProductsSuccess(mList: List<ProductDetails>) {
                Log.d(TAG, "onProductsSuccess Called $mList")
                arrayList.addAll(mList)
                runOnUiThread {

                    updatePrices()
                }
            }
        })
        // The dialog cannot be cancelled by back or outside taps, so it stays until the coroutine
        // below dismisses it.
        val pDialog = SweetAlertDialog(
            this,
            SweetAlertDialog.PROGRESS_TYPE
        )
        pDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        pDialog.titleText = "Please  Wait"
        pDialog.setCancelable(false)
        pDialog.show()
        // Runs on the main dispatcher, so delay suspends without blocking the UI thread. After two
        // seconds the dialog is dismissed only if it is still showing and the activity is not
        // finishing, and then the monthly row is selected exactly as a tap would do. This also
        // sets adsFreeIndex to 0 whatever updatePrices stored before. Any exception in these steps
        // is printed rather than thrown.
        CoroutineScope(Dispatchers.Main).launch {

            delay(2000)
            try {
                if (pDialog.isShowing && !isFinishing) {
                    pDialog.dismiss()
                }
                pkg = "oneMonth"
                adsFreeIndex = 0
                resetData()
                changeMonthlyLayout()
            } catch (e: Exception) {
                e.printStackTrace()
            }

        }
        // Logged once per onCreate, so it counts every time the screen is created, including
        // recreation after a configuration change.
        logEvent("Total_Users_SubscriptionScreen")
    }

    /**
     * Colours "Go Premium" in two spans. Characters 0 to 1 ("Go") use colorPrimary, and characters
     * 3 to 10 ("Premium") use black. Index 2, the space, gets no span.
     */
    private fun changePremiumText() {
        val spannable = SpannableString("Go Premium")
        spannable.setSpan(
            ForegroundColorSpan(resources.getColor(R.color.colorPrimary)),
            0,
            2,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        spannable.setSpan(
            ForegroundColorSpan(Color.BLACK),
            3,
            spannable.length,
            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
        )
        textViewPremium.text = spannable
    }


    /**
     * The listener only logs the callback value next to the value held in
     * MyConstants.isSubscribed; neither changes what the screen shows.
     */
    private fun checkUserSubscription() {
        BillingClientHelper.checkIfUserIsSubscribedWithCallBack(this@SubscriptionActivity,
            object : isUserSubscribedListener {
                override fun isUserSubscribed(isUserSubscribed: Boolean) {
                    Log.d(TAG, "isUserSubscribed Called $isUserSubscribed")
                    Log.d(TAG, "User is Subscribed ${MyConstants.isSubscribed}")
                    Log.d(TAG, "User is Subscribed $isUserSubscribed")
                }
            })
    }

    /**
     * Does nothing while firebaseAnalytics is null, that is before onCreate assigns it. The bundle
     * repeats the event name as a boolean parameter set to true.
     */
    private fun logEvent(eventName: String) {
        firebaseAnalytics?.let {
            val bundle = Bundle()
            bundle.putBoolean(eventName, true)
            it.logEvent(eventName, bundle)
        }
    }

    /**
     * Stores the flag under "isUserSubscribed" in the private "MyPrefs" file; apply updates memory
     * at once and writes to disk in the background, so the caller does not wait.
     */
    fun saveUserSubscription(context: Context, isUserSubscribed: Boolean) {
        val preferences = context.getSharedPreferences("MyPrefs", Context.MODE_PRIVATE)
        val editor = preferences.edit()
        editor.putBoolean("isUserSubscribed", isUserSubscribed)
        editor.apply()
    }

    /**
     * Runs on every return to the foreground, including after the purchase flow or the external
     * subscription page closes.
     */
    override fun onResume() {
        super.onResume()
        BillingClientHelper.checkIfUserIsSubscribed(this)
    }

    /**
     * FLAG_ACTIVITY_CLEAR_TOP removes the activities above DRMainActivity when one is already in
     * the task; finish then drops this screen in either case.
     */
    private fun callNextActivity() {
        this.startActivity(
            Intent(
                this@SubscriptionActivity,
                DRMainActivity::class.java
            ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        )
        finish()
    }

    /**
     * Only applies the selected styles and never restores them, so it relies on resetData having
     * run first.
     */
    private fun changeYearlyLayout() {
        relativeLayoutYearlyPlan.setBackgroundResource(R.drawable.yearlyplanselectedbg)
        imageViewYearlyCircle.setImageDrawable(resources.getDrawable(R.drawable.premiumselectorcriclebg))
        textViewYearlyPlan.setTextColor(getColor(R.color.white))
        textViewYearlyPlanDescp.setTextColor(getColor(R.color.white))
        textViewYearlyPlanPrice.setTextColor(getColor(R.color.white))

        textViewContinue.text = "Continue With Yearly"
    }

    /**
     * Same pattern as the yearly version: the selected look for the monthly row, applied after
     * resetData.
     */
    fun changeMonthlyLayout() {
        relativeLayoutMonthlyPlan.setBackgroundResource(R.drawable.monthlyplanselectedbg)
        imageViewMonthlyCircle.setImageDrawable(resources.getDrawable(R.drawable.premiumselectorcriclebg))
        textViewMonthlyPlan.setTextColor(getColor(R.color.white))
        textViewMonthlyPlanDescp.setTextColor(getColor(R.color.white))
        textViewMonthlyPlanPrice.setTextColor(getColor(R.color.white))
        textViewContinue.text = "Continue With Monthly"


    }

    /**
     * Same pattern for the weekly row, including the Continue label.
     */
    private fun changeWeeklyLayout() {
        relativeLayoutWeeklyPlan.setBackgroundResource(R.drawable.weeklyplanselectedbg)
        imageViewWeeklyCircle.setImageDrawable(resources.getDrawable(R.drawable.premiumselectorcriclebg))
        textViewWeeklyPlan.setTextColor(getColor(R.color.white))
        textViewWeeklyPlanDescp.setTextColor(getColor(R.color.white))
        textViewWeeklyPlanPrice.setTextColor(getColor(R.color.white))
        textViewContinue.text = "Continue With Weekly"
    }

    /**
     * Offer positions inside a product's subscriptionOfferDetails, written by updatePrices by
     * billing period. A counter stays 0 when no offer with its period is found, so goToPremium
     * then passes offer position 0.
     */
    private var monthly = 0
    private var weekly = 0
    private var yearly = 0
    private var halfYearly = 0
    private var quarterly = 0

    /**
     * Restores the unselected backgrounds, text colours and circle images of all three rows; every
     * selection path calls it before highlighting one row.
     */
    fun resetData() {
        relativeLayoutWeeklyPlan.setBackgroundResource(R.drawable.weeklyplanbg)
        textViewWeeklyPlan.setTextColor(getColor(R.color.black))
        textViewWeeklyPlanDescp.setTextColor(getColor(R.color.grayColor))
        textViewWeeklyPlanPrice.setTextColor(getColor(R.color.black))
        imageViewWeeklyCircle.setImageDrawable(resources.getDrawable(R.drawable.weeklycirclebg))
        relativeLayoutMonthlyPlan.setBackgroundResource(R.drawable.monthlyplanbg)
        textViewMonthlyPlan.setTextColor(getColor(R.color.black))
        textViewMonthlyPlanDescp.setTextColor(getColor(R.color.grayColor))
        textViewMonthlyPlanPrice.setTextColor(getColor(R.color.black))
        imageViewMonthlyCircle.setImageDrawable(resources.getDrawable(R.drawable.monthlycirclebg))
        relativeLayoutYearlyPlan.setBackgroundResource(R.drawable.yearlyplanbg)
        textViewYearlyPlan.setTextColor(getColor(R.color.black))
        textViewYearlyPlanDescp.setTextColor(getColor(R.color.grayColor))
        textViewYearlyPlanPrice.setTextColor(getColor(R.color.black))
        imageViewYearlyCircle.setImageDrawable(resources.getDrawable(R.drawable.yearlycirclebg))
    }

    /**
     * The product comes from arrayList[adsFreeIndex] and the offer position from the counter
     * matching the package key. If MyConstants.previousPurchaseToken is non-empty, the call goes
     * to upgradeSubscription with that token; otherwise launchPurchaseFlow starts a first
     * purchase. With an empty arrayList no flow is started, and any exception is printed rather
     * than thrown.
     */
    private fun goToPremium(selectedPackage: String) {
        try {
            Log.d(TAG, "AdsFreeIndex is $adsFreeIndex")
            Log.d(TAG, "AdsFreeIndex is ${arrayList[adsFreeIndex]}")
            // Example: pkg "oneMonth" with monthly set to 1 sends offer position 1 of
            // arrayList[adsFreeIndex]. A key not listed here does nothing.
            when (selectedPackage) {
                "oneWeek" -> {
                    if (arrayList.size > 0) {
                        // An empty token string means no earlier purchase is known, which selects
                        // the plain purchase branch below.
                        if (MyConstants.previousPurchaseToken != "") {
                            BillingClientHelper.upgradeSubscription(
                                this,
                                arrayList[adsFreeIndex],
                                weekly,
                                MyConstants.previousPurchaseToken
                            )
                        } else {
                            Log.d(TAG, "First Time Payment")
                            BillingClientHelper.launchPurchaseFlow(
                                this,
                                arrayList[adsFreeIndex],
                                weekly
                            )
                        }

                    }
                }

                "oneMonth" -> {
                    if (arrayList.size > 0) {
                        if (MyConstants.previousPurchaseToken != "") {
                            BillingClientHelper.upgradeSubscription(
                                this,
                                arrayList[adsFreeIndex],
                                monthly,
                                MyConstants.previousPurchaseToken
                            )
                        } else {
                            BillingClientHelper.launchPurchaseFlow(
                                this,
                                arrayList[adsFreeIndex],
                                monthly
                            )
                        }
                    }
                }

                "threeMonths" -> {
                    if (arrayList.size > 0) {
                        if (MyConstants.previousPurchaseToken != "") {
                            BillingClientHelper.upgradeSubscription(
                                this,
                                arrayList[adsFreeIndex],
                                quarterly,
                                MyConstants.previousPurchaseToken
                            )
                        } else {
                            BillingClientHelper.launchPurchaseFlow(
                                this,
                                arrayList[adsFreeIndex],
                                quarterly
                            )
                        }
                    }
                }

                "sixMonths" -> {
                    if (arrayList.size > 0) {
                        if (MyConstants.previousPurchaseToken != "") {
                            BillingClientHelper.upgradeSubscription(
                                this,
                                arrayList[adsFreeIndex],
                                halfYearly,
                                MyConstants.previousPurchaseToken
                            )
                        } else {
                            BillingClientHelper.launchPurchaseFlow(
                                this,
                                arrayList[adsFreeIndex],
                                halfYearly
                            )
                        }
                    }
                }

                "oneYear" -> {
                    if (arrayList.size > 0) {
                        if (MyConstants.previousPurchaseToken != "") {
                            BillingClientHelper.upgradeSubscription(
                                this,
                                arrayList[adsFreeIndex],
                                yearly,
                                MyConstants.previousPurchaseToken
                            )
                        } else {
                            BillingClientHelper.launchPurchaseFlow(
                                this,
                                arrayList[adsFreeIndex],
                                yearly
                            )
                        }
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Visits every product and handles only the ids weekly_plan, monthly_plan and yearly_plan,
     * which are all treated the same way. For each offer it reads the first pricing phase and, by
     * its ISO 8601 billing period, stores the formatted price and the offer position. Later
     * matches overwrite earlier ones. Example: offers with periods P1M and P1Y give monthly = 0
     * and yearly = 1. An empty list leaves the labels and counters unchanged.
     */
    private fun updatePrices() {
        if (arrayList.size > 0) {
            var weekPrice = ""
            var oneYear = ""
            var oneMonth = ""
            var oneSixMonth = ""
            var threeMonth = ""
            for (i in arrayList.indices) {
                Log.e(TAG, "product id: ${arrayList[i].productId}")
                if (arrayList[i].productId == ("weekly_plan")) {
                    adsFreeIndex = i
                    // The !! throws NullPointerException when a product has no subscription offer
                    // details, and pricingPhaseList[0] throws when an offer has no phases.
                    for (j in arrayList[i].subscriptionOfferDetails!!.indices) {
                        // only the first pricing phase of each offer is read
                        val pricingPhase =
                            arrayList[i].subscriptionOfferDetails?.get(j)!!.pricingPhases.pricingPhaseList[0]
                        Log.e(TAG, "updatePrices: ${pricingPhase.billingPeriod}")
                        Log.e(TAG, "updatePrices: ${pricingPhase.formattedPrice}")
                        // ISO 8601 durations: P1W is one week, P1M one month, P3M three months,
                        // P6M six months and P1Y one year. Any other period is ignored.
                        when (pricingPhase.billingPeriod) {
                            "P1W" -> {
                                weekPrice = pricingPhase.formattedPrice
                                weekly = j
                            }

                            "P1M" -> {
                                oneMonth = pricingPhase.formattedPrice
                                monthly = j

                            }

                            "P3M" -> {
                                threeMonth =
                                    pricingPhase.formattedPrice
                                quarterly = j
                            }

                            "P1Y" -> {
                                oneYear = pricingPhase.formattedPrice
                                yearly = j
                            }

                            "P6M" -> {
                                oneSixMonth =
                                    pricingPhase.formattedPrice
                                halfYearly = j
                            }

                        }

                    }

                } else if (arrayList[i].productId == ("monthly_plan")) {
                    adsFreeIndex = i
                    for (j in arrayList[i].subscriptionOfferDetails!!.indices) {
                        val pricingPhase =
                            arrayList[i].subscriptionOfferDetails?.get(j)!!.pricingPhases.pricingPhaseList[0]
                        Log.e(TAG, "updatePrices: ${pricingPhase.billingPeriod}")
                        Log.e(TAG, "updatePrices: ${pricingPhase.formattedPrice}")
                        when (pricingPhase.billingPeriod) {
                            "P1W" -> {
                                weekPrice = pricingPhase.formattedPrice
                                weekly = j
                            }

                            "P1M" -> {
                                oneMonth = pricingPhase.formattedPrice
                                monthly = j

                            }

                            "P3M" -> {
                                threeMonth =
                                    pricingPhase.formattedPrice
                                quarterly = j
                            }

                            "P1Y" -> {
                                oneYear = pricingPhase.formattedPrice
                                yearly = j
                            }

                            "P6M" -> {
                                oneSixMonth =
                                    pricingPhase.formattedPrice
                                halfYearly = j
                            }

                        }
                    }
                } else if (arrayList[i].productId == ("yearly_plan")) {
                    adsFreeIndex = i
                    for (j in arrayList[i].subscriptionOfferDetails!!.indices) {
                        val pricingPhase =
                            arrayList[i].subscriptionOfferDetails?.get(j)!!.pricingPhases.pricingPhaseList[0]
                        Log.e(TAG, "updatePrices: ${pricingPhase.billingPeriod}")
                        Log.e(TAG, "updatePrices: ${pricingPhase.formattedPrice}")
                        when (pricingPhase.billingPeriod) {
                            "P1W" -> {
                                weekPrice = pricingPhase.formattedPrice
                                weekly = j
                            }

                            "P1M" -> {
                                oneMonth = pricingPhase.formattedPrice
                                monthly = j

                            }

                            "P3M" -> {
                                threeMonth =
                                    pricingPhase.formattedPrice
                                quarterly = j
                            }

                            "P1Y" -> {
                                oneYear = pricingPhase.formattedPrice
                                yearly = j
                            }

                            "P6M" -> {
                                oneSixMonth =
                                    pricingPhase.formattedPrice
                                halfYearly = j
                            }

                        }

                    }

                }
            }
            Log.d(TAG, "Weekly Price is $weekPrice")
            Log.d(TAG, "Monthly Price is $oneMonth")
            Log.d(TAG, "Yearly Price is $oneYear")
            // Each label gets an empty string when no offer with that period was found, which
            // clears the text set in the layout.
            textViewWeeklyPlanPrice.text = weekPrice
            textViewMonthlyPlanPrice.text = oneMonth
            textViewYearlyPlanPrice.text = oneYear


        }
    }

    /**
     * Only a "from" extra equal to "onBoarding" or "splash" sends back navigation to
     * DRMainActivity and closes this screen. Any other value, a null value or no extra uses the
     * default back behaviour.
     */
    override fun onBackPressed() {
        if (intent.hasExtra("from")) {
            val from = intent.getStringExtra("from")
            if (from == "onBoarding" || from == "splash") {
                this.startActivity(
                    Intent(
                        this@SubscriptionActivity,
                        DRMainActivity::class.java
                    ).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                )
                finish()
            } else {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }

    }

    /**
     * Hides the close icon with INVISIBLE, so it keeps its layout space and the timer can show in
     * its place. After five seconds onFinish removes the timer with GONE and shows the icon again.
     */
    fun showTimerAndSwitchView() {
        val mTextViewTime: TextView = findViewById(R.id.timer_tv)
        val mImageViewCross: ImageView = findViewById(R.id.imageViewCross)
        mTextViewTime.visibility = View.VISIBLE
        mImageViewCross.visibility = View.INVISIBLE
        object : CountDownTimer(5000, 1000) { //5000 = 5 sec , 1000 = 1 sec ( The countdown interval in milliseconds)
            /**
             * Integer division rounds down: 3999 ms remaining shows "3". The first tick can fall
             * just under 5000 ms and show "4".
             */
            override fun onTick(millisUntilFinished: Long) {
                val seconds = millisUntilFinished / 1000
                val timeString = seconds.toString()
                mTextViewTime.text = timeString
            }

            override fun onFinish() {
                mTextViewTime.visibility = View.GONE
                mImageViewCross.visibility = View.VISIBLE

            }
        }.start()
    }
}
