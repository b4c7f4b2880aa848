/*
 * Holds one component's type and text strings, both nullable; Jackson skips any unknown JSON keys.
 */
package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

@JsonIgnoreProperties(ignoreUnknown = true)
data class Components(

    @SerializedName("type") var type: String? = null,
    @SerializedName("text") var text: String? = null

)
