package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * Duration in seconds and distance in metres stay null when their keys are absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Routes(

    @SerializedName("duration") var duration: Double? = null,
    @SerializedName("distance") var distance: Double? = null,
    @SerializedName("geometry") var geometry: Geometry? = null,
    @SerializedName("legs") var legs: ArrayList<Legs> = arrayListOf()

)
