/*
 * Holds a list of Double coordinate values together with a type string.
 */
package com.almefen.gps.nearbyplacesresponse

data class Geometry(
    val coordinates: List<Double>,
    val type: String
)
