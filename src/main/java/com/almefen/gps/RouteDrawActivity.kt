/*
 * Finds and draws a route from the device's current location to a destination held in DRConstans
 * on a Mapbox map, and shows travel time, distance, the destination's temperature and a bookmark
 * toggle. onCreate wires the views and listeners and ends with initMap, which loads a style and
 * asks navigationAPI for a driving route. navigationAPI fetches a Directions URL, parses the JSON
 * with Jackson on an IO coroutine and passes the result to handleMapboxResponse on the main
 * thread, which marks the chosen travel mode and calls drawRoute. drawRoute fills the labels, adds
 * the first route as a line layer, puts a marker on the destination and moves the camera to frame
 * both ends. The coordinate strings that navigationAPI stores are read again by drawRoute and
 * focusOnPoints, so a route request must run before either of them.
 */
package com.almefen.gps

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Icon
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.CheckBox
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.cardview.widget.CardView
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.fasterxml.jackson.core.JsonFactory
import com.fasterxml.jackson.databind.ObjectMapper
import com.google.android.gms.maps.model.LatLng
import com.google.gson.Gson
import com.makeramen.roundedimageview.RoundedDrawable
import com.mapbox.geojson.Feature
import com.mapbox.geojson.FeatureCollection
import com.mapbox.geojson.LineString
import com.mapbox.geojson.Point
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.CoordinateBounds
import com.mapbox.maps.EdgeInsets
import com.mapbox.maps.MapView
import com.mapbox.maps.Style
import com.mapbox.maps.extension.style.expressions.dsl.generated.interpolate
import com.mapbox.maps.extension.style.layers.addLayer
import com.mapbox.maps.extension.style.layers.generated.LineLayer
import com.mapbox.maps.extension.style.layers.properties.generated.LineCap
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin
import com.mapbox.maps.extension.style.sources.addSource
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource
import com.mapbox.maps.plugin.LocationPuck2D
import com.mapbox.maps.plugin.animation.MapAnimationOptions
import com.mapbox.maps.plugin.animation.easeTo
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorBearingChangedListener
import com.mapbox.maps.plugin.locationcomponent.OnIndicatorPositionChangedListener
import com.mapbox.maps.plugin.locationcomponent.location
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog
import com.almefen.gps.Interface.NearbyListClickCallBack
import com.almefen.gps.adapter.DRNearbyPlacesHorizontalAdapter
import com.almefen.gps.adapter.DRNearbySearchResultAdapter
import com.almefen.gps.ads.AdsManagerAdmob
import com.almefen.gps.comman.DRConstans
import com.almefen.gps.comman.UIUtils
import com.almefen.gps.database.LocationHistoryModel
import com.almefen.gps.database.MySQLiteHelper
import com.almefen.gps.mapboxresponse.MapboxResponse
import com.almefen.gps.mapboxresponse.Routes
import com.almefen.gps.model.WeatherByCoordinatesModel
import com.almefen.gps.nearbyplacesresponse.DiscoverResponse
import com.almefen.gps.util.setSafeOnClickListener
import com.almefen.gps.webservice.DirectionService

import java.io.StringReader
import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Date
import java.util.Locale
import java.util.concurrent.TimeUnit

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import okhttp3.OkHttpClient

import org.json.JSONObject

import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory

/**
 * Most views are looked up once in onCreate. The route result, the mode and the map style live in
 * fields that the network callbacks and click handlers share, all on the main thread except the
 * Jackson parse.
 */
class RouteDrawActivity : AppCompatActivity() {

    /**
     * Only route one is styled here: onCreate gives it white text and the left rounded background,
     * which makes it look like the active choice.
     */
    lateinit var route_one_tv: TextView
    lateinit var route_two_tv: TextView
    lateinit var route_one_Lay: RelativeLayout
    lateinit var route_two_Lay: RelativeLayout
    lateinit var route_one_bg: RelativeLayout
    lateinit var route_two_bg: RelativeLayout
    var mapView: MapView? = null
    var mins_calculated: TextView? = null
    var distance_calculated: TextView? = null
    var distance_calculated_in_miles: TextView? = null
    var start_nav: RelativeLayout? = null
    lateinit var routeDialog: SweetAlertDialog

    var destinationName: TextView? = null

    private var cardViewInfoWindow: CardView? = null
    private var nearbyPlacesLayout: LinearLayout? = null
    var destinationTemperature: TextView? = null
    var distance = 0.0
    private var db: MySQLiteHelper? = null
    lateinit var isFavouritCheckbox: CheckBox

    lateinit var nearbyplacesRV: RecyclerView
    /**
     * Used only when a bookmark row is written: one full stamp, one date-only value and one
     * time-only value, all formatted in the default locale at the moment the box is checked.
     */
    var sdf = SimpleDateFormat("HH:mm, d MMM")
    var sdfDate = SimpleDateFormat("d MMM")
    var sdfTime = SimpleDateFormat("HH:mm")
    var TAG: String? = "RouteDrawActivity"

    var destlat: String = "0.0"
    var destlng: String = "0.0"
    var currentLat: String = "0.0"
    var currentLang: String = "0.0"
    var duration: Double? = 0.0

    var timeAndDist = ""

    lateinit var iconRed: Icon
    lateinit var iconGreen: Icon
    /**
     * Written by the IO coroutine in navigationAPI and read by the map-style button. If that
     * button is pressed before any route has arrived, reading it throws and the try in its
     * callback leaves the point list empty.
     */
    lateinit var mapboxResponse: MapboxResponse
    /**
     * Holds "car", "bike" or "walk". It is set before each navigationAPI call so that
     * handleMapboxResponse, which runs later, knows which mode icon to highlight.
     */
    var routeType: String? = null
    lateinit var mProgressDialog: SweetAlertDialog

