package com.almefen.gps.nearbyplacesresponse

/**
 * The place's own fields; name and full_address are what the lists show.
 */
data class Properties(
    val context: Context,
    val coordinates: Coordinates,
    val external_ids: ExternalIds,
    val full_address: String,
    val metadata: Metadata,
    val name: String
)
