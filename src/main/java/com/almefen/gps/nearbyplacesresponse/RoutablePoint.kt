/*
 * Latitude, longitude and name of one routable point of a place.
 */
package com.almefen.gps.nearbyplacesresponse

data class RoutablePoint(
    val latitude: Double,
    val longitude: Double,
    val name: String
)
