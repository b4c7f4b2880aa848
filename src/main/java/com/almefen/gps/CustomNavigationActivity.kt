/*
 * Runs a turn-by-turn navigation screen over a Mapbox map for the route held in
 * MyConstants.mapboxResponse. onCreate binds the views and calls initMap. initMap's style callback
 * turns on the location puck, centres the camera and passes the response to drawRoute, which fills
 * the summary, the first instruction and the route vertices. After that, the puck listener handles
 * each position. A position at least 10 m from the last accepted one moves the camera, picks the
 * current step by its end point and repaints the travelled part of the route in gray. Every update
 * after the first refreshes the speed readout. isKM and shouldPlay, toggled by buttons, set the
 * units of the readouts and whether announcements are spoken through TextToSpeech.
 */
package com.almefen.gps

import android.annotation.SuppressLint
import android.app.AlertDialog
import android.location.Location
import android.os.Bundle
import android.speech.tts.TextToSpeech
import android.util.Log
import android.view.View
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationRequest
import com.makeramen.roundedimageview.RoundedDrawable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.lineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.geoJsonSource
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.camera
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.almefen.gps.ads.AdsManagerAdmob
import com.almefen.gps.comman.DRConstans
import com.almefen.gps.mapboxresponse.MapboxResponse
import com.almefen.gps.mapboxresponse.Steps
import com.almefen.gps.mapboxresponse.VoiceInstructions

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.roundToInt
import kotlin.math.sin
import kotlin.math.sqrt

/**
 * Keeps the route, the step and voice progress and the last positions as mutable fields. These are
 * read and written from onCreate, the button listeners and the map callbacks.
 */
class CustomNavigationActivity : AppCompatActivity() {
    var mapViewCustomNavigationActivity: MapView? = null
    lateinit var textViewInstructionsText: TextView
    lateinit var textViewSpeed: TextView
    lateinit var textViewTime: TextView
    lateinit var textViewDestinationTime: TextView
    lateinit var textViewDistance: TextView
    lateinit var imageButtonStop: ImageButton
    lateinit var imageButtonSound: ImageButton
    lateinit var relativeLayoutDistanceUnit: RelativeLayout
    lateinit var textViewDistanceUnit: TextView
    lateinit var textViewSpeedUnit: TextView
    private var fusedLocationClient: FusedLocationProviderClient? = null
    /**
     * Set in each style-load callback; the later load in drawRoute repoints it, and that is the
     * style updateCameraLine edits. Being lateinit, reading it before any load completes throws.
     */
    lateinit var currentStyle: Style
    /**
     * Position and time of the previous puck callback. Both are replaced on every callback,
     * processed or not, so speed is measured between consecutive callbacks.
     */
    private var previousLocationSpeed: Location? = null
    private var previousTime: Long = 0
    /**
     * Total route length in kilometres, set once in drawRoute. The unit toggle redraws the
     * distance readout from it, so the readout shows the whole route, not what remains.
     */
    var distanceKM = 0.0
    var duration: Double? = 0.0
    /**
     * Last processed position. Changed only when shouldProcessLocationUpdate accepts a point, so
     * the camera, the step search and the covered line all use the same throttled position.
     */
    var currentLat=0.0
    var currentLng=0.0
    var totalDistanceToDestination=0.0
    var TAG: String = "CustomNavigationActivity"
    private var locationRequest: LocationRequest? = null
    /**
     * Reference point for the 10 m throttle. Only accepted positions replace it; rejected ones
     * leave it where it is.
     */
    private var previousLocation: Point? = null
    private val MIN_DISTANCE_THRESHOLD = 10.0 // meters
    private var runnable: Runnable? = null

    /**
     * Index in stepsList of the step whose end point was last matched. It starts at 0, so being
     * near the end of step 0 does not announce that step again; drawRoute already showed its first
     * announcement.
     */
    private var lastStepPosition: Int = 0
    /**
     * Steps of the first leg of the first route, set in drawRoute. While empty, updateInstructions
     * finds nothing.
     */
    private var stepsList = ArrayList<Steps>()
    var index = 0
    /**
     * Radius in metres used by areCoordinatesInRadius, both to match a step's end point and to
     * advance voice announcements.
     */
    private val radius=10.0
    /**
     * Announcements of the current step. voiceLastIndex points at the one last shown, and
     * latVoice/lngVoice hold the position where the step was entered.
     */
    private var voiceInstructionsList = ArrayList<VoiceInstructions>()
    private var latVoice = 0.0
    private var lngVoice = 0.0
    private var voiceLastIndex = 0
    var requestCounter = 0
    private var updateCounter = 0
    private val updateThreshold = 5
    /**
     * Route vertex closest to the last processed position. It is first set to the route's first
     * vertex when the route line is built.
     */
    lateinit var nearestPoint: Point
    /**
     * Route vertices in route order, built from the route geometry. updateCameraLine searches it
     * and cuts the travelled prefix from it.
     */
    val mFeatureList = ArrayList<Point>()
    /**
     * -1 marks that no vertex has been measured yet in the current search.
     */
    private var nearestPointDistance: Double = -1.0
    /**
     * Ids for the gray travelled line and for the full route line. The covered pair is removed and
     * added again on each processed update; the to-cover pair is added once.
     */
    val layerIdCovered = "layer-id-covered"
    val sourceIdCovered = "source-id-covered"
    val layerIdToCover = "layer-id-to-cover"
    val sourceIdToCover = "source-id-to-cover"
    /**
     * Whether announcements are spoken, toggled by the sound button. Instruction text and icons
     * update either way.
     */
    private var shouldPlay = true
    /**
     * true shows kilometres. onCreate flips it once at start, so the screen opens in miles.
     */
    private var isKM = true
    var layerId = "";
    private var layerSourceId = "";
    /**
     * Base width. The full route is drawn at 2.0 and the travelled part at 4.0, so the gray line
     * covers the route beneath it.
     */
    private val LINE_WIDTH = 6.0
    var instruction = ""
    private var previousDistance = 0.0

