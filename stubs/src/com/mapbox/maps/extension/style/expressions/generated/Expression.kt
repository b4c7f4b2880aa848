// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a style expression, kept as its JSON text.
package com.mapbox.maps.extension.style.expressions.generated

class Expression(private val json: String) {
    fun toJson(): String = json

    override fun toString(): String = json
}
