// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the line layer builder of the style DSL.
@file:JvmName("LineLayerKt")

package com.mapbox.maps.extension.style.layers.generated

fun lineLayer(layerId: String, sourceId: String, block: LineLayer.() -> Unit): LineLayer =
    LineLayer(layerId, sourceId).apply(block)
