/*
 * Pairs a latitude and longitude with a list of routable points.
 */
package com.almefen.gps.nearbyplacesresponse

data class Coordinates(
    val latitude: Double,
    val longitude: Double,
    val routable_points: List<RoutablePoint>
)
