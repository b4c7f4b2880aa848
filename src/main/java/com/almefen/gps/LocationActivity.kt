/*
 * Reads the destination's name and point from DRConstans, loads the map style, and only then
 * places the camera and marker. Ads follow MyConstants flags: the large banner shows only for
 * users who are not subscribed and when its placement is on. Continue passes through an
 * interstitial when that placement is on, and otherwise opens the route preview directly.
 */
package com.almefen.gps

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.content.res.AppCompatResources
import androidx.core.view.ViewCompat
import androidx.core.view.WindowCompat
import androidx.core.view.WindowInsetsCompat
import com.makeramen.roundedimageview.RoundedDrawable
import com.mapbox.maps.CameraOptions
import com.mapbox.maps.MapView
import com.mapbox.maps.plugin.annotation.annotations
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationOptions
import com.mapbox.maps.plugin.annotation.generated.createPointAnnotationManager
import com.almefen.gps.ads.AdsManagerAdmob
import com.almefen.gps.comman.DRConstans
import com.almefen.gps.util.setSafeOnClickListener

/**
 * Shows the place picked on the search or nearby screens (read from DRConstans) with a red marker on the map;
 * Continue opens the route preview.
 */
class LocationActivity : AppCompatActivity() {

    private var mapView: MapView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The layout draws behind the system bars; the insets listener below pads the root so
        // content stays clear of them.
        WindowCompat.setDecorFitsSystemWindows(window, false)
        setContentView(R.layout.activity_location)

        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root)) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            // The insets are returned unconsumed, so child views still receive them.
            insets
        }

        val callBannerLayout = findViewById<LinearLayout>(R.id.banner_layout)
        if (!MyConstants.isSubscribed) {
            if (MyConstants.canShowLargeBannerLocationPoint) {
                AdsManagerAdmob.showAdMobLargeBannerAd(this@LocationActivity, callBannerLayout, "ca-app-pub-0000000000000000/0000000000")
            } else {
                callBannerLayout.visibility = View.GONE
            }
        } else {
            callBannerLayout.visibility = View.GONE
        }

        findViewById<TextView>(R.id.destinationName).text = DRConstans.destinationAddress

        mapView = findViewById(R.id.mapView)
        showDestination()

        // Taps within one second of a handled tap are dropped, so a double tap opens one route
        // screen.
        findViewById<View>(R.id.btnContinue).setSafeOnClickListener {
            if (MyConstants.canShowInterLocationPointContinue) {
                // The route preview is started from the ad's callback rather than straight away.
                NewAdsManagerUpdated.getInstance().showInterstitialAd(this) {
                    startActivity(Intent(this, RouteDrawActivity::class.java))
                }
            } else {
                startActivity(Intent(this, RouteDrawActivity::class.java))
            }
        }
    }

    /** Centres the map on the destination and puts the red marker there. */
    private fun showDestination() {
        // Without a destination point, the map stays at its default view with no marker.
        val destination = DRConstans.destinationPosition ?: return
        // Camera and marker are set inside the callback, once the style has loaded.
        mapView?.getMapboxMap()?.loadStyleUri("mapbox://styles/mapbox/streets-v11") {
            mapView?.getMapboxMap()?.setCamera(CameraOptions.Builder().center(destination).zoom(15.0).build())
            // The drawable is turned into a bitmap because the marker icon is given as a Bitmap.
            mapView?.annotations?.createPointAnnotationManager()?.create(
                PointAnnotationOptions()
                    .withPoint(destination)
                    .withIconImage(
                        RoundedDrawable.drawableToBitmap(
                            AppCompatResources.getDrawable(this, R.drawable.red_marker)!!
                        )
                    )
            )
        }
    }
}
