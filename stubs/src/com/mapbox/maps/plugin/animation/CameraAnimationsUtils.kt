// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the camera plugin of a map view.
@file:JvmName("CameraAnimationsUtils")

package com.mapbox.maps.plugin.animation

import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.MapboxMap

val MapView.camera: CameraAnimationsPlugin
    get() = cameraAnimationsPlugin

fun MapboxMap.easeTo(cameraOptions: CameraOptions, animationOptions: MapAnimationOptions? = null) {
    setCamera(cameraOptions)
}
