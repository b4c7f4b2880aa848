// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the annotation plugin of a map view.
@file:JvmName("AnnotationsUtils")

package com.mapbox.maps.plugin.annotation

import com.mapbox.maps.MapView

val MapView.annotations: AnnotationPlugin
    get() = annotationPlugin
