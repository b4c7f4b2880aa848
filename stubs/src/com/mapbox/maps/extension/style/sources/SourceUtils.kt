// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: adding a source to a style.
@file:JvmName("SourceUtils")

package com.mapbox.maps.extension.style.sources

import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource

fun Style.addSource(source: GeoJsonSource) = addStyleSource(source)
