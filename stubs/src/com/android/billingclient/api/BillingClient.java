// Stand-in for Google Play Billing, which cannot be had here: the store lists three subscriptions, the user owns none and no purchase completes.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * A store connection that is always at hand. The store's catalogue holds the app's three subscriptions, each with
 * one base-plan offer; the account owns no purchase; every purchase sheet is left without buying, so the purchase
 * listener hears USER_CANCELED.
 */
public final class BillingClient {
    public static final class ProductType {
        public static final String SUBS = "subs";

        private ProductType() {
        }
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int DEVELOPER_ERROR = 5;

        private BillingResponseCode() {
        }
    }

    private static final List<ProductDetails> CATALOGUE = Arrays.asList(
            subscription("weekly_plan", "P1W", "$1.99"),
            subscription("monthly_plan", "P1M", "$4.99"),
            subscription("yearly_plan", "P1Y", "$29.99"));

    /** The account's subscriptions: none, as no purchase flow completes. */
    private static final List<Purchase> OWNED_SUBSCRIPTIONS = new ArrayList<>();

    private final PurchasesUpdatedListener purchasesUpdatedListener;
    private boolean ready;

    private BillingClient(PurchasesUpdatedListener purchasesUpdatedListener) {
        this.purchasesUpdatedListener = purchasesUpdatedListener;
    }

    /**
     * The context is ignored here, while the real builder needs it to reach the Play service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public boolean isReady() {
        return ready;
    }

    /**
     * Connects at once and calls back with OK before returning, whereas the real client binds to
     * the Play service asynchronously, may report a failure, and can later call
     * onBillingServiceDisconnected, which this stub never does.
     */
    public void startConnection(BillingClientStateListener listener) {
        ready = true;
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener listener) {
        if (!ready) {
            listener.onProductDetailsResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<ProductDetails> found = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.productList) {
            for (ProductDetails details : CATALOGUE) {
                if (details.getProductId().equals(product.productId) && details.getProductType().equals(product.productType)) {
                    found.add(details);
                }
            }
        }
        listener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), found);
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener listener) {
        if (!ready) {
            listener.onQueryPurchasesResponse(disconnected(), new ArrayList<>());
            return;
        }
        List<Purchase> owned = new ArrayList<>();
        if (ProductType.SUBS.equals(params.productType)) owned.addAll(OWNED_SUBSCRIPTIONS);
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK, ""), owned);
    }

    /** Opens the purchase sheet for a listed offer; the user leaves it without buying. */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!ready) return disconnected();
        if (params.productDetailsParamsList.isEmpty()) {
            return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "No product to buy.");
        }
        for (BillingFlowParams.ProductDetailsParams item : params.productDetailsParamsList) {
            if (!hasOffer(item.productDetails, item.offerToken)) {
                return new BillingResult(BillingResponseCode.DEVELOPER_ERROR, "Unknown offer token: " + item.offerToken);
            }
        }
        // No sheet is shown: the listener always hears USER_CANCELED with a null purchase list,
        // posted to the main thread, whereas the real flow opens Google Play's purchase screen and
        // can report a completed purchase.
        new Handler(Looper.getMainLooper()).post(() -> purchasesUpdatedListener.onPurchasesUpdated(
                new BillingResult(BillingResponseCode.USER_CANCELED, "The user left the purchase sheet."), null));
        return new BillingResult(BillingResponseCode.OK, "");
    }

    private static boolean hasOffer(ProductDetails details, String offerToken) {
        if (details == null || details.getSubscriptionOfferDetails() == null) return false;
        for (ProductDetails.SubscriptionOfferDetails offer : details.getSubscriptionOfferDetails()) {
            if (offer.getOfferToken().equals(offerToken)) return true;
        }
        return false;
    }

    private static BillingResult disconnected() {
        return new BillingResult(BillingResponseCode.SERVICE_DISCONNECTED, "Not connected; call startConnection first.");
    }

    private static ProductDetails subscription(String productId, String billingPeriod, String price) {
        ProductDetails.PricingPhases phases = new ProductDetails.PricingPhases(
                Collections.singletonList(new ProductDetails.PricingPhase(billingPeriod, price)));
        return new ProductDetails(productId, ProductType.SUBS,
                Collections.singletonList(new ProductDetails.SubscriptionOfferDetails(productId + "-base", phases)));
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null) throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }
}