    var destLat = 0.0
    var destLng = 0.0

    var layerIndex = 0
    var layerSourceIndex = 0

    var timeToReachFlag = false
    var distanceFlag = false
    private var distanceToNextIntersection = 0.0
    private var remainingTotalDistance = 0.0
    private var estimatedTotalTimeSeconds: Double = 0.0
    private var previousTimestamp: Long = 0
    private val stopThresholdSpeed=5

    /**
     * Views are bound before initMap because its style callback and drawRoute write to them. The
     * route is drawn only inside that callback, not by the time initMap returns.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Lets the layout draw behind the system bars. The insets listener below then pads the
        // root view by the bar sizes so content is not hidden under them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_customnavigation)
        val rootView = findViewById<View>(R.id.root)
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val barInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())

            v.setPadding(barInsets.left, barInsets.top, barInsets.right, barInsets.bottom)
            val controller = WindowCompat.getInsetsController(window, v)
            // Light bar appearance asks for dark status and navigation bar icons, suited to a
            // light background.
            controller.isAppearanceLightStatusBars = true
            controller.isAppearanceLightNavigationBars = true

            // The insets are returned unconsumed, so child views still receive them.
            return@setOnApplyWindowInsetsListener insets
        }
        mapViewCustomNavigationActivity = findViewById(R.id.mapViewCustomNavigationActivity)
        textViewInstructionsText = findViewById(R.id.textViewInstructionsText)
        textViewSpeed = findViewById(R.id.textViewSpeed)
        textViewTime = findViewById(R.id.textViewTime)
        textViewDestinationTime = findViewById(R.id.textViewDestinationTime)
        textViewDistance = findViewById(R.id.textViewDistance)
        imageButtonStop = findViewById(R.id.imageButtonStop)
        imageButtonSound = findViewById(R.id.imageButtonSound)
        relativeLayoutDistanceUnit = findViewById(R.id.relativeLayoutDistanceUnit)
        textViewDistanceUnit = findViewById(R.id.textViewDistanceUnit)
        textViewSpeedUnit = findViewById(R.id.textViewSpeedUnit)
        imageViewTurnInstruction = findViewById(R.id.imageViewTurnInstruction)
        initMap()
        // Stop does not end navigation directly; it goes through the confirmation dialog.
        imageButtonStop.setOnClickListener {
            showDialog()
        }
        // Only the flag and the icon change; speech already in progress is not stopped.
        imageButtonSound.setOnClickListener {
            if (!shouldPlay) {
                imageButtonSound.setImageDrawable(getDrawable(R.drawable.navigationsoundbg))
                shouldPlay = true
            } else {
                imageButtonSound.setImageDrawable(getDrawable(R.drawable.navigationsoundoffbg))
                shouldPlay = false
            }
        }
        // Switches every unit-bearing readout: the label, the total distance redrawn from
        // distanceKM, the speed label and the instruction text. The speed number itself changes
        // only on the next position update.
        relativeLayoutDistanceUnit.setOnClickListener {
            if (isKM) {
                textViewDistanceUnit.text = "Miles"
                isKM = false
                showDistance(distanceKM)
                textViewSpeedUnit.text = "Miles"
                Log.d(
                    TAG,
                    "TextViewInstructionsText " + textViewInstructionsText.text.toString()
                )
                // Converts the text currently on screen, so whatever number it holds is taken as
                // being in the previous unit.
                checkInstructionsUnit(textViewInstructionsText.text.toString())
            } else {
                textViewDistanceUnit.text = "KM"
                isKM = true
                showDistance(distanceKM)
                textViewSpeedUnit.text = "KM"
                Log.d(
                    TAG,
                    "TextViewInstructionsText " + textViewInstructionsText.text.toString()
                )
                checkInstructionsUnit(textViewInstructionsText.text.toString())
            }
        }
        // Initialisation completes asynchronously, and its result is only logged.
        textToSpeech = TextToSpeech(this) {
            if (it == TextToSpeech.SUCCESS) {
                Log.d(TAG, "TextToSpeech Initializated")
            } else {
                Log.d(TAG, "TextToSpeech Failed")
            }

        }
        var linearLayoutBanner = findViewById<LinearLayout>(R.id.banner_layout)

        // The banner is shown only to users who are not subscribed and only when large navigation
        // banners are allowed; otherwise its container is hidden.
        if (!MyConstants.isSubscribed) {
            if (MyConstants.canShowLargeBannerNavigation) {
                AdsManagerAdmob.showAdMobLargeBannerAd(
                    this,
                    linearLayoutBanner,
                    "ca-app-pub-0000000000000000/0000000000"
                )
            } else {
                linearLayoutBanner.visibility = View.GONE
            }
        } else {
            linearLayoutBanner.visibility = View.GONE
        }
        // Runs the same switch as the unit button once at start-up. Since isKM begins true and
        // nothing changes it earlier in onCreate, this always lands in miles.
        if (isKM) {
            textViewDistanceUnit.text = "Miles"
            isKM = false
            showDistance(distanceKM)
            textViewSpeedUnit.text = "Miles"
            Log.d(
                TAG,
                "TextViewInstructionsText " + textViewInstructionsText.text.toString()
            )
            checkInstructionsUnit(textViewInstructionsText.text.toString())
        } else {
            textViewDistanceUnit.text = "KM"
            isKM = true
            showDistance(distanceKM)
            textViewSpeedUnit.text = "KM"
            Log.d(
                TAG,
                "TextViewInstructionsText " + textViewInstructionsText.text.toString()
            )
            checkInstructionsUnit(textViewInstructionsText.text.toString())
        }

    }



    /**
     * Created in onCreate and shut down in onDestroy; every caller reaches it through a null-safe
     * call.
     */
    private var textToSpeech: TextToSpeech? = null
    lateinit var imageViewTurnInstruction: ImageView

