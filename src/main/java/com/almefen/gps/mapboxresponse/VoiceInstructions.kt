package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * The spoken text; null when the key is absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class VoiceInstructions(

    @SerializedName("announcement") var announcement: String? = null

)
