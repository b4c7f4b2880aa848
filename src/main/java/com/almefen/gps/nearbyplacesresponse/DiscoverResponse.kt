/*
 * Holds an attribution string, a type string and a list of features.
 */
package com.almefen.gps.nearbyplacesresponse

data class DiscoverResponse(
    val attribution: String,
    val features: List<Feature>,
    val type: String
)
