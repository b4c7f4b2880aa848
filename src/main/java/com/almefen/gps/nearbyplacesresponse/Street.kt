/*
 * Holds a street's id and name, as the response gives them.
 */
package com.almefen.gps.nearbyplacesresponse

data class Street(
    val id: String,
    val name: String
)
