/*
 * Holds a locality's id and name, as the response gives them.
 */
package com.almefen.gps.nearbyplacesresponse

data class Locality(
    val id: String,
    val name: String
)
