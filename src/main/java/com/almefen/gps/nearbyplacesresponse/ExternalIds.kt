/*
 * Wraps one non-null external identifier string in a data class compared by value.
 */
package com.almefen.gps.nearbyplacesresponse

data class ExternalIds(
    val foursquare: String
)
