/*
 * Shows a navigation screen that draws edge to edge and reads the destination from DRConstans. It
 * builds a one-second, high-accuracy location request and copies the steps, distance and duration
 * of a cached route from MyConstants.mapboxResponse. It then zooms the map, loads a street style
 * and sets up a custom location puck. getRoute runs before onMapReady, so the route totals are
 * already set when the map begins loading.
 */
package com.almefen.gps

import android.location.Location
import android.os.Bundle
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.Priority
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.locationcomponent.location
import com.almefen.gps.comman.DRConstans
import com.almefen.gps.mapboxresponse.MapboxResponse
import com.almefen.gps.mapboxresponse.Steps
import java.util.Timer

class CustomNavigationReRoutingActivity : AppCompatActivity() {
    private val TAG = "CustomNavigationReRoutingActivity"
    private lateinit var mapView: MapView
    private lateinit var tvInstruction: TextView
    private lateinit var tvDistanceRemaining: TextView
    private lateinit var tvTimeRemaining: TextView
    private lateinit var tvSpeed: TextView
    private lateinit var tvTimeToReach: TextView
    private lateinit var ivDirection: ImageView

    var stepsList: List<Steps> = emptyList()
    var layerIndex = 0
    var layerSourceIndex = 0
    var index = 0
    var requestCounter = 0
    var layerId: String = ""
    private var layerSourceId = ""
    var instruction = ""

    private var previousLocation: Location? = null
    private var previousTimestamp: Long = 0
    private var previousDistance = 0.0
    private var timer: Timer? = null
    private var isTimerRunning = false
    private var startTimeMillis: Long = 0
    private var distanceToNextIntersection = 0.0
    private var remainingTotalDistance = 0.0
    private var estimatedTotalTimeSeconds: Double = 0.0
    var distanceFlag: Boolean = false
    var timeToReachFlag: Boolean = false
    private val stopThresholdSpeed: Int = 5

    private val LINE_WIDTH = 6.0

    var destLat = 0.0
    var destLng = 0.0
    var totalDistanceToDestination = 0.0
    private var fusedLocationClient: FusedLocationProviderClient? = null
    private lateinit var locationRequest: LocationRequest
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_customnavigationrerouting)
        // Because setDecorFitsSystemWindows is false, the root gets padding equal to the system
        // bar insets so content is not drawn under the bars. Light appearance gives dark bar
        // icons. The insets are returned unconsumed so that child views still receive them.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            WindowCompat.getInsetsController(
                window,
                v
            ).isAppearanceLightStatusBars = true // Dark status bar icons
            WindowCompat.getInsetsController(
                window,
                v
            ).isAppearanceLightNavigationBars = true // Dark nav bar icons
            insets
        }
        mapView = findViewById(R.id.myMapView)
        tvInstruction = findViewById(R.id.tvInstruction)
        tvDistanceRemaining = findViewById(R.id.tvDistanceRemaining)
        tvTimeRemaining = findViewById(R.id.tvTimeRemaining)
        tvSpeed = findViewById(R.id.tvSpeed)
        tvTimeToReach = findViewById(R.id.tvTimeToReach)
        ivDirection = findViewById(R.id.ivDirection)

        // Point keeps longitude and latitude separately, so each is read with its own accessor.
        destLat = DRConstans.destinationPosition.latitude()
        destLng = DRConstans.destinationPosition.longitude()

        layerId = "layerId"
        layerSourceId = "sourceId"

        fusedLocationClient = LocationServices.getFusedLocationProviderClient(this)

        // Set up location request
        locationRequest = LocationRequest.create().apply {
            interval = 1000 // Update every second
            fastestInterval = 1000
            priority = Priority.PRIORITY_HIGH_ACCURACY
        }
        // getRoute depends only on the cached response, not on the map, so it can run before the
        // style loads.
        getRoute()
        onMapReady()
    }

    private fun onMapReady() {
        // Sets only the zoom, with no center, so the camera keeps its current position until
        // updateCamera supplies one.
        mapView.getMapboxMap().setCamera(
            CameraOptions.Builder()
                .zoom(14.0)
                .build()
        )
        // The puck is configured inside the style-loaded callback, so its settings are applied
        // only after the style finishes loading.
        mapView.getMapboxMap().loadStyleUri("mapbox://styles/mapbox/streets-v11") {
            initLocationComponent()
        }
    }

    private fun initLocationComponent() {
        mapView.location.updateSettings {
            enabled = true
            locationPuck = LocationPuck2D(
                bearingImage = AppCompatResources.getDrawable(this@CustomNavigationReRoutingActivity, R.drawable.mapbox_user_puck_icon_app),
                shadowImage = AppCompatResources.getDrawable(this@CustomNavigationReRoutingActivity, R.drawable.mapbox_user_icon_shadow_app),
                scaleExpression = interpolate {
                    linear()
                    zoom()
                    stop {
                        literal(0.0)
                        literal(0.6)
                    }
                    stop {
                        literal(20.0)
                        literal(1.0)
                    }
                }.toJson()
            )
        }
    }

    /**
     * When the cached response is null, the fields keep their previous values. Only the first
     * route and its first leg are read. Any exception is swallowed, such as an empty list, a null
     * geometry, distance or duration, or a non-Double coordinate. Fields assigned before the
     * failing step stay set, so stepsList can change while the totals do not.
     */
    private fun getRoute() {
        try {
                val bounds: MutableList<Point> = mutableListOf()
                val response: MapboxResponse? = MyConstants.mapboxResponse
                response?.let {
                    val coordinates = it.routes[0].geometry!!
                    // Each coordinate pair is destructured longitude first, matching GeoJSON
                    // order, and cast to Double before becoming a Point.
                    coordinates.coordinates.forEachIndexed { routeIndex, doubleDoubleMutableMap ->
                        val (lon, lat) = doubleDoubleMutableMap
                        val point = Point.fromLngLat(lon as Double, lat as Double)
                        bounds.add(point)
                    }
                    stepsList = response.routes[0].legs[0].steps
                    // The Mapbox Directions API reports route distance in meters and duration in
                    // seconds.
                    totalDistanceToDestination = response.routes[0].distance!!
                    estimatedTotalTimeSeconds = response.routes[0].duration!!
                 }

        } catch (_: Exception) {
        }

    }

    /**
     * Point.fromLngLat takes longitude first, so the lat and lng parameters are passed in reverse
     * order. The camera is re-centered at zoom 15, one level closer than the initial zoom of 14.
     */
    private fun updateCamera(lat: Double, lng: Double) {
        mapView.getMapboxMap().setCamera(
            CameraOptions.Builder()
                .center(Point.fromLngLat(lng, lat))
                .zoom(15.0)
                .build()
        )
    }

}
