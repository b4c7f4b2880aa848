/*
 * Shows a grid of place categories and, when one is tapped with a network connection, asks the
 * Mapbox Search Box category endpoint for up to five matches near the stored current location.
 * onCreate reads that location once into two fields, builds a progress dialog and wires the grid,
 * whose click shows the dialog and calls nearByPlaces. The JSON reply is parsed with Gson into
 * DiscoverResponse and goes either to nearByPlacesListDialog or to placeNotFound, with the
 * progress dialog dismissed on each path. Picking a row in the list writes the origin, destination
 * name and destination point into DRConstans before starting LocationActivity.
 */
package com.almefen.gps

import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.AdapterView
import android.widget.GridView
import android.widget.ListView

import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat

import com.androidnetworking.AndroidNetworking
import com.androidnetworking.common.Priority
import com.androidnetworking.error.ANError
import com.androidnetworking.interfaces.JSONObjectRequestListener
import com.google.gson.Gson
import com.mapbox.geojson.Point
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog
import com.almefen.gps.adapter.DRNearbyPlacesGridAdapter
import com.almefen.gps.adapter.DRNearbySearchResultAdapter
import com.almefen.gps.comman.DRConstans
import com.almefen.gps.comman.UIUtils
import com.almefen.gps.nearbyplacesresponse.DiscoverResponse

import java.util.Locale

import org.json.JSONObject

class NearbyPlacesActivity : AppCompatActivity() {
    /**
     * Progress dialog shared between the grid click, which shows it, and both request callbacks,
     * which dismiss it; it is created in onCreate, so it exists before any click can happen.
     */
    lateinit var mDialog: SweetAlertDialog
    var TAG: String = "NearbyPlacesActivity"
    /**
     * These stay 0.0 if reading DRConstans.Mcurrentlocation throws, and the search is then
     * centered on 0,0.
     */
    private var locationLatitude = 0.0
    private var locationLongitude = 0.0
    private lateinit var gridviewPlaces: GridView


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Lets content draw behind the system bars; the inset listener below pads the root back so
        // views are not covered.
        WindowCompat.setDecorFitsSystemWindows(window, false)

