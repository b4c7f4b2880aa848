// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the location puck. While enabled and its map
// view is attached, it takes fixes from the platform LocationManager (GPS provider, starting from the last known
// fix), moves the puck and tells its position and bearing listeners.
@file:JvmName("LocationComponentUtils")

package com.mapbox.maps.plugin.locationcomponent

import android.content.Context
import android.location.Location
import android.location.LocationListener
import android.location.LocationManager
import android.os.Handler
import android.os.Looper
import com.mapbox.geojson.Point
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.LocationPuck2D
import java.util.concurrent.CopyOnWriteArrayList

class LocationComponentSettings {
    var enabled: Boolean = false
    var locationPuck: LocationPuck2D? = null
}

class LocationComponentPlugin(private val mapView: MapView) {
    val settings = LocationComponentSettings()
    var lastPosition: Point? = null
        private set
    var lastBearing: Double = 0.0
        private set
    private val positionListeners = CopyOnWriteArrayList<OnIndicatorPositionChangedListener>()
    private val bearingListeners = CopyOnWriteArrayList<OnIndicatorBearingChangedListener>()
    private var listening = false
    private val locationListener = LocationListener { onFix(it) }

    fun updateSettings(block: LocationComponentSettings.() -> Unit) {
        settings.block()
        if (settings.enabled) onStart() else onStop()
        mapView.invalidate()
    }

    fun addOnIndicatorPositionChangedListener(listener: OnIndicatorPositionChangedListener) {
        positionListeners.add(listener)
    }

    fun addOnIndicatorBearingChangedListener(listener: OnIndicatorBearingChangedListener) {
        bearingListeners.add(listener)
    }

    /** Starts taking fixes when the puck is enabled and the view is attached. */
    fun onStart() {
        if (listening || !settings.enabled || !mapView.isAttachedToWindow) return
        val manager = mapView.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        try {
            manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, locationListener, Looper.getMainLooper())
            listening = true
            val last = manager.getLastKnownLocation(LocationManager.GPS_PROVIDER)
            if (last != null) Handler(Looper.getMainLooper()).post { if (listening) onFix(last) }
        } catch (e: SecurityException) {
            // No location permission: the puck stays where it is, as the real plugin does.
        }
    }

    fun onStop() {
        if (!listening) return
        val manager = mapView.context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        manager.removeUpdates(locationListener)
        listening = false
    }

    private fun onFix(location: Location) {
        val point = Point.fromLngLat(location.longitude, location.latitude)
        lastPosition = point
        if (location.hasBearing()) lastBearing = location.bearing.toDouble()
        mapView.invalidate()
        for (listener in positionListeners) listener.onIndicatorPositionChanged(point)
        for (listener in bearingListeners) listener.onIndicatorBearingChanged(lastBearing)
    }
}

val MapView.location: LocationComponentPlugin
    get() = locationComponentPlugin
