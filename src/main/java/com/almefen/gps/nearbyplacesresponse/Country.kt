/*
 * Holds a country's name alongside its two country code strings.
 */
package com.almefen.gps.nearbyplacesresponse

data class Country(
    val country_code: String,
    val country_code_alpha_3: String,
    val name: String
)