        setContentView(R.layout.activity_nearbyplaces)


        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            // Padding matches the bar sizes, so a 24dp status bar gives 24dp of top padding.
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // Set light status bar icons
            WindowCompat.getInsetsController(window, v).isAppearanceLightStatusBars = true
            WindowCompat.getInsetsController(window, v).isAppearanceLightNavigationBars = true
            // Returning the insets unconsumed lets child views still receive them.
            insets
        }



        // Any exception while reading the shared location is only printed, leaving both
        // coordinates at 0.0.
        try {

            locationLatitude = DRConstans.Mcurrentlocation.latitude

            locationLongitude = DRConstans.Mcurrentlocation.longitude
        } catch (e: Exception) {
            e.printStackTrace()
        }



        mDialog = SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE)

        mDialog.progressHelper.setBarColor(Color.parseColor("#A5DC86"))

        mDialog.setTitleText(resources.getString(R.string.txt_fetching_nearbyplaces))

        // Not cancelable, so the dialog stays up until a request callback dismisses it.
        mDialog.setCancelable(false)


        gridviewPlaces = findViewById(R.id.gridviewPlaces)


        // The click handler indexes UIUtils.placesNameList by grid position, so the names, images
        // and colors lists must stay aligned with the grid order.
        val adapter = DRNearbyPlacesGridAdapter(
            this,
            UIUtils.placesNameList,
            UIUtils.gridImages,
            UIUtils.bgColors
        )

        gridviewPlaces.adapter = adapter

        gridviewPlaces.onItemClickListener = AdapterView.OnItemClickListener { parent, _, position, _ ->
            parent.getItemAtPosition(position)


            // Connectivity is checked before the progress dialog appears, so with no network only
            // the error alert is shown and no request is made.
            if (!isNetworkAvailable())
            {
                SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)

                    .setTitleText(resources.getString(R.string.txt_error_msg_title))

                    .setContentText(resources.getString(R.string.txt_no_internet))

                    .show()
            } else {
                mDialog.show()

                nearByPlaces(UIUtils.placesNameList[position])

            }
        }


    }



    fun nearByPlaces(placesName: String) {
        Log.d(TAG, "Type is $placesName")


        Log.d(TAG, "Type is $placesName")

        // Turns the display name into a category id, for example "Gas Station" becomes
        // "gas_station".
        val newString = placesName.lowercase(Locale.getDefault()).replace(" ", "_")
        Log.d(TAG, "Type is $newString")


        // Proximity is sent as longitude then latitude joined by an encoded comma (%2C), and
        // limit=5 caps the list at five results.
        AndroidNetworking.get(DRConstans.MAPBOX_API_BASE + "/search/searchbox/v1/category/" + newString + "?access_token=YOUR_MAPBOX_ACCESS_TOKEN" + "&language=en&limit=5&proximity=" + locationLongitude + "%2C" + locationLatitude + "")
            .setPriority(Priority.HIGH)
            .build()
            .getAsJSONObject(object : JSONObjectRequestListener {
                override fun onResponse(response: JSONObject) {
                    Log.d(TAG, "onResponse Called $response")


                    // The JSONObject is turned back into a string so Gson can map it onto
                    // DiscoverResponse.
                    val discoverResponse = Gson().fromJson(response.toString(), DiscoverResponse::class.java)

                    Log.d("TAG", "onResponse: $discoverResponse")



                    // If features is null or any access inside fails, the catch below treats it
                    // the same as no result.
                    try {
                        if (discoverResponse.features.size > 0) {

                            if (mDialog.isShowing) {
                                mDialog.dismiss()
                            }
                            Log.d(
                                TAG,
                                "onResponse " + discoverResponse.features[0].properties.name
                            )

                            // Runs after the progress dialog is dismissed, so the list dialog is
                            // the only one on screen.
                            nearByPlacesListDialog(discoverResponse)
                        } else {

                            if (mDialog.isShowing) {
                                mDialog.dismiss()
                            }

                            placeNotFound()
                            Log.d(TAG, "onResponse: No result found")
                        }
                    } catch (e: Exception) {

                        if (mDialog.isShowing) {
                            mDialog.dismiss()
                        }
                        placeNotFound()

                        e.printStackTrace()
                    }


                }

                // Network and HTTP failures end the same way as an empty result: progress
                // dismissed, not-found alert shown.
                override fun onError(anError: ANError) {
                    Log.d(TAG, "onError Called $anError")
                    Log.e("MainActivityO", "geo coder onFailure:" + anError)

                    if (mDialog.isShowing) {
                        mDialog.dismiss()
                    }
                    placeNotFound()

                }
            })
    }

    /**
     * Single error alert reused for empty results, parse failures and request errors.
     */
    fun placeNotFound() {
        SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)

            .setTitleText(resources.getString(R.string.txt_error_msg_title))

            .setContentText(resources.getString(R.string.txt_no_place_found_msg))

            .show()
    }

    /**
     * Builds a full-width list dialog of the returned features; tapping a row stores the route
     * endpoints and opens LocationActivity.
     */
    fun nearByPlacesListDialog(discoverResponse: DiscoverResponse) {
        // Guards the empty case itself too, showing a titled alert instead of an empty list.
        if (discoverResponse.features.isNotEmpty()) {
            val dialogSelectvehicle = Dialog(this)
            dialogSelectvehicle.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialogSelectvehicle.setContentView(R.layout.nearplaces_list_dialog)
            dialogSelectvehicle.window!!.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            // A transparent window background lets the layout's own background shape show.
            dialogSelectvehicle.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            var listView = dialogSelectvehicle.findViewById<View>(R.id.listID) as ListView
            var adapter = DRNearbySearchResultAdapter(discoverResponse.features, this)
            listView.adapter = adapter
            listView.onItemClickListener =

                AdapterView.OnItemClickListener { parent, view, position, id ->
                    dialogSelectvehicle.dismiss()


                    // Values are read at indices 0 and 1 of the feature's coordinates and passed
                    // below into Point.fromLngLat in that same order.
                    val destinationLat: Double =
                        discoverResponse.features[position].geometry.coordinates[0] as Double
                    val destinationLng: Double =
                        discoverResponse.features[position].geometry.coordinates[1] as Double


                    // If either value is 0.0 navigation is skipped; the dialog was already
                    // dismissed, so the tap only closes it.
                    if (destinationLat != 0.0 && destinationLng != 0.0) {

                        val intent = Intent(this, LocationActivity::class.java)

                        if (DRConstans.Mcurrentlocation != null) {
                            // Origin is rebuilt from the current location, longitude first as
                            // Point.fromLngLat takes it.
                            DRConstans.origonPosition = Point.fromLngLat(
                                DRConstans.Mcurrentlocation.longitude, DRConstans.Mcurrentlocation.latitude
                            )
                        }

                        DRConstans.destinationAddress =
                            discoverResponse.features[position].properties.name

                        DRConstans.destinationPosition = Point.fromLngLat(
                            destinationLat, destinationLng
                        )

                        // The intent carries no extras; the destination reaches LocationActivity
                        // only through the DRConstans fields set above.
                        startActivity(intent)
                    }
                }

            dialogSelectvehicle.show()
        } else {
            SweetAlertDialog(this, SweetAlertDialog.ERROR_TYPE)

                .setTitleText(resources.getString(R.string.txt_no_place_found_title))

                .setContentText(resources.getString(R.string.txt_no_place_found_msg))

                .show()
        }
    }


    /**
     * Returns true as soon as any network reports CONNECTED; an empty array of networks gives
     * false.
     */
    fun isNetworkAvailable(): Boolean {
        val cm = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        val netInfo = cm.allNetworkInfo
        for (ni in netInfo) {

            if (ni.state == NetworkInfo.State.CONNECTED) return true

        }
        return false
    }

}
