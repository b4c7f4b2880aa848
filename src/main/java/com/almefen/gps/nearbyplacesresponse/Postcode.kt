/*
 * Holds a postcode's id and name, as the response gives them.
 */
package com.almefen.gps.nearbyplacesresponse

data class Postcode(
    val id: String,
    val name: String
)
