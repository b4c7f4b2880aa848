// Stand-in for Google Play Billing, which cannot be had here: the store lists three subscriptions, the user owns none and no purchase completes.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingSetupFinished(BillingResult billingResult);
    void onBillingServiceDisconnected();
}
