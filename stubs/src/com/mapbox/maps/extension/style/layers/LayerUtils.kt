// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: adding a layer to a style.
@file:JvmName("LayerUtils")

package com.mapbox.maps.extension.style.layers

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.layers.generated.LineLayer

fun Style.addLayer(layer: LineLayer) = addStyleLayer(layer)
