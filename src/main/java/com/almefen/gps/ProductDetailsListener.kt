package com.almefen.gps

import com.android.billingclient.api.ProductDetails

/**
 * Receives product details for billing; only the success case is reported here.
 */
interface ProductDetailsListener {
    /**
     * Called when Product details are successfully fetched
     */
    fun onProductsSuccess(mList: List<ProductDetails>)
}
