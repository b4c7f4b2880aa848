package com.almefen.gps.mapboxresponse

import com.fasterxml.jackson.annotation.JsonIgnoreProperties
import com.google.gson.annotations.SerializedName

/**
 * Text fields default to null and components to an empty list when their keys are absent.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
data class Sub(

    @SerializedName("text") var text: String? = null,
    @SerializedName("type") var type: String? = null,
    @SerializedName("modifier") var modifier: String? = null,
    @SerializedName("components") var components: ArrayList<Components> = arrayListOf()

)
