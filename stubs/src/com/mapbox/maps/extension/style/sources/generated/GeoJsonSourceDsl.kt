// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the GeoJSON source builder of the style DSL.
@file:JvmName("GeoJsonSourceKt")

package com.mapbox.maps.extension.style.sources.generated

fun geoJsonSource(id: String, block: GeoJsonSource.Builder.() -> Unit): GeoJsonSource =
    GeoJsonSource.Builder(id).apply(block).build()