    /**
     * Back asks for confirmation through the same dialog as the stop button instead of leaving at
     * once.
     */
    override fun onBackPressed() {
        showDialog()
    }

    /**
     * Releases the speech engine before the activity is torn down.
     */
    override fun onDestroy() {
        textToSpeech?.shutdown()
        super.onDestroy()
    }

    /**
     * Not cancelable, so only the two buttons close it; Yes also finishes the activity.
     */
    private fun showDialog() {
        val builder = AlertDialog.Builder(this)
        builder.setMessage("Are you Sure you want to close Naviagation?")
            .setCancelable(false)
            .setPositiveButton(resources.getString(R.string.txt_yes)) { dialog, _ ->
                dialog.cancel()
                finish()
            }
            .setNegativeButton(resources.getString(R.string.txt_no)) { dialog, _ ->
                dialog.cancel()
            }
        builder.create().show()

    }

    /**
     * All map work starts in the style callback: the puck and its position listener, the first
     * camera and the route. A missing route response closes the screen with a toast. Exceptions
     * here, including one from the location check, are only printed, and the activity stays open
     * with no style loaded.
     */
    private fun initMap() {
        try {
            // Fails early when no current location is known
            DRConstans.Mcurrentlocation.longitude
            // Loading the style is asynchronous; nothing after this call in initMap waits for it.
            mapViewCustomNavigationActivity?.getMapboxMap()?.loadStyleUri(
                "mapbox://styles/mapbox/streets-v11"
            ) { style ->
                currentStyle = style
                // currentStyle is assigned first because the listener registered here edits it in
                // updateCameraLine.
                initLocationComponent()
                showCameratoMap()
                if (MyConstants.mapboxResponse != null) {
                    drawRoute(MyConstants.mapboxResponse!!)
                } else {
                    Toast.makeText(
                        this,
                        "Unexpected Error, Please try again",
                        Toast.LENGTH_SHORT
                    ).show()
                    finish()
                }
            }
        } catch (ex: Exception) {
            ex.printStackTrace()
        }


    }

