/*
 * Keeps one Play Billing client for the process and sends every request through connect, which
 * builds the client on first use and runs the work once it is connected. Purchases finished in the
 * flow arrive in purchasesUpdatedListener, while owned-subscription queries re-read the store.
 * Both paths write MyConstants.isSubscribed and MyConstants.previousPurchaseToken, which other
 * screens read. Product details go back through ProductDetailsListener. A chosen product and offer
 * index start a new purchase or, with an old token, an upgrade. initListener must run before a
 * purchase for its success to reach the caller.
 */
package com.almefen.gps

import android.app.Activity
import android.content.Context
import android.util.Log
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The app's one connection to Play Billing. It lists the subscriptions, starts purchases and upgrades, and reads the
 * owned purchases into MyConstants.isSubscribed and MyConstants.previousPurchaseToken.
 */
object BillingClientHelper {
    private const val TAG = "BillingClientHelper"

    /** The subscriptions on sale, in the order the paywall's cards index them (monthly 0, weekly 1, yearly 2). */
    private val subscriptionIds = listOf("monthly_plan", "weekly_plan", "yearly_plan")

    interface PurchaseCallBack {
        fun onSuccess()
    }

    /**
     * Created once by connect and reused afterwards; a later connect call reconnects this same
     * client if it is no longer ready.
     */
    private var billingClient: BillingClient? = null
    /**
     * Only one callback is held; each initListener call replaces the previous one.
     */
    private var purchaseCallBack: PurchaseCallBack? = null

    private val purchasesUpdatedListener = PurchasesUpdatedListener { billingResult, purchases ->
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                // Each purchase in the PURCHASED state sets the flags and calls the callback, so
                // two purchased items in one update call onSuccess twice and leave the last token
                // stored; other states are passed over.
                if (purchase.purchaseState == Purchase.PurchaseState.PURCHASED) {
                    MyConstants.isSubscribed = true
                    MyConstants.previousPurchaseToken = purchase.purchaseToken
                    purchaseCallBack?.onSuccess()
                }
            }
        } else {
            // A cancelled or failed flow, or an OK result with no purchase list, is only logged
            // and the subscription flags keep their values.
            Log.d(TAG, "Purchase not completed: $billingResult")
        }
    }

    fun initListener(purchaseCallBack: PurchaseCallBack) {
        this.purchaseCallBack = purchaseCallBack
    }

    fun setupBillingClient(context: Context, billingClientListener: BillingClientListener) {
        connect(context) { billingClientListener.onInitialized() }
    }

    /** Builds the client if needed and runs [onReady] once it is connected. */
    private fun connect(context: Context, onReady: (BillingClient) -> Unit) {
        // The application context is used, so the client held by this object does not keep an
        // activity alive.
        val client = billingClient ?: BillingClient.newBuilder(context.applicationContext)
            .setListener(purchasesUpdatedListener)
            .enablePendingPurchases()
            .build()
            .also { billingClient = it }
        // An already connected client runs the work at once, without a second startConnection.
        if (client.isReady) {
            onReady(client)
            return
        }
        client.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    onReady(client)
                } else {
                    // On a failed setup the work is dropped, so callers such as setupBillingClient
                    // never hear back.
                    Log.d(TAG, "Billing setup failed: $billingResult")
                }
            }

            override fun onBillingServiceDisconnected() {
                // Only logged; isReady then turns false, and the next connect call starts the
                // connection again.
                Log.d(TAG, "Billing service disconnected")
            }
        })
    }

    fun checkIfUserIsSubscribed(activity: Activity) {
        // The result is used only through the MyConstants fields that the query sets.
        queryOwnedSubscriptions(activity) { }
    }

    fun checkIfUserIsSubscribedWithCallBack(activity: Activity, listener: isUserSubscribedListener) {
        // The answer is posted to the UI thread, so the listener can update views.
        queryOwnedSubscriptions(activity) { subscribed ->
            activity.runOnUiThread { listener.isUserSubscribed(subscribed) }
        }
    }

    private fun queryOwnedSubscriptions(context: Context, onResult: (Boolean) -> Unit) {
        connect(context) { client ->
            val params = QueryPurchasesParams.newBuilder()
                .setProductType(BillingClient.ProductType.SUBS)
                .build()
            client.queryPurchasesAsync(params) { billingResult, purchases ->
                if (billingResult.responseCode != BillingClient.BillingResponseCode.OK) {
                    // On a failed query onResult is not called, and MyConstants keeps its earlier
                    // values.
                    Log.d(TAG, "Purchases query failed: $billingResult")
                    return@queryPurchasesAsync
                }
                // Only the first purchased subscription counts; with none, the user is marked
                // unsubscribed and the stored token is replaced.
                val owned = purchases.firstOrNull { it.purchaseState == Purchase.PurchaseState.PURCHASED }
                MyConstants.isSubscribed = owned != null
                MyConstants.previousPurchaseToken = owned?.purchaseToken ?: ""
                onResult(owned != null)
            }
        }
    }

    fun getProductDetails(productDetailsListener: ProductDetailsListener) {
        // Uses the application instance, so the query needs no activity.
        connect(DRNavigationApplication.getInstance()) { client ->
            val productList = subscriptionIds.map {
                QueryProductDetailsParams.Product.newBuilder()
                    .setProductId(it)
                    .setProductType(BillingClient.ProductType.SUBS)
                    .build()
            }
            val params = QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            // All three ids go in one request; on success the whole list is handed over as the
            // library returns it.
            client.queryProductDetailsAsync(params) { billingResult, productDetailsList ->
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    productDetailsListener.onProductsSuccess(productDetailsList)
                } else {
                    Log.d(TAG, "Product query failed: $billingResult")
                }
            }
        }
    }

    fun launchPurchaseFlow(activity: Activity, productDetails: ProductDetails, offerIndex: Int) {
        launchBillingFlow(activity, productDetails, offerIndex, null)
    }

    fun upgradeSubscription(activity: Activity, productDetails: ProductDetails, offerIndex: Int, oldPurchaseToken: String) {
        launchBillingFlow(activity, productDetails, offerIndex, oldPurchaseToken)
    }

    private fun launchBillingFlow(activity: Activity, productDetails: ProductDetails, offerIndex: Int, oldPurchaseToken: String?) {
        // offerIndex picks from the product's offers. An index past the end, such as 2 with two
        // offers, or a product without offers gives null, and no flow is launched.
        val offerToken = productDetails.subscriptionOfferDetails?.getOrNull(offerIndex)?.offerToken
        if (offerToken == null) {
            Log.d(TAG, "No offer $offerIndex for ${productDetails.productId}")
            return
        }
        val productDetailsParams = BillingFlowParams.ProductDetailsParams.newBuilder()
            .setProductDetails(productDetails)
            .setOfferToken(offerToken)
            .build()
        val builder = BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(productDetailsParams))
        // With an old token the flow replaces that subscription instead of buying one alongside
        // it.
        if (oldPurchaseToken != null) {
            builder.setSubscriptionUpdateParams(
                BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchaseToken)
                    .build()
            )
        }
        // The flow params are built before connecting; the purchase result arrives later in
        // purchasesUpdatedListener, not here.
        connect(activity) { client ->
            val result = client.launchBillingFlow(activity, builder.build())
            Log.d(TAG, "Purchase flow launched: $result")
        }
    }
}
