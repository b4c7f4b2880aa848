package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * A Directions answer; a missing key gives an empty route list.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class MapboxResponse(

    @SerializedName("routes") var routes: ArrayList<Routes> = arrayListOf()

)
