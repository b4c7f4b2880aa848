package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * A missing key gives an empty step list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Legs(

    @SerializedName("steps") var steps: ArrayList<Steps> = arrayListOf()

)
