/*
 * Groups the address, country, locality, place, postcode and street records describing one
 * location.
 */
package com.almefen.gps.nearbyplacesresponse

data class Context(
    val address: Address,
    val country: Country,
    val locality: Locality,
    val place: Place,
    val postcode: Postcode,
    val street: Street
)
