// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: adding a layer to a style, reading it back.
@file:JvmName("LayerUtils")

package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.LineLayer

fun Style.addLayer(layer: LineLayer) = addStyleLayer(layer)

fun Style.getLayer(layerId: String): LineLayer? = getStyleLayer(layerId)