    /**
     * Uses only the first route and its first leg. The header values come from the route totals.
     * The first announcement of the first step sets the opening instruction text and icon. The
     * route line is added in a second style load, so mFeatureList and the route layers exist only
     * after that load's callback, while the destination marker is created at once. Any exception,
     * such as an empty route or step list or a null hit by !!, is printed and skips the rest of
     * the setup.
     */
    @SuppressLint("SetTextI18n")
    private fun drawRoute(mapboxResponse: MapboxResponse) {
        try {
            val duration = mapboxResponse.routes[0].duration
            Log.d(TAG, "Time Seconds $duration")
            val distance = mapboxResponse.routes[0].distance
            // Converts metres to kilometres: 12345 m gives 12.345.
            distanceKM = distance!! / 1000
            val timeFormat = calculateTime(duration!!)
            textViewTime.text = timeFormat.toString()

            showDistance(distanceKM)

            //Set Destination Time
            val currentTime = Calendar.getInstance()
            // Arrival is now plus the duration, truncated to whole seconds: 5430 s added at 14:05
            // shows 15:35.
            currentTime.add(Calendar.SECOND, duration.toInt())
            val desTime = SimpleDateFormat("HH:mm", Locale.getDefault()).format(currentTime.time)
            textViewDestinationTime.text = desTime

            //Add Instructions
            stepsList = mapboxResponse.routes[0].legs[0].steps
            val instructionTextPrimary =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].primary!!.text.toString()
            val instructionTypePrimary =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].primary!!.type.toString()
            val instructionModifierPrimary =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].primary!!.modifier.toString()
            // sub may be absent; the safe call then turns the value into the text null, which is
            // only logged.
            val instructionTextSub =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].sub?.text.toString()
            val instructionTypeSub =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].sub?.type.toString()
            val instructionModifierSub =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].sub?.modifier.toString()
            val instructionDistanceAlongGeometry =
                mapboxResponse.routes[0].legs[0].steps[0].bannerInstructions[0].distanceAlongGeometry.toString()
            val instructionDistance =
                mapboxResponse.routes[0].legs[0].steps[0].distance.toString()

            Log.d(TAG, "InstructionTextPrimary " + instructionTextPrimary)
            Log.d(TAG, "InstructionTypePrimary " + instructionTypePrimary)
            Log.d(TAG, "InstructionModifierPrimary " + instructionModifierPrimary)
            Log.d(TAG, "InstructionTextSub " + instructionTextSub)
            Log.d(TAG, "InstructionTypeSub " + instructionTypeSub)
            Log.d(TAG, "InstructionModifierSub " + instructionModifierSub)
            Log.d(
                TAG,
                "InstructiondistanceAlongGeometry " + instructionDistanceAlongGeometry
            )
            Log.d(TAG, "Instructiondistance " + instructionDistance)
            //Add Voice Instructions
            val voiceText =
                mapboxResponse.routes[0].legs[0].steps[0].voiceInstructions[0].announcement
            // The icon and the text both come from the announcement, not from the banner text
            // logged above.
            addInstructionImage(voiceText)
            checkInstructionsUnit(voiceText)
            //Draw Route
            mapViewCustomNavigationActivity?.getMapboxMap()?.loadStyleUri(
                "mapbox://styles/mapbox/streets-v11"
            ) {
                // This load replaces the style loaded in initMap. currentStyle is repointed so
                // later layer edits go to the style now shown.
                currentStyle = it
                mFeatureList.clear()
                // Each geometry coordinate is a [longitude, latitude] pair, matching
                // Point.fromLngLat's argument order.
                for (i in 0 until mapboxResponse.routes[0].geometry!!.coordinates.size) {
                    mFeatureList.add(
                        Point.fromLngLat(
                            mapboxResponse.routes[0].geometry!!.coordinates[i][0],
                            mapboxResponse.routes[0].geometry!!.coordinates[i][1]
                        )
                    )
                }
                //Set Nearest Point
                nearestPoint = mFeatureList[0]
                //Start Draw Route
                val singleFeature = Feature.fromGeometry(
                    LineString.fromLngLats(
                        mFeatureList
                    )
                )
                val featureCollection = FeatureCollection.fromFeatures(
                    listOf(
                        singleFeature
                    )
                )
                val source = geoJsonSource(sourceIdToCover) {
                    featureCollection(
                        featureCollection
                    )
                }
                // The full route goes in first, so the covered layer added later by
                // updateCameraLine is drawn above it.
                it.addSource(source)
                // create layer
                it.addLayer(
                    lineLayer(
                        layerIdToCover,
                        sourceIdToCover,
                    ) {

                        lineWidth(LINE_WIDTH / 3)
                        lineCap(LineCap.ROUND)
                        lineJoin(LineJoin.ROUND)
                        lineColor(
                            ContextCompat.getColor(
                                applicationContext,
                                R.color.colorPrimaryNavigation
                            )
                        )
                    }
                )
            }
            //Draw Destination Marker
            val annotationPlugin = mapViewCustomNavigationActivity?.let {
                it.annotations
            }
            // A new annotation manager is created on each call of drawRoute.
            val pointAnnotationManager = annotationPlugin?.createPointAnnotationManager()
            val pointAnnotationOptions: PointAnnotationOptions = PointAnnotationOptions()
                .withPoint(
                    Point.fromLngLat(
                        DRConstans.destinationPosition.longitude(),
                        DRConstans.destinationPosition.latitude()
                    )
                )
                .withIconImage(
                    RoundedDrawable.drawableToBitmap(
                        AppCompatResources.getDrawable(
                            this,
                            R.drawable.red_marker
                        )!!
                    )
                )
            val pointAnnotation = pointAnnotationManager?.create(pointAnnotationOptions)
        } catch (ex: Exception) {
            ex.printStackTrace()
        }
    }

    /**
     * Shows two decimals, formatted with the default locale: 12.3456 km shows 12.35 Km, or 7.67
     * Miles after conversion. The parameter shadows the field, so the caller chooses the value
     * shown.
     */
    private fun showDistance(distanceKM: Double) {
        if (isKM) {
            var distanceFinal = "%.2f".format(distanceKM)
            textViewDistance.text = "$distanceFinal Km"
        } else {
            var miles = kilometersToMiles(distanceKM)
            var distanceFinal = "%.2f".format(miles)
            textViewDistance.text = "$distanceFinal Miles"
        }
    }

    /**
     * Multiplies by 0.621371 miles per kilometre: 10 km gives 6.21371.
     */
    fun kilometersToMiles(kilometers: Double): Double {
        val conversionFactor = 0.621371
        return kilometers * conversionFactor
    }

    /**
     * Takes seconds and truncates both parts. 5430 s gives 1 hour with 1830 s left, which is 30
     * minutes, so the result is 1hr, 30min with a trailing space; leftover seconds are dropped.
     */
    private fun calculateTime(time: Double): String {
        val hours = (time / 3600).toInt()
        val minutes = (time % 3600).toInt() / 60
        return "$hours" + "hr, " + "$minutes" + "min "

    }

    /**
     * Turns on the puck and registers the position listener that drives all per-update work. The
     * puck's scale follows zoom linearly from 0.6 at zoom 0 to 1.0 at zoom 20, so it is 0.8 at
     * zoom 10.
     */
    private fun initLocationComponent() {
        val locationComponentPlugin = mapViewCustomNavigationActivity!!.location
        locationComponentPlugin.updateSettings {
            this.enabled = true
            locationPuck =
                LocationPuck2D(
                    topImage = null,
                    bearingImage = AppCompatResources.getDrawable(
                        this@CustomNavigationActivity,
                        R.drawable.btn
                    ),
                    shadowImage = null,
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
        //To add listener to the location updates, use onIndicatorPositionChangedListener
        locationComponentPlugin.addOnIndicatorPositionChangedListener(
            onIndicatorPositionChangedListener
        )
    }

    /**
     * Called for each puck position. The throttled branch updates the camera, the step and the
     * covered line in that order, all reading currentLat and currentLng set just before. Speed is
     * computed on every call against the previous call's position and time. The first call
     * therefore shows no speed, and the previous values are replaced each time.
     */
    private val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
        var newLocation=Location("")
        newLocation.latitude=it.latitude()
        newLocation.longitude=it.longitude()

        // Only throttled positions reach the camera, step and line updates; the raw position still
        // feeds the speed below.
        if (shouldProcessLocationUpdate(it)) {
            Log.d(TAG, "Processed Location Update $it")
            currentLat=it.latitude()
            currentLng=it.longitude()

            updateCamera()
            updateInstructions()
            updateCameraLine()
        }
        val currentTime = System.currentTimeMillis()
        previousLocationSpeed?.let { previousLocation ->
            val speed = calculateSpeed(newLocation, currentTime)
            Log.d(TAG, "Speed: $speed km/h")
            // Shows whole units truncated toward zero, and anything under 1 shows --. For example,
            // 36.9 km/h shows 36, and the same speed is 22.9 mph, which shows 22.
            if (isKM) {
                if (speed.toInt()==0){
                    textViewSpeed.text = "--"
                }else {
                    textViewSpeed.text = speed.toInt().toString()
                }
            } else {
                val miles = kilometersToMiles(speed.toDouble())
                if (miles.toInt()==0){
                    textViewSpeed.text = "--"
                }else {
                    textViewSpeed.text = miles.toInt().toString()
                }
            }
        }
        previousLocationSpeed = newLocation
        previousTime = currentTime
    }
    /**
     * Finds the route vertex nearest the processed position by a linear scan, then redraws the
     * gray travelled line from the first vertex through that one. Only a strictly smaller distance
     * replaces the best, so ties keep the earlier vertex. position comes from indexOf, so with
     * repeated coordinates it is the first occurrence. The line is rebuilt whole each time, so a
     * nearest vertex behind the previous one shortens it.
     */
    private fun updateCameraLine() {
        nearestPointDistance = -1.0
        var position = 0
        for (point in mFeatureList) {
            val currentLocation = Location("point A");
            currentLocation.latitude = currentLat
            currentLocation.longitude = currentLng
            val comparingLocation = Location("point B");
            comparingLocation.latitude = point.latitude();
            comparingLocation.longitude = point.longitude();
            val distance = currentLocation.distanceTo(comparingLocation).toDouble();
            // The first vertex becomes the starting best; the strict comparison below then leaves
            // it in place.
            if (nearestPointDistance == -1.0) {
                nearestPointDistance = distance;
                nearestPoint = point;
                position = mFeatureList.indexOf(point)
                Log.d(TAG, "coveredLayer: 1");
            }
            Log.e(TAG, "coveredLayer distance check :" + distance + " ____ " + nearestPointDistance);
            if (distance < nearestPointDistance) {
                Log.d(TAG, "coveredLayer: distance is less than _nearby covered");
                nearestPointDistance = distance;
                nearestPoint = point;
                position = mFeatureList.indexOf(point);
                Log.d(TAG, "coveredLayer: 2 $position");
            } else {
                Log.d(TAG, "coveredLayer: distance is greater  than _nearby covered");
            }
        }

        // cutPointList receives every vertex with index up to position. With position 0 it holds
        // one point; with an empty route it stays empty.
        val cutPointList: MutableList<Point> = mutableListOf()
        val newList = ArrayList(mFeatureList)
        Log.d(TAG, "coveredLayer nearbypoint position 0 $position: ")
        val filterList = newList.filterIndexed { index, _ ->
            (index <= position).also { isfiltered ->
                if (isfiltered) {
                    cutPointList.add(mFeatureList[index])
                    Log.d(TAG, "coveredLayer nearbypoint position1 ${cutPointList.size}: ")
                }
            }
        }
        val singleFeatureCovered = Feature.fromGeometry(
            LineString.fromLngLats(
                cutPointList
            )
        )
        val featureCollectionCovered = FeatureCollection.fromFeatures(
            listOf(
                singleFeatureCovered
            )
        )
        val sourceCovered = geoJsonSource(sourceIdCovered) {
            featureCollection(
                featureCollectionCovered
            )
        }
        // Gray is drawn wider than the route line so it hides the route beneath the travelled
        // part.
        val lineLayer = lineLayer(layerIdCovered, sourceIdCovered) {
            lineWidth(LINE_WIDTH / 1.5)
            lineCap(LineCap.ROUND)
            lineJoin(LineJoin.ROUND)
            lineColor(ContextCompat.getColor(applicationContext, R.color.light_gray))
        }
        // Removing the previous layer and source first frees their ids, so they can be added again
        // with the new line.
        currentStyle.removeStyleLayer(layerIdCovered)
        currentStyle.removeStyleSource(sourceIdCovered)
        currentStyle.addLayer(lineLayer)
        currentStyle.addSource(sourceCovered)

    }
    /**
     * Animates over 1.5 s to the processed position at zoom 18. The 500 top padding moves the
     * focus point down the view, leaving more map visible above the puck.
     */
    private fun updateCamera() {
        val animationOptions = MapAnimationOptions.Builder().let {
            it.duration(1500L)
            it.build()
        }
        val mapPlugin = mapViewCustomNavigationActivity!!.camera
        val cameraOptions = CameraOptions.Builder()
            .center(Point.fromLngLat(currentLng, currentLat))
            .zoom(18.0)
            .padding(EdgeInsets(500.0,0.0,0.0,0.0))
            .build()
        mapPlugin.easeTo(cameraOptions, animationOptions)
    }
    /**
     * Divides the distance in metres by the elapsed seconds, then multiplies by 3.6 for km/h: 5 m
     * in 500 ms is 10 m/s, which is 36 km/h. With no previous position the distance is 0.
     */
    private fun calculateSpeed(currentLocation: Location, currentTime: Long): Float {
        val distance = previousLocationSpeed?.distanceTo(currentLocation) ?: 0f
        val timeInSeconds = (currentTime - previousTime) / 1000f // Convert milliseconds to seconds
        val speedInMetersPerSecond = distance / timeInSeconds // Speed in meters per second
        val speedInKmPerHour =
            speedInMetersPerSecond * 3.6f // Convert meters per second to kilometers per hour
        return speedInKmPerHour
    }

    fun updateTest() {
        var currentLat = currentLat
        var currentLng = currentLng
        val feature=stepsList[0].geometry!!
        val size=feature.coordinates.size
        var flags=ArrayList<Boolean>(size)
        for(i in 0 until  size ){
            flags.add(false)
        }
        var currentRadius=5
        for(index in  0 until  feature.coordinates.size ){
            if(!flags[index]){
                val stepPosition=feature.coordinates[index]
                val distance= calculateDistancee(currentLat,currentLng,stepPosition[1] ,stepPosition[0] )
                if(distance<currentRadius){
                    currentRadius=distance.roundToInt()
                    if(distance==0.0){
                        break
                    }
                }
                flags[index]=true
            }
        }
    }
    private fun updateInstructionsTest() {
        val lat = currentLat
        val lng = currentLng
        for (index in 0 until stepsList.size) {
            val featureCollection = stepsList[index].geometry!!
            val coordinates = featureCollection.coordinates
            val stepLong = coordinates[coordinates.size - 1][0]
            val stepLat = coordinates[coordinates.size - 1][1]
            val distanceSteps = stepsList[index].distance!!
            if (areCoordinatesInRadiusUsingDistance(lat, lng, stepLat, stepLong,distanceSteps)) {
                Log.d(
                    TAG,
                    "Last position is =$lastStepPosition and Current step =" + stepsList[index].bannerInstructions[0].primary!!.text
                )
                if (lastStepPosition != index) {
                    val instruction = stepsList[index].bannerInstructions[0].primary!!.text
                    Log.d(TAG, "Instruction $instruction")
                    checkInstructionsUnit(instruction)
                    val voice = stepsList[index].voiceInstructions
                    Log.d(TAG, "Voice Instruction $voice")
                    val distance = stepsList[index].distance
                    Log.d(TAG, "Voice Distance $distance")

                    voiceInstructionsList = stepsList[index].voiceInstructions
                    voiceLastIndex = 0
                    latVoice = lat
                    lngVoice = lng
                    val voiceText = voiceInstructionsList[voiceLastIndex].announcement
                    Log.d(TAG, "Voice Text $voiceText")
                    checkInstructionsUnit(voiceText)
                    addInstructionImage(voiceText)
                    if (shouldPlay) {
                        textToSpeech?.let {
                            if (!it.isSpeaking) {
                                Log.d(TAG, "TextToSpeech Speaking")
                                it.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null)
                            }
                        }
                    }
                }
                lastStepPosition = index
                break
            } else {
                Log.d(TAG, "Coordinates are OutSide ")
            }
        }
        if (areCoordinatesInRadius(lat, lng, latVoice, lngVoice)) {
            voiceLastIndex += 1
            if (voiceLastIndex < voiceInstructionsList.size) {
                val voiceText = voiceInstructionsList[voiceLastIndex].announcement
                checkInstructionsUnit(voiceText)
                addInstructionImage(voiceText)
                if (shouldPlay) {
                    textToSpeech?.let {
                        if (!it.isSpeaking) {
                            it.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null)
                        }
                    }
                }
            }
        }
    }
    /**
     * Finds the current step by checking each step's end point against the 10 m radius, lowest
     * index first. Entering a different step shows its banner text and then its first
     * announcement, which replaces that text on screen and sets the icon. The announcement is
     * spoken if sound is on and the engine is not already speaking. The position at that moment
     * becomes the anchor for the step's later announcements. If no end point is within 10 m, the
     * current step is unchanged.
     */
    private fun updateInstructions() {
        val lat = currentLat
        val lng = currentLng
        // Saved so the advance below can tell whether this call switched steps.
        val stepBefore = lastStepPosition
        for (index in 0 until stepsList.size) {
            val featureCollection = stepsList[index].geometry!!
            val coordinates = featureCollection.coordinates
            // The last coordinate of a step's geometry is the step's end; index 0 is longitude and
            // index 1 is latitude.
            val stepLong = coordinates[coordinates.size - 1][0]
            val stepLat = coordinates[coordinates.size - 1][1]
            // An end point 8 m away matches and one 12 m away does not. The first match wins, so
            // when step ends overlap the earlier step is chosen.
            if (areCoordinatesInRadius(lat, lng, stepLat, stepLong)) {
                Log.d(
                    TAG,
                    "Last position is =$lastStepPosition and Current step =" + stepsList[index].bannerInstructions[0].primary!!.text
                )
                if (lastStepPosition != index) {
                    val instruction = stepsList[index].bannerInstructions[0].primary!!.text
                    Log.d(TAG, "Instruction $instruction")
                    checkInstructionsUnit(instruction)
                    val voice = stepsList[index].voiceInstructions
                    Log.d(TAG, "Voice Instruction $voice")
                    val distance = stepsList[index].distance
                    Log.d(TAG, "Voice Distance $distance")

                    // Replacing the list and resetting the index restarts announcements for the
                    // new step.
                    voiceInstructionsList = stepsList[index].voiceInstructions
                    voiceLastIndex = 0
                    latVoice = lat
                    lngVoice = lng
                    // A step with no announcements leaves an empty list, and the advance below
                    // then finds no index inside it.
                    if(!voiceInstructionsList.isEmpty()) {
                        val voiceText = voiceInstructionsList[voiceLastIndex].announcement
                        Log.d(TAG, "Voice Text $voiceText")
                        checkInstructionsUnit(voiceText)
                        addInstructionImage(voiceText)
                        if (shouldPlay) {
                            textToSpeech?.let {
                                if (!it.isSpeaking) {
                                    Log.d(TAG, "TextToSpeech Speaking")
                                    // QUEUE_FLUSH would drop queued speech, but the isSpeaking
                                    // check already skips the call while anything is being said.
                                    // An announcement that arrives during speech is therefore not
                                    // spoken at all.
                                    it.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null)
                                }
                            }
                        }
                    }
                }
                // Set even when the step is unchanged; the scan then stops at the first match.
                lastStepPosition = index
                break
            } else {
                Log.d(TAG, "Coordinates are OutSide ")
            }
        }
        // The next voice instruction of the step is taken only when the position is within 10 m of
        // the recorded point. voiceLastIndex stops advancing at the end of the list.
        // The update that entered a new step takes none.
        if (lastStepPosition == stepBefore && areCoordinatesInRadius(lat, lng, latVoice, lngVoice)) {
            voiceLastIndex += 1
            if (voiceLastIndex < voiceInstructionsList.size) {
                val voiceText = voiceInstructionsList[voiceLastIndex].announcement
                checkInstructionsUnit(voiceText)
                addInstructionImage(voiceText)
                if (shouldPlay) {
                    textToSpeech?.let {
                        if (!it.isSpeaking) {
                            it.speak(voiceText, TextToSpeech.QUEUE_FLUSH, null, null)
                        }
                    }
                }
            }
        }
    }

    /**
     * The unit word is swapped, case-insensitively, and written in lower case, and the number
     * before it is converted: "In 2 miles" becomes "In 3.2 kms" when isKM is true. Null
     * text throws.
     */
    private fun checkInstructionsUnit(voiceText: String?) {
        // Both branches write the result straight to the instruction text view, so every
        // instruction is displayed through this method.
        if (isKM) {
            if (voiceText!!.contains("mile", ignoreCase = true)) {
                val updatedString = convertUnit(voiceText, "mile", "km", 1.609344)
                textViewInstructionsText.text = updatedString
            } else {
                textViewInstructionsText.text = voiceText
            }
        } else {
            // In miles mode the test looks for km. Text in other units, such as metres, is shown
            // unchanged.
            if (voiceText!!.contains("km", ignoreCase = true)) {
                val updatedString = convertUnit(voiceText, "km", "mile", 0.621371)
                textViewInstructionsText.text = updatedString
            } else {
                textViewInstructionsText.text = voiceText
            }
        }
    }

    /**
     * Multiplies each number written just before the unit word by the factor, to one decimal, then
     * swaps the unit word.
     */
    private fun convertUnit(text: String, from: String, to: String, factor: Double): String {
        // The regex needs the number right before the unit, with optional spaces in between, and
        // the spacing is kept. Locale.US fixes the decimal point to a dot on every device. The
        // final replace swaps every occurrence of the unit word, including ones with no number
        // before them. With the km-to-mile factor, In 5 km becomes In 3.1 mile.
        return Regex("(\\d+(?:\\.\\d+)?)(\\s*)$from", RegexOption.IGNORE_CASE).replace(text) {
            "%.1f".format(Locale.US, it.groupValues[1].toDouble() * factor) + it.groupValues[2] + from
        }.replace(from, to, ignoreCase = true)
    }

    /**
     * Chooses the turn icon by a word search on the lower-cased text. left is tested first, so
     * text containing both words shows the left icon, and text with neither shows the straight
     * icon. A null argument throws at the !!.
     */
    private fun addInstructionImage(voiceText: String?) {
        val lowercaseText = voiceText!!.lowercase(Locale.getDefault())

        if (lowercaseText.contains("left")) {
            println("The voiceText contains the word 'left'.")
            imageViewTurnInstruction.setImageDrawable(getDrawable(R.drawable.turnleftinstructionsbg))
        } else if (lowercaseText.contains("right")) {
            println("The voiceText contains the word 'right'.")
            imageViewTurnInstruction.setImageDrawable(getDrawable(R.drawable.turnrightinstructionsbg))
        } else {
            imageViewTurnInstruction.setImageDrawable(getDrawable(R.drawable.straightinstructionsbg))
        }
    }

    /**
     * Measures straight-line distance in metres with Location.distanceTo and includes the edge, so
     * exactly 10.0 m counts as inside.
     */
    fun areCoordinatesInRadius(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double,
    ): Boolean {
        val location1 = Location("").apply {
            latitude = lat1
            longitude = lon1
        }

        val location2 = Location("").apply {
            latitude = lat2
            longitude = lon2
        }

        val distance = location1.distanceTo(location2)
        Log.d(TAG, "Distance is $distance")
        Log.d(TAG, "Radius is $radius")
        return distance <= radius
    }
    fun areCoordinatesInRadiusUsingDistance(
        lat1: Double,
        lon1: Double,
        lat2: Double,
        lon2: Double,
        distance:Double
    ): Boolean {
        val location1 = Location("").apply {
            latitude = lat1
            longitude = lon1
        }

        val location2 = Location("").apply {
            latitude = lat2
            longitude = lon2
        }

        val distanceTo = location1.distanceTo(location2)
        Log.d(TAG, "Distance is $distanceTo")
        Log.d(TAG, "Radius is $radius")
        return distanceTo <= distance
    }


    /**
     * Accepts the first position, then any position at least 10 m from the last accepted one.
     * Rejected points do not move the reference, so slow movement adds up: three 4 m moves in a
     * line pass on the third, at 12 m.
     */
    private fun shouldProcessLocationUpdate(newLocation: Point): Boolean {
        if (previousLocation == null) {
            previousLocation = newLocation
            return true
        }

        val distance = calculateDistance(
            previousLocation!!.latitude(),
            previousLocation!!.longitude(),
            newLocation.latitude(),
            newLocation.longitude()
        )

        if (distance >= MIN_DISTANCE_THRESHOLD) {
            previousLocation = newLocation
            return true
        }

        return false
    }

    /**
     * Location.distanceBetween writes the distance in metres to results[0], so the array needs at
     * least one slot.
     */
    private fun calculateDistance(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Float {
        val results = FloatArray(1)
        Location.distanceBetween(lat1, lon1, lat2, lon2, results)
        return results[0]
    }

    /**
     * Haversine great-circle distance on a sphere of radius 6371. The result is in kilometres,
     * unlike calculateDistance, which returns metres.
     */
    fun calculateDistancee(lat1: Double, lon1: Double, lat2: Double, lon2: Double): Double {
        val R = 6371.0 // Radius of the Earth in kilometers

        val dLat = Math.toRadians(lat2) - Math.toRadians(lat1)
        val dLon = Math.toRadians(lon2) - Math.toRadians(lon1)

        val a = sin(dLat / 2).pow(2.0) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLon / 2).pow(2.0)
        val c = 2 * atan2(sqrt(a), sqrt(1 - a))

        return R * c
    }
    /**
     * Jumps the camera without animation to the stored current location at zoom 16, before any
     * puck update. The first processed update then eases it to zoom 18.
     */
    private fun showCameratoMap() {
        try {
            val cameraPosition = CameraOptions.Builder()
                .center(
                    Point.fromLngLat(
                        DRConstans.Mcurrentlocation.longitude,
                        DRConstans.Mcurrentlocation.latitude
                    )
                )
                .zoom(16.0)
                .build()
            mapViewCustomNavigationActivity!!.getMapboxMap().setCamera(cameraPosition)
        }catch (ex:Exception){
            ex.printStackTrace()
        }
    }
}
