/*
 * Declares one callback, onInitialized, which implementers receive with no arguments.
 */
package com.almefen.gps

interface BillingClientListener {
    fun onInitialized()
}
