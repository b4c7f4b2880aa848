// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a new point annotation manager on the map.
@file:JvmName("PointAnnotationManagerKt")

package com.mapbox.maps.plugin.annotation.generated

import com.mapbox.maps.plugin.annotation.AnnotationPlugin

fun AnnotationPlugin.createPointAnnotationManager(): PointAnnotationManager = createAnnotationManager()
