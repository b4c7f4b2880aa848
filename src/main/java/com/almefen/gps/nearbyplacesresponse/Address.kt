/*
 * Holds three non-null address strings in a data class, so instances compare by value.
 */
package com.almefen.gps.nearbyplacesresponse

data class Address(
    val address_number: String,
    val name: String,
    val street_name: String
)
