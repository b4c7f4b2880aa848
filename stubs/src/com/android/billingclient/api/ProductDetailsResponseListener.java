// Stand-in for Google Play Billing, which cannot be had here: the store lists three subscriptions, the user owns none and no purchase completes.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList);
}
