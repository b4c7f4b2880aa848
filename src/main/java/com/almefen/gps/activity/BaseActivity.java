/*
 * Keeps the device location in the static DRConstans.Mcurrentlocation, so every screen sees the
 * same latest fix. The first getCurrentLocationLatLng call made with permission registers for GPS
 * updates. Each update passes through onFix to the shared field and to the listener saved by
 * startInterface. Before any update arrives, it falls back to the newest last-known location.
 * Updates stop in onDestroy.
 */
package com.almefen.gps.activity;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.almefen.gps.Interface.LocationFetched;
import com.almefen.gps.comman.DRConstans;

/**
 * Gets the device location from the platform LocationManager for the screens that extend it. Every
 * fix it gets becomes DRConstans.Mcurrentlocation; a listener given to startInterface hears each one.
 */
public class BaseActivity extends AppCompatActivity {

    private LocationManager locationManager;
    private LocationFetched locationFetched;
    private boolean listening;

    private final LocationListener fixListener = new LocationListener() {
        @Override
        public void onLocationChanged(@NonNull Location location) {
            onFix(location);
        }
    };

    /** Gets the device location and tells {@code locationFetched} about it and every later fix. */
    public void startInterface(LocationFetched locationFetched) {
        // A later call replaces the listener, and later fixes go to the new one.
        this.locationFetched = locationFetched;
        Location location = getCurrentLocationLatLng();
        // Nothing is told while no location is known; the listener then hears of the first GPS
        // fix.
        if (location != null && locationFetched != null) {
            locationFetched.setLocationName(location);
            locationFetched.onLocationFetched(true);
        }
    }

    /**
     * The latest known device location (null while none is known, or without location permission).
     * From the first call on, later fixes keep DRConstans.Mcurrentlocation current.
     */
    public Location getCurrentLocationLatLng() {
        if (!hasLocationPermission()) {
            // Without permission the manager is not touched, and the value left by an earlier
            // screen, possibly null, is returned.
            return DRConstans.Mcurrentlocation;
        }
        LocationManager manager = locationManager();
        // Registers once per activity; a minimum time and distance of zero deliver every fix, on
        // the main thread.
        if (!listening) {
            // Devices without a GPS provider never register and rely only on last-known locations.
            if (manager.getAllProviders().contains(LocationManager.GPS_PROVIDER)) {
                manager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0L, 0f, fixListener, Looper.getMainLooper());
                listening = true;
            }
        }
        // The last-known fallback only fills an empty field; it never replaces a stored fix.
        if (DRConstans.Mcurrentlocation == null) {
            Location last = lastKnownLocation(manager);
            if (last != null) {
                DRConstans.Mcurrentlocation = last;
            }
        }
        return DRConstans.Mcurrentlocation;
    }

    private void onFix(Location location) {
        DRConstans.Mcurrentlocation = location;
        if (locationFetched != null) {
            locationFetched.setLocationName(location);
            locationFetched.onLocationFetched(true);
        }
    }

    private Location lastKnownLocation(LocationManager manager) {
        Location best = null;
        // Only enabled providers are asked, and the newest by timestamp wins: a network fix at
        // time 100 beats a GPS fix at 90.
        for (String provider : manager.getProviders(true)) {
            Location location = manager.getLastKnownLocation(provider);
            if (location != null && (best == null || location.getTime() > best.getTime())) {
                best = location;
            }
        }
        return best;
    }

    private boolean hasLocationPermission() {
        return ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                || ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }

    private LocationManager locationManager() {
        if (locationManager == null) {
            locationManager = (LocationManager) getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        }
        return locationManager;
    }

    @Override
    protected void onDestroy() {
        // Removing the listener stops the platform from holding and calling this activity after it
        // is destroyed.
        if (listening) {
            locationManager().removeUpdates(fixListener);
            listening = false;
        }
        super.onDestroy();
    }
}
