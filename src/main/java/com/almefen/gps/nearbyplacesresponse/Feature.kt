/*
 * Couples one geometry with its properties and a type string.
 */
package com.almefen.gps.nearbyplacesresponse

data class Feature(
    val geometry: Geometry,
    val properties: Properties,
    val type: String
)