    lateinit var relativeLayoutBike: RelativeLayout
    lateinit var relativeLayoutCar: RelativeLayout
    lateinit var relativeLayoutWalk: RelativeLayout

    lateinit var relativeLayoutBikeSelected: RelativeLayout
    lateinit var relativeLayoutCarSelection: RelativeLayout
    lateinit var relativeLayoutWalkSelected: RelativeLayout
    lateinit var relativeLayoutMapStyles: RelativeLayout
    lateinit var routeslayout: RelativeLayout
    /**
     * Shared by the style button, which moves to the next style, and by drawRoute, which reloads
     * the current style. A route drawn again therefore keeps the style the user picked.
     */
    private val styleCycle = StyleCycle()
    /**
     * Keeps the annotation manager from the last drawRoute so the next call can remove it. This
     * leaves one destination marker instead of piling new ones up.
     */
    private var routeMarkerManager: PointAnnotationManager? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Turns on edge-to-edge drawing. The insets listener below pads the root by the system-bar
        // insets so content does not sit under the status or navigation bar.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_routedraw)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBarsInsets = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(
                systemBarsInsets.left,
                systemBarsInsets.top,
                systemBarsInsets.right,
                systemBarsInsets.bottom
            )
            // Asks for dark status-bar and navigation-bar icons, suited to the light layout behind
            // them.
            WindowCompat.getInsetsController(window, v).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, v).isAppearanceLightNavigationBars = true
            // The insets are returned unconsumed, so child views can still read them.
            insets
        }
        // This must be set before isLocationBookMarked runs a few lines below, because that method
        // dereferences db with !!.
        db = MySQLiteHelper(this)

        routeDialog = SweetAlertDialog(this@RouteDrawActivity, SweetAlertDialog.PROGRESS_TYPE)
        routeDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        routeDialog.setTitleText(resources.getString(R.string.txt_progress_msg))
        routeDialog.setCancelable(false)
        // Shown at launch and not cancelable. Only the route callbacks, or initMap when no
        // current location is set, close it.
        routeDialog.show()

        mProgressDialog = SweetAlertDialog(this@RouteDrawActivity, SweetAlertDialog.PROGRESS_TYPE)
        mProgressDialog.progressHelper.barColor = Color.parseColor("#A5DC86")
        mProgressDialog.setTitleText(resources.getString(R.string.txt_fetching_nearbyplaces))
        mProgressDialog.setCancelable(false)

        var callBannerLayout = findViewById<LinearLayout>(R.id.banner_layout)
        // The large banner loads only for users who are not subscribed and only when its flag
        // allows it. In every other case the container is hidden, so it takes no space.
        if (!MyConstants.isSubscribed) {
            if (MyConstants.canShowLargeBannerRouteDraw) {
                AdsManagerAdmob.showAdMobLargeBannerAd(this@RouteDrawActivity, callBannerLayout, "ca-app-pub-0000000000000000/0000000000")
            } else {
                callBannerLayout.visibility = View.GONE
            }
        } else {
            callBannerLayout.visibility = View.GONE
        }

        mapView = findViewById(R.id.mapView)
        nearbyplacesRV = findViewById(R.id.nearbyplacesRV)
        nearbyplacesRV.setHasFixedSize(true)
        // A horizontal strip of category chips built from two parallel UIUtils lists. A tap passes
        // the chip's name to nearByPlaces.
        val nearbyPlacesAdapter = DRNearbyPlacesHorizontalAdapter(this@RouteDrawActivity, UIUtils.gridImages, UIUtils.placesNameList, object: NearbyListClickCallBack {

            override fun onListItemClick(placeName: String?) {
                // toString() turns a null name into the text "null", which is then sent as a
                // search category.
                nearByPlaces(placeName.toString())
            }

        })
        val horizontalLayoutManagaer = LinearLayoutManager(
            this@RouteDrawActivity,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        nearbyplacesRV.setLayoutManager(horizontalLayoutManagaer)
        nearbyplacesRV.setAdapter(nearbyPlacesAdapter)

        cardViewInfoWindow = findViewById(R.id.cardViewInfoWindow)
        nearbyPlacesLayout = findViewById(R.id.nearbyPlacesLayout)

        destinationTemperature = findViewById(R.id.destinationTemperature)
        isFavouritCheckbox = findViewById(R.id.isFavouritCheckbox)

        try {
            // Sets the checkbox's starting state from the history table. This happens before the
            // listener is attached, so it cannot trigger an insert.
            if (DRConstans.destinationAddress != null && DRConstans.destinationAddress !== "") {
                val checkStatus =
                    isLocationBookMarked(DRConstans.destinationAddress)
                isFavouritCheckbox.setChecked(checkStatus)
            }
            // Checking the box inserts a history row, but only when the address is non-empty, not
            // already stored and its latitude is not exactly 0.0. Unchecking it opens the delete
            // confirmation.
            isFavouritCheckbox.setOnCheckedChangeListener { buttonView, isChecked ->
                if (isChecked) {
                    val curDateTime = sdf.format(Date())
                    val dateText = sdfDate.format(Date())
                    val timeText = sdfTime.format(Date())
                    if (DRConstans.destinationAddress != null && DRConstans.destinationAddress != "") {
                        if (!isLocationBookMarked(DRConstans.destinationAddress)) {
                            // A destination on the equator, with latitude exactly 0.0, is treated
                            // as unset and is never saved.
                            if (DRConstans.destinationAddress != null && DRConstans.destinationAddress != "" && DRConstans.destinationPosition.latitude() != 0.0) {
                                db!!.addLocationName(
                                    LocationHistoryModel(
                                        0,
                                        "" + DRConstans.destinationAddress,
                                        curDateTime,
                                        1,
                                        0,
                                        0,
                                        dateText,
                                        timeText,
                                        DRConstans.destinationPosition.latitude(),
                                        DRConstans.destinationPosition.longitude()
                                    )
                                )
                            }
                        }
                    }
                } else {
                    // The row is not removed here; the dialog decides. Its No button checks the
                    // box again, which fires this listener once more, and the duplicate check
                    // above then blocks a second insert.
                    showDeleteDataAlert(DRConstans.destinationAddress)
                }
            }
        } catch (e: Exception) {
            // If the bookmark lookup throws, the listener above is never attached and the checkbox
            // does nothing for the rest of this screen.
            e.printStackTrace()
        }

        destinationName = findViewById(R.id.destinationName)
        // Concatenating with "" turns a null address into the text "null" rather than throwing.
        destinationName!!.setText("" + DRConstans.destinationAddress)

        routeslayout = findViewById(R.id.routeslayout)
        route_one_tv = findViewById(R.id.route_one)
        route_two_tv = findViewById(R.id.route_two)
        route_one_Lay = findViewById(R.id.route_one_Lay)
        route_two_Lay = findViewById(R.id.route_two_Lay)
        route_one_bg = findViewById(R.id.route_one_bg)
        route_two_bg = findViewById(R.id.route_two_bg)

        // Shows route one as the selected choice from the start.
        route_one_tv.setTextColor(getResources().getColor(R.color.textWhiteColor));
        route_one_bg.setBackgroundResource(R.drawable.route_rounded_left_btn)

        mins_calculated = findViewById(R.id.mins_calculated)
        distance_calculated = findViewById(R.id.distance_calculated)
        distance_calculated_in_miles = findViewById(R.id.distance_calculated_in_miles)
        relativeLayoutCar = findViewById(R.id.relativeLayoutCar)
        relativeLayoutBike = findViewById(R.id.relativeLayoutBike)
        relativeLayoutWalk = findViewById(R.id.relativeLayoutWalk)

        // The car, bike and walk buttons all follow one pattern: set routeType first, then request
        // the matching Directions profile ("driving", "cycling" or "walking"), then show the
        // blocking progress dialog.
        relativeLayoutCar.setOnClickListener {
            try {
                routeType = "car"
                navigationAPI("driving")
                // The dialog is shown after the request starts. The response comes back
                // asynchronously, so the dismiss in the callback still comes after this show.
                routeDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        relativeLayoutBike.setOnClickListener {
            try {
                routeType = "bike"
                navigationAPI("cycling")
                routeDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        relativeLayoutWalk.setOnClickListener {
            try {
                routeType = "walk"
                navigationAPI("walking")
                routeDialog.show()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        relativeLayoutCarSelection = findViewById(R.id.relativeLayoutCarSelection)
        relativeLayoutBikeSelected = findViewById(R.id.relativeLayoutBikeSelected)
        relativeLayoutWalkSelected = findViewById(R.id.relativeLayoutWalkSelected)
        relativeLayoutMapStyles = findViewById(R.id.relativeLayoutMapStyles)

        // Loading a new style drops every source and layer added to the old one, so this callback
        // adds the route line again from the first route in mapboxResponse.
        relativeLayoutMapStyles.setOnClickListener {
            val mapboxMap = mapView?.getMapboxMap()
            mapboxMap?.loadStyleUri(
                styleCycle.getNextStyle(),
                object : Style.OnStyleLoaded {
                    override fun onStyleLoaded(style: Style) {
                        val points = ArrayList<com.mapbox.geojson.Point>()
                        try {
                            // Directions geometry is GeoJSON, so each coordinate pair is
                            // [longitude, latitude]. That is the order Point.fromLngLat expects.
                            for (i in 0 until (mapboxResponse.routes[0] as Routes).geometry!!.coordinates.size) {
                                points.add(
                                    com.mapbox.geojson.Point.fromLngLat(
                                        (mapboxResponse.routes[0] as Routes).geometry!!.coordinates[i][0],
                                        (mapboxResponse.routes[0] as Routes).geometry!!.coordinates[i][1]
                                    )
                                )
                            }
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }

                        // Create a FeatureCollection from the list of points
                        val featureCollection =
                            FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(LineString.fromLngLats(points))))

                        // Add a source
                        val source = GeoJsonSource.Builder("source-id")
                            .featureCollection(featureCollection)
                            .build()
                        // The ids "source-id" and "layer-id" are the same ones drawRoute uses.
                        // Each freshly loaded style starts empty, so adding them again does not
                        // clash.
                        style.addSource(source)

                        // Add a layer
                        val layer = LineLayer("layer-id", "source-id")
                            .lineWidth(2.0)
                            .lineCap(LineCap.ROUND)
                            .lineJoin(LineJoin.ROUND)
                            .lineColor(
                                ContextCompat.getColor(
                                    applicationContext,
                                    R.color.colorPrimary
                                )
                            )
                        style.addLayer(layer)
                    }
                })

        }

        // Starts the weather request for the destination, not for the current location. The result
        // later fills destinationTemperature.
        if (DRConstans.destinationPosition !== null) {
            currentTemperatureService(
                DRConstans.destinationPosition.latitude(),
                DRConstans.destinationPosition.longitude()
            )
        }

        start_nav = findViewById(R.id.start_nav)
        // Navigation opens only when both the current location and the destination are set;
        // otherwise the user gets a toast and stays here.
        start_nav!!.setSafeOnClickListener {
            if (DRConstans.Mcurrentlocation !== null && DRConstans.destinationPosition !== null) {
                callCustomNavigationActivityWithOutAd()
            } else {
                Toast.makeText(this@RouteDrawActivity, "Please try again....", Toast.LENGTH_LONG)
                    .show()
            }
        }

        // Called last, so every view and lateinit field is ready before the route callbacks start
        // updating them.
        initMap()
    }

    /**
     * Starts CustomNavigationActivity from the callback of the interstitial ad, so the navigation
     * screen opens only after the ad flow hands back control.
     */
    private fun callCustomNavigationActivity() {
        NewAdsManagerUpdated.getInstance().showInterstitialAd(this) {
            startActivity(Intent(this, CustomNavigationActivity::class.java))
        }
    }

    private fun callCustomNavigationActivityWithOutAd() {
        startActivity(Intent(this, CustomNavigationActivity::class.java))
    }

    /**
     * Searches for places of one category around the destination, not around the user. Up to five
     * results go into a dialog; an empty result or any failure shows the not-found alert. Every
     * branch closes mProgressDialog first.
     */
    fun nearByPlaces(placesName: String) {
        val placesLat = DRConstans.destinationPosition.latitude()
        val placesLng = DRConstans.destinationPosition.longitude()

        if (mProgressDialog != null) {
            mProgressDialog.show()
        }
        Log.d(TAG, "Type is " + placesName)

        Log.d(TAG, "Type is " + placesName)
        // Builds the category id by lowercasing in the default locale and replacing spaces with
        // underscores, so "Gas Station" becomes "gas_station".
        val category_id = placesName.lowercase(Locale.getDefault()).replace(" ", "_")
        Log.d(TAG, "Type is " + category_id)

        // The proximity parameter takes longitude, then latitude, joined by an encoded comma
        // (%2C).
        val apiUrl =
            "${DRConstans.MAPBOX_API_BASE}/search/searchbox/v1/category/$category_id?access_token=YOUR_MAPBOX_ACCESS_TOKEN&language=en&limit=5&proximity=${placesLng}%2C${placesLat}"

        AndroidNetworking.get(apiUrl)
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.d(TAG, "onResponse Called $response")

                    // Use Gson to deserialize the JSON response
                    val directionsApiResponse: DiscoverResponse = Gson().fromJson(
                        response.toString(),
                        DiscoverResponse::class.java
                    )

                    Log.d("TAG", "onResponse: $directionsApiResponse")
                    // Any exception while reading features, for example a missing properties
                    // block, ends in the same not-found alert as an empty list.
                    try {
                        if (directionsApiResponse.features.size > 0) {
                            if (mProgressDialog != null && mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                            Log.d(
                                TAG,
                                "onResponse "
                                        + directionsApiResponse.features[0].properties.name
                            )
                            nearByPlacesListDialog(directionsApiResponse)
                        } else {
                            if (mProgressDialog != null && mProgressDialog.isShowing) {
                                mProgressDialog.dismiss()
                            }
                            placeNotFound()
                            Log.d(
                                TAG, "onResponse: "
                                        + "No result found"
                            )
                        }
                    } catch (e: Exception) {
                        if (mProgressDialog != null && mProgressDialog.isShowing) {
                            mProgressDialog.dismiss()
                        }
                        placeNotFound()
                        e.printStackTrace()
                    }
                }

                // A network or HTTP failure only logs, closes the progress dialog and shows the
                // not-found alert; nothing is retried.
                override fun onError(anError: ANError) {
                    Log.d(TAG, "onError Called $anError")
                    Log.e("MainActivityO", "geo coder onFailure:$anError")
                    if (mProgressDialog != null && mProgressDialog.isShowing) {
                        mProgressDialog.dismiss()
                    }
                    placeNotFound()
                }
            })
    }

    fun placeNotFound() {
        // A plain error dialog. Unlike alertMessageNoRoute, it leaves the activity open.
        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
            .setTitleText(
                resources.getString(R.string.txt_error_msg_title)
            )
            .setContentText(
                resources.getString(R.string.txt_no_place_found_msg)
            )
            .show()
    }

    fun nearByPlacesListDialog(discoverResponse: DiscoverResponse) {
        // The check here repeats the caller's check, so an empty response also gets an error
        // dialog when this method is called on its own.
        if (discoverResponse.features.size > 0) {
            val myAddressDialog = Dialog(this)
            myAddressDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            myAddressDialog.setContentView(R.layout.nearplaces_list_dialog)
            val window = myAddressDialog.getWindow()
            // Full width and wrap-content height, with a transparent window background so that
            // only the layout's own shape shows.
            window!!.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT
            )
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val listView = myAddressDialog.findViewById<ListView>(R.id.listID)
            val adapter =
                DRNearbySearchResultAdapter(discoverResponse.features, this@RouteDrawActivity)
            listView.adapter = adapter
            // The dialog closes before the item is handled, so it is gone even when the chosen
            // coordinates are rejected below.
            listView.setOnItemClickListener { adapterView, container, position, id ->
                myAddressDialog.dismiss()
                // GeoJSON order again: index 0 is longitude and index 1 is latitude.
                val placesLng =
                    discoverResponse.features[position].geometry.coordinates[0] as Double
                val placesLat =
                    discoverResponse.features[position].geometry.coordinates[1] as Double
                // A place on the equator or the prime meridian, with an exact 0.0 value, is
                // skipped and the tap does nothing more.
                if (placesLng != 0.0 && placesLat != 0.0) {
                    val intent = Intent(this@RouteDrawActivity, LocationActivity::class.java)
                    // The origin is refreshed from the current location only when one is known;
                    // otherwise the old origonPosition stays.
                    if (DRConstans.Mcurrentlocation != null) {
                        DRConstans.origonPosition =
                            Point.fromLngLat(DRConstans.Mcurrentlocation.longitude, DRConstans.Mcurrentlocation.latitude)
                    }
                    // These writes replace the shared destination before the new activity starts.
                    // This activity's own labels, route and coordinate strings are not updated.
                    DRConstans.destinationAddress =
                        discoverResponse.features[position].properties.name
                    DRConstans.destinationPosition =
                        Point.fromLngLat(placesLng, placesLat)
                    startActivity(intent)
                }
            }
            myAddressDialog.show()
        } else {
            // Empty-result path, reached only when the method is called with no features.
            SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)
                .setTitleText(
                    resources.getString(R.string.txt_no_place_found_title)
                )
                .setContentText(
                    resources.getString(R.string.txt_no_place_found_msg)
                )
                .show()
        }
    }

    /**
     * Method called when map needs to be initialized
     */
    private fun initMap() {
        try {
            // A bare read that throws when no current location is available. Because of it, the
            // style load and route request below are skipped.
            DRConstans.Mcurrentlocation.longitude

            // Order inside the callback: switch on the location puck, center on the user, then
            // request a driving route. The route's camera move later overrides the initial view.
            mapView?.getMapboxMap()?.loadStyleUri("mapbox://styles/mapbox/streets-v11") {
                initLocationComponent()
                showCameratoMap()
                try {
                    routeType = "car"
                    navigationAPI("driving")
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
            routeDialog.dismiss()
        }
    }

    /**
     * Builds a Directions request for the given profile from the current location to
     * DRConstans.destinationPosition. It also saves both ends as strings in the fields that
     * drawRoute and focusOnPoints read later.
     */
    private fun navigationAPI(route: String?) {

        try {
            currentLat = DRConstans.Mcurrentlocation.latitude.toString()
            currentLang = DRConstans.Mcurrentlocation.longitude.toString()

            destlat = DRConstans.destinationPosition.latitude().toString()
            destlng = DRConstans.destinationPosition.longitude().toString()

            Log.d(TAG, "CurrentLat " + currentLat)
            Log.d(TAG, "CurrentLng " + currentLang)

            Log.d(TAG, "DestinationLat " + destlat)
            Log.d(TAG, "DestinationLng " + destlng)

            // Only logs the mode; the request itself uses the route argument, not routeType.
            if (routeType.equals("car")) {
                Log.d(TAG, "Route Car Called")
            } else if (routeType.equals("bike")) {
                Log.d(TAG, "Route Bike Called")
            } else if (routeType.equals("walk")) {
                Log.d(TAG, "Route Walk Called")
            } else {
                Log.d(TAG, "Route Invalid Called")
            }
            Log.d(TAG, "Profile is  " + route)

            // Coordinates go in longitude,latitude order: a comma (%2C) inside each pair and a
            // semicolon (%3B) between the two points. alternatives=true may return several routes,
            // but only routes[0] is drawn. geometries=geojson gives the [lng, lat] arrays that
            // drawRoute reads.
            val apiUrl = "${DRConstans.MAPBOX_API_BASE}/directions/v5/mapbox/$route/$currentLang%2C$currentLat%3B$destlng%2C" + destlat.toString() + "?alternatives=true&banner_instructions=true&geometries=geojson&language=en&overview=full&roundabout_exits=true&steps=true&voice_instructions=true&voice_units=imperial&access_token=YOUR_MAPBOX_ACCESS_TOKEN"
            AndroidNetworking.get(apiUrl)
                .setPriority(Priority.HIGH)
                .build()
                .getAsJSONObject(object : JSONObjectRequestListener {
                    override fun onResponse(response: JSONObject?) {
                        try {
                            // The progress dialog closes as soon as any response arrives, before
                            // parsing. runOnUiThread keeps this dialog call on the main thread.
                            runOnUiThread {
                                if (routeDialog != null && routeDialog.isShowing) {
                                    routeDialog.dismiss()
                                }
                            }
                            // A null body closes the dialog and does nothing more, with no alert.
                            if (response != null) {
                                try {
                                    // Parse the route off the main thread, then draw it on the main thread
                                    CoroutineScope(Dispatchers.IO).launch {
                                        try {
                                            try {
                                                // Jackson reads the body through a streaming parser
                                                // into MapboxResponse. The JSONObject is first
                                                // turned back into text for this.
                                                val objectMapper = ObjectMapper()
                                                val parser = JsonFactory().createParser(StringReader(response.toString()))
                                                mapboxResponse = objectMapper.readValue(parser, MapboxResponse::class.java)
                                            } catch (e: Exception) {
                                                e.printStackTrace()
                                                // A parse failure still goes through
                                                // handleMapboxResponse, whose null branch shows the
                                                // no-route alert.
                                                withContext(Dispatchers.Main) { handleMapboxResponse(null) }
                                                return@launch
                                            }
                                            // The parsed response is stored in the field first,
                                            // then drawn on the main thread, because views and the
                                            // map must only be touched there.
                                            withContext(Dispatchers.Main) {
                                                handleMapboxResponse(mapboxResponse)
                                            }
                                        } catch (e: Exception) {
                                            e.printStackTrace()
                                        }
                                    }
                                } catch (e: Exception) {
                                    e.printStackTrace()
                                }
                            }
                        } catch (e: Exception) {
                            // Reached only if something above throws synchronously. It shows the
                            // same no-route alert as the error path.
                            e.printStackTrace()
                            try {
                                runOnUiThread {
                                    if (routeDialog != null && routeDialog.isShowing) {
                                        routeDialog.dismiss()
                                    }
                                    Log.d(TAG, "No routes found")
                                    try {
                                        alertMessageNoRoute()
                                    } catch (e: Exception) {
                                        e.printStackTrace()
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }

                    override fun onError(error: ANError?) {
                        // The !! throws if the library ever passes a null error, and then no
                        // dialog is closed.
                        Log.e("TAG", "Error: " + error!!.errorDetail)
                        runOnUiThread {
                            if (routeDialog != null && routeDialog.isShowing) {
                                routeDialog.dismiss()
                            }
                            Log.d(TAG, "No routes found")
                            alertMessageNoRoute()
                        }
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Accepts a response only when it has at least one route. In that case it publishes the
     * response to MyConstants, shows which mode is selected and draws the route. A null or empty
     * response gets the no-route alert, which closes the screen.
     */
    fun handleMapboxResponse(mapboxResponse: MapboxResponse?) {
        if (mapboxResponse != null && mapboxResponse.routes.isNotEmpty()) {
            // Stored before drawing, so the response is in MyConstants even if drawRoute later
            // fails partway.
            MyConstants.mapboxResponse = mapboxResponse
            // Exactly one icon gets its selected drawable. Any routeType other than the three
            // known values leaves the icons as they were.
            if (routeType == "car") {
                relativeLayoutCarSelection?.setBackground(resources.getDrawable(R.drawable.routecarselected))
                relativeLayoutBikeSelected?.setBackground(resources.getDrawable(R.drawable.routebicycleunselected))
                relativeLayoutWalkSelected?.setBackground(resources.getDrawable(R.drawable.routewalkunselected))
            } else if (routeType == "bike") {
                relativeLayoutCarSelection?.setBackground(resources.getDrawable(R.drawable.routecarunselected))
                relativeLayoutBikeSelected?.setBackground(resources.getDrawable(R.drawable.routebicycleselected))
                relativeLayoutWalkSelected?.setBackground(resources.getDrawable(R.drawable.routewalkunselected))
            } else if (routeType == "walk") {
                relativeLayoutCarSelection?.setBackground(resources.getDrawable(R.drawable.routecarunselected))
                relativeLayoutBikeSelected?.setBackground(resources.getDrawable(R.drawable.routebicycleunselected))
                relativeLayoutWalkSelected?.setBackground(resources.getDrawable(R.drawable.routewalkselected))
            }
            drawRoute(mapboxResponse)
        } else {
            Log.d(TAG, "No routes found")
            alertMessageNoRoute()
        }

    }

    /**
     * Uses only the first route. It writes the time and distance labels, reloads the current style
     * with the route line, replaces the destination marker and moves the camera. Any exception on
     * the way is only logged, so the labels may already be updated when drawing stops.
     */
    private fun drawRoute(mapboxResponse: MapboxResponse) {
        try {
            Log.d(TAG, "Time Seconds " + (mapboxResponse.routes[0] as Routes).duration)
            // Throws if the duration is missing; the catch at the end then skips the rest of the
            // drawing.
            val timeInSec = (mapboxResponse.routes[0] as Routes).duration!!
            // Duration arrives in seconds and is rounded to whole minutes first. Example: 3690 s gives
            // 62 min, so the label reads "1hr 2min"; 7170 s gives "2hr 0min". Hours are truncated; the
            // remainder is rounded half up.
            val timeInMinutes = Math.round(timeInSec / 60.0).toDouble()
            // Holds the minutes past the whole hours: for 62 minutes this is 2.
            val remainingSec = timeInMinutes % 60
            val hours: Double = timeInMinutes / 60.0
            // Below an hour only minutes are shown: 1500 s gives "25min", and under 30 s rounds to
            // "0min".
            if (timeInMinutes >= 60) {
                mins_calculated?.setText(
                    java.lang.String.valueOf(hours.toLong()) + "hr " + java.lang.String.valueOf(
                        Math.round(
                            remainingSec
                        )
                    ) + "min"
                )
            } else {
                mins_calculated?.setText(java.lang.String.valueOf(Math.round(timeInMinutes)) + "min")
            }
            // Route distance is in metres. Dividing by 1000 gives kilometres, e.g. 12,400 m becomes
            // 12.4, which displayDistance shows as 12 Km.
            displayDistance((mapboxResponse.routes[0] as Routes).distance!! / 1000.0)
            Log.d(
                TAG,
                Math.round((mapboxResponse.routes[0] as Routes).distance!! / 1000.0).toString() + ""
            )
            // Reloading the style clears the line from any earlier route, so only this route's
            // line is added.
            mapView?.getMapboxMap()?.loadStyleUri(styleCycle.style) {
                val points = ArrayList<com.mapbox.geojson.Point>()
                // Each [lng, lat] pair becomes a Point, in the order the route is drawn.
                for (i in 0 until (mapboxResponse.routes[0] as Routes).geometry!!.coordinates.size) {
                    points.add(
                        com.mapbox.geojson.Point.fromLngLat(
                            (mapboxResponse.routes[0] as Routes).geometry!!.coordinates[i][0],
                            (mapboxResponse.routes[0] as Routes).geometry!!.coordinates[i][1]
                        )
                    )
                }
                // Create a FeatureCollection from the list of points
                val featureCollection =
                    FeatureCollection.fromFeatures(listOf(Feature.fromGeometry(LineString.fromLngLats(points))))

                // Add a source
                val source = GeoJsonSource.Builder("source-id")
                    .featureCollection(featureCollection)
                    .build()
                it.addSource(source)

                // Add a layer
                val layer = LineLayer("layer-id", "source-id")
                    .lineWidth(2.0)
                    .lineCap(LineCap.ROUND)
                    .lineJoin(LineJoin.ROUND)
                    .lineColor(ContextCompat.getColor(applicationContext, R.color.colorPrimary))
                // The layer links to its source by the "source-id" string, so the two ids must
                // match.
                it.addLayer(layer)
            }

            // Removing the previous manager removes its marker too, so only this route's
            // destination is marked.
            val annotationApi = mapView?.let {
                it.annotations
            }
            var pointAnnotationManager: PointAnnotationManager? = null
            annotationApi?.let {
                routeMarkerManager?.let { old -> it.removeAnnotationManager(old) }
                pointAnnotationManager = it.createPointAnnotationManager()
            }
            routeMarkerManager = pointAnnotationManager
            // A new annotation manager is created on every drawRoute call, in place of the last
            // one. The red marker is placed at the destination parsed from destlng and destlat.
            val pointAnnotationOptions: PointAnnotationOptions = PointAnnotationOptions()
                // Specify the geographic coordinates where the annotation should be added
                .withPoint(
                    com.mapbox.geojson.Point.fromLngLat(
                        destlng.toDouble(),
                        destlat.toDouble()
                    )
                )
                // Use an Android drawable for the annotation
                .withIconImage(
                    RoundedDrawable.drawableToBitmap(
                        AppCompatResources.getDrawable(
                            this,
                            R.drawable.red_marker
                        )!!
                    )
                )
            // Add the resulting pointAnnotation to the map.
            pointAnnotationManager?.create(pointAnnotationOptions)

            // The two LatLng arguments are passed in, but the method builds its bounds from the
            // saved coordinate strings.
            focusOnPoints(
                mapboxResponse,
                LatLng(currentLat.toDouble(), currentLang.toDouble()),
                LatLng(destlat.toDouble(), destlng.toDouble())
            )

        } catch (e: Exception) {
            // Covers a missing distance or geometry, a missing marker drawable and a bad
            // coordinate string; all are only logged.
            e.printStackTrace()
        }
    }

    fun displayDistance(distance: Double) {
        // Miles are computed from the unrounded kilometres with a 0.621 factor, e.g. 12 km
        // gives "7.45 Mi" (7.452 formatted to two places).
        val newDistanceMile = DecimalFormat("0.00").format(distance * 0.621) + " Mi"
        // The Km label rounds half up with Math.round, so 12.5 km shows as "13 Km" and 0.4 km as
        // "0 Km".
        distance_calculated?.setText(Math.round(distance).toString() + " Km")
        distance_calculated_in_miles?.setText(newDistanceMile)
    }

    /*
     Adjust the camera position to fit the route
     */
    fun focusOnPoints(res: MapboxResponse?, point1: LatLng, point2: LatLng) {
        // Frames only the two end points, not the whole route line, with 100 units of padding on
        // each side. Bearing and pitch are left as null.
        val origonPoint = Point.fromLngLat(currentLang.toDouble(), currentLat.toDouble())
        val destinationPoint = Point.fromLngLat(destlng.toDouble(), destlat.toDouble())

        val cameraPosition = mapView!!.getMapboxMap().cameraForCoordinateBounds(
            CoordinateBounds(
                origonPoint, destinationPoint, false
            ), EdgeInsets(100.0, 100.0, 100.0, 100.0), null, null
        )

        // The camera eases to the new view over 5000 ms rather than jumping.
        mapView!!.getMapboxMap().easeTo(cameraPosition, MapAnimationOptions.Builder().duration(5000).build())
    }


    /**
     * Converts seconds to "Xhr, Ymin " by truncating, not rounding: 3725 s gives "1hr, 2min ".
     */
    private fun calculateTime(time: Double): String {
        return (time / 3600).toInt()
            .toString() + "hr, " + (time % 3600).toInt() / 60 + "min "
    }

    /**
     * The dialog cannot be cancelled, and its only button finishes the activity, so every route
     * failure leads back to the previous screen.
     */
    private fun alertMessageNoRoute() {
        val builder =
            AlertDialog.Builder(this@RouteDrawActivity)
        builder.setMessage("Failed to acquire route, Please try again")
            .setCancelable(false)
            .setPositiveButton("OK") { dialog, id -> finish() }
        val alert = builder.create()
        alert.show()
    }

    private fun showCameratoMap() {
        try {
            // A fixed zoom of 16 centered on the current location. If no location is set, the read
            // throws and the camera stays where it was.
            val cameraPosition = CameraOptions.Builder()
                .center(
                    Point.fromLngLat(
                        DRConstans.Mcurrentlocation.longitude,
                        DRConstans.Mcurrentlocation.latitude
                    )
                )
                .zoom(16.0)
                .build()

            val mapboxMap = mapView!!.getMapboxMap()
            mapboxMap.setCamera(cameraPosition)

        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /** Mapbox location code  */
    private fun initLocationComponent() {
        // Turns on the location puck with the app's bearing image and registers the position and
        // bearing listeners defined below.
        val locationComponentPlugin = mapView!!.location
        locationComponentPlugin.updateSettings {
            this.enabled = true
            this.locationPuck = LocationPuck2D(
                bearingImage = AppCompatResources.getDrawable(
                    this@RouteDrawActivity,
                    R.drawable.mapbox_user_puck_icon_app
                ),
                scaleExpression = interpolate {
                    // The puck's scale grows linearly with zoom, from 0.6 at zoom 0 to 1.0 at zoom
                    // 20; at zoom 10 it is 0.8.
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
        locationComponentPlugin.addOnIndicatorPositionChangedListener(onIndicatorPositionChangedListener)
        locationComponentPlugin.addOnIndicatorBearingChangedListener(onIndicatorBearingChangedListener)
    }


    private val onIndicatorBearingChangedListener = OnIndicatorBearingChangedListener {
    }

    private val onIndicatorPositionChangedListener = OnIndicatorPositionChangedListener {
        if (shouldProcessLocationUpdate(it)) {
            // Do any processing here that will take time
            Log.d(TAG, "Processed Location Update: $it")
        }
    }

    private fun shouldProcessLocationUpdate(newLocation: Point): Boolean {
        return false
    }

    /**
     * Fetches current weather for the given point when any network is connected, and does nothing
     * when none is. A new OkHttp client and Retrofit instance are built on every call.
     */
    fun currentTemperatureService(
        lat: Double,
        lng: Double
    ) {

        if (isNetworkAvailable()) {
            // 30 s connect and read timeouts. A timeout reaches onFailure and is only logged.
            val okHttpClient: OkHttpClient = OkHttpClient.Builder()
                .connectTimeout(30, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build()

            val retrofit = Retrofit.Builder()
                .baseUrl(DRConstans.WeatherDetails_BASE_URL)
                .client(okHttpClient)
                .addConverterFactory(GsonConverterFactory.create())
                .build()

            val service = retrofit.create(
                DirectionService::class.java
            )
            // The app id and unit come from DRConstans and are passed with the coordinates to the
            // DirectionService call.
            val apiGetUrl: Call<WeatherByCoordinatesModel> = service.getWeatherByCoordinates(lat, lng, DRConstans.AppID_OpenWeatherMap, DRConstans.TempUnitOpenWeatherMap)

            Log.e(TAG, "Current Weather Url: ${apiGetUrl.request()}")
            apiGetUrl.enqueue(object : Callback<WeatherByCoordinatesModel> {
                override fun onResponse(
                    call: Call<WeatherByCoordinatesModel>,
                    response: Response<WeatherByCoordinatesModel>
                ) {
                    // A non-2xx reply gives a null body and only a log line, so the temperature
                    // label keeps its layout text.
                    val model: WeatherByCoordinatesModel? = response.body()
                    if (model != null) {
                        showCurrentLocationTemp(model)
                    } else {
                        Log.d(TAG, "Response is NULL")
                    }
                }

                override fun onFailure(call: Call<WeatherByCoordinatesModel>, t: Throwable) {
                    Log.e(TAG, "API response onFailure: $t")
                }
            })
        }
    }

    /**
     * Writes the raw temp string with the "℃" sign (U+2103) appended. Any exception, such as a
     * missing main block or a missing view, is swallowed and the label stays unchanged.
     */
    fun showCurrentLocationTemp(model: WeatherByCoordinatesModel) {
        try {
            var tempDisplay: String? = model.main.temp
            destinationTemperature!!.setText(tempDisplay + "\u2103")
        } catch (ex: Exception) {
        }
    }

    /**
     * Internet connectivity method
     */
    fun isNetworkAvailable(): Boolean {
        // Returns true as soon as any network reports CONNECTED, and false when none does or the
        // list is empty.
        val connectivityManager: ConnectivityManager =
            getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val allNetworkInfo: Array<NetworkInfo> = connectivityManager.getAllNetworkInfo()
        for (networkInfo in allNetworkInfo) {
            if (networkInfo.getState() === NetworkInfo.State.CONNECTED) {
                return true
            }
        }
        return false
    }

    /**
     * Asks whether to remove the bookmarked address. The dialog cannot be cancelled, so one of its
     * two buttons must close it.
     */
    fun showDeleteDataAlert(locationName: String?) {
        val dialog = Dialog(this)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val window = dialog.getWindow()!!
        window.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        dialog.setContentView(R.layout.dr_delete_dialog)
        dialog.setCancelable(false)
        val BtnNo = dialog.findViewById<RelativeLayout>(R.id.BtnNo)
        val BtnYes = dialog.findViewById<RelativeLayout>(R.id.BtnYes)
        // Checking the box again fires its listener, but the address is still stored, so nothing
        // is inserted.
        BtnNo.setOnClickListener {
            isFavouritCheckbox.setChecked(true)
            dialog.dismiss()
        }
        // Deletes by name through a fresh helper instance, not through the db field. The checkbox
        // stays unchecked.
        BtnYes.setOnClickListener {
            val context: Context = this@RouteDrawActivity
            val db = MySQLiteHelper(context)
            db.deleteItemFromHistory(locationName)
            dialog.dismiss()
        }
        dialog.show()
    }

    fun isLocationBookMarked(locationName: String): Boolean {
        var isBookmarked = false
        // Rows are compared by name, ignoring case; the scan stops at the first match and an empty
        // history gives false.
        var historyList = db!!.getHistory()
        for (i in 0 until historyList.size) {
            if (historyList[i].getLocationName()
                    .equals(locationName + "", ignoreCase = true)
            ) {
                isBookmarked = true
                break
            }
        }
        return isBookmarked
    }


    /**
     * Cycles through the fixed STYLES list. Index starts at 0, which matches the streets style
     * that initMap loads; drawRoute loads the current one.
     */
    class StyleCycle {
        /**
         * Current position in STYLES. It changes only in getNextStyle and stays between 0 and
         * STYLES.size - 1.
         */
        private var index = 0
        /**
         * Moves the index forward first and wraps to 0 at the end: starting at 0, the first call
         * gives outdoors, and from the last entry it goes back to streets.
         */
        fun getNextStyle(): String {
            index++
            if (index == STYLES.size) {
                index = 0
            }
            return style
        }

        /**
         * Reads the current style without moving the index; drawRoute relies on this to keep the
         * user's choice.
         */
        val style: String
            get() = STYLES[index]

        companion object {
            /**
             * Five style URIs. Their order is the order the style button cycles through.
             */
            val STYLES = arrayOf(
                "mapbox://styles/mapbox/streets-v11",
                "mapbox://styles/mapbox/outdoors-v11",
                "mapbox://styles/mapbox/light-v10",
                "mapbox://styles/mapbox/dark-v10",
                "mapbox://styles/mapbox/satellite-streets-v11"
            )
        }
    }
}
