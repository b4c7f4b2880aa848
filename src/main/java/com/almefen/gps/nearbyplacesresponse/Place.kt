/*
 * Holds a place's id and name, as the response gives them.
 */
package com.almefen.gps.nearbyplacesresponse

data class Place(
    val id: String,
    val name: String
)
