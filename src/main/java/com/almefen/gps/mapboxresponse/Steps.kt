package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * Distance in metres stays null when absent; missing instruction lists are empty.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Steps(

    @SerializedName("distance") var distance: Double? = null,
    @SerializedName("geometry") var geometry: Geometry? = null,
    @SerializedName("bannerInstructions") var bannerInstructions: ArrayList<BannerInstructions> = arrayListOf(),
    @SerializedName("voiceInstructions") var voiceInstructions: ArrayList<VoiceInstructions> = arrayListOf()

)
