/*
 * Checks that the re-routing navigation screen opens its map at zoom 14 with the location puck
 * enabled and drawn from the app's own bearing and shadow drawables. It also checks that a GPS fix
 * pushed through the shadow LocationManager reaches the puck. The destination and the parsed route
 * are put in the statics of DRConstans and MyConstants before the activity is built, because the
 * screen is created from that shared state. The route is read with Jackson from a directions
 * request for the two shown coordinates.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;

import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.mapboxresponse.MapboxResponse;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.LocationPuck2D;
import com.mapbox.maps.plugin.locationcomponent.LocationComponentPlugin;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CustomNavigationReRoutingActivityTest {

    @Test
    public void showsTheMapWithTheLocationPuck() throws Exception {
        // Runs before the route is read from DRConstans.MAPBOX_API_BASE below.
        TestServers.ensureStarted();
        // Permission is granted and the GPS provider enabled before the activity is built, so it
        // starts with location access already in place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DRConstans.destinationPosition = Point.fromLngLat(-0.1204, 51.5104);
        MyConstants.mapboxResponse = new ObjectMapper().readValue(new URL(DRConstans.MAPBOX_API_BASE
                + "/directions/v5/mapbox/driving/-0.1276%2C51.5072%3B-0.1204%2C51.5104?steps=true"), MapboxResponse.class);

        CustomNavigationReRoutingActivity activity = Robolectric.buildActivity(CustomNavigationReRoutingActivity.class).setup().get();
        // Runs queued main-looper tasks so map setup posted during creation is done before the
        // camera and the location plugin are read.
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = activity.findViewById(R.id.myMapView);
        // The zoom must equal 14.0 exactly, because the delta is zero.
        assertEquals(14.0, map.getMapboxMap().getCameraState().getZoom(), 0);
        LocationComponentPlugin location = map.getLocationComponentPlugin();
        LocationPuck2D puck = location.getSettings().getLocationPuck();
        assertTrue(location.getSettings().getEnabled());
        assertEquals(R.drawable.mapbox_user_puck_icon_app, shadowOf(puck.getBearingImage()).getCreatedFromResId());
        assertEquals(R.drawable.mapbox_user_icon_shadow_app, shadowOf(puck.getShadowImage()).getCreatedFromResId());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5072);
        fix.setLongitude(-0.1276);
        // Gives the fix the current elapsed-realtime stamp instead of the default of zero.
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        // The fix is delivered through the main looper, so the looper is idled before the puck's
        // last position is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(location.getLastPosition());
        assertEquals(-0.1276, location.getLastPosition().longitude(), 1e-9);
    }
}
