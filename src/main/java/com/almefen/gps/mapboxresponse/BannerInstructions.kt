/*
 * Maps one banner instruction. When the JSON omits sub or primary, they start as empty instances,
 * while distanceAlongGeometry stays null.
 */
package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

@JsonIgnoreProperties(ignoreUnknown = true)
data class BannerInstructions(

    @SerializedName("sub") var sub: Sub? = Sub(),
    @SerializedName("primary") var primary: Primary? = Primary(),
    @SerializedName("distanceAlongGeometry") var distanceAlongGeometry: Double? = null

)
