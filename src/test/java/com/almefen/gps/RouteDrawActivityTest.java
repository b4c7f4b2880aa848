/*
 * Robolectric tests that drive RouteDrawActivity against the stub servers from TestServers. Before
 * each test, the origin and destination are set through static fields of DRConstans. The static
 * MyConstants.mapboxResponse holds the route the screen last fetched, and the assertions read
 * their expected numbers from it. Network replies arrive on other threads, so waitFor polls the
 * main looper until a condition holds or 5 seconds pass. Tests cover the route shown for each
 * travel mode, a style switch, starting navigation, the no-route alert, favourites, a missing
 * location and a failed nearby search.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.location.Location;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.database.MySQLiteHelper;
import com.almefen.gps.mapboxresponse.Routes;
import com.mapbox.geojson.LineString;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;
import com.mapbox.maps.Style;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotation;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.text.DecimalFormat;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class RouteDrawActivityTest {

    /**
     * The state is static and outlives each test, so it is set again here. Clearing mapboxResponse
     * lets a test wait for a fresh route to appear.
     */
    @Before
    public void setUp() {
        TestServers.ensureStarted();
        Location here = new Location("gps");
        here.setLatitude(51.5072);   // Trafalgar Square
        here.setLongitude(-0.1276);
        DRConstans.Mcurrentlocation = here;
        DRConstans.destinationAddress = "Natural History Museum";
        DRConstans.destinationPosition = Point.fromLngLat(-0.1764, 51.4967);
        MyConstants.mapboxResponse = null;
    }

    @Test
    public void showsTheRouteForEachModeAndStartsNavigation() {
        // setup() takes the screen through create, start and resume, which sends the route
        // request.
        RouteDrawActivity activity = Robolectric.buildActivity(RouteDrawActivity.class).setup().get();
        // The route of this screen (a route another test's screen asked for may land in MyConstants first).
        waitFor(() -> !text(activity, R.id.mins_calculated).equals("--") && text(activity, R.id.destinationTemperature).endsWith("\u2103"));
        Routes driving = MyConstants.mapboxResponse.getRoutes().get(0);
        // The distance is in metres and is rounded to whole kilometres; 4600 m gives 4.6, shown as
        // "5 Km".
        long km = Math.round(driving.getDistance() / 1000.0);
        // The duration is in seconds and is rounded to minutes; 754 s gives 12.57, shown as
        // "13min".
        assertEquals(Math.round(driving.getDuration() / 60.0) + "min", text(activity, R.id.mins_calculated));
        assertEquals(km + " Km", text(activity, R.id.distance_calculated));
        // Miles are kilometres times 0.621 with two decimals; 4600 m gives 4.6 * 0.621 = 2.8566,
        // shown as "2.86 Mi".
        assertEquals(new DecimalFormat("0.00").format(driving.getDistance() / 1000.0 * 0.621) + " Mi", text(activity, R.id.distance_calculated_in_miles));

        MapView map = activity.findViewById(R.id.mapView);
        Style style = map.getMapboxMap().getStyle();
        // The route is drawn from the style source "source-id". The geometry of its first feature
        // must have as many points as the route from the response.
        LineString line = (LineString) style.getStyleSource("source-id").getFeatureCollection().features().get(0).geometry();
        assertEquals(driving.getGeometry().getCoordinates().size(), line.coordinates().size());
        assertTrue(style.styleLayerExists("layer-id"));
        // The first annotation of the first manager is the destination marker, placed at the
        // longitude set in setUp.
        PointAnnotation marker = map.getAnnotationPlugin().getManagers().get(0).getAnnotations().get(0);
        assertEquals(-0.1764, marker.getPoint().longitude(), 1e-9);

        activity.findViewById(R.id.relativeLayoutWalk).performClick();
        // The comparison is by identity, so this waits until a newly parsed response has replaced
        // the driving one.
        waitFor(() -> MyConstants.mapboxResponse.getRoutes().get(0) != driving);
        double walking = MyConstants.mapboxResponse.getRoutes().get(0).getDuration();
        // A walking time over five times the driving time shows that the walking profile was
        // requested.
        assertTrue(walking > 5 * driving.getDuration());
        assertEquals(Math.round(walking / 60.0) + "min", text(activity, R.id.mins_calculated));

        activity.findViewById(R.id.relativeLayoutMapStyles).performClick();
        // Runs the posted style-load callbacks so the new style is in place before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Style outdoors = map.getMapboxMap().getStyle();
        assertEquals("mapbox://styles/mapbox/outdoors-v11", outdoors.getStyleURI());
        // The new style must have the route source and layer added again.
        assertTrue(outdoors.styleSourceExists("source-id") && outdoors.styleLayerExists("layer-id"));

        activity.findViewById(R.id.start_nav).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(CustomNavigationActivity.class.getName(), started.getComponent().getClassName());
    }

    @Test
    public void noRouteShowsTheFailureAlert() {
        // A latitude of 95 lies outside the valid range of -90 to 90, so no route comes back.
        DRConstans.destinationPosition = Point.fromLngLat(-0.1764, 95.0);
        RouteDrawActivity activity = Robolectric.buildActivity(RouteDrawActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Failed to acquire route, Please try again",
                ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The positive button finishes the screen; idle() runs what that click posted.
        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void favouriteCheckboxAddsAndYesDeletes() {
        // This helper opens the database on the same application context, so it sees the rows the
        // screen writes.
        MySQLiteHelper db = new MySQLiteHelper(RuntimeEnvironment.getApplication());
        RouteDrawActivity activity = Robolectric.buildActivity(RouteDrawActivity.class).setup().get();
        CheckBox favourite = activity.findViewById(R.id.isFavouritCheckbox);
        assertFalse(favourite.isChecked());
        // The first click checks the box and stores the destination as one history row.
        favourite.performClick();
        assertEquals(1, db.getHistory().size());
        assertEquals("Natural History Museum", db.getHistory().get(0).getLocationName());

        // The second click opens a confirmation dialog, and the row goes only after BtnYes is
        // clicked.
        favourite.performClick();
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.BtnYes).performClick();
        assertEquals(0, db.getHistory().size());
    }

    @Test
    public void startWithoutCurrentLocationAsksToTryAgain() {
        DRConstans.Mcurrentlocation = null;
        RouteDrawActivity activity = Robolectric.buildActivity(RouteDrawActivity.class).setup().get();
        activity.findViewById(R.id.start_nav).performClick();
        assertEquals("Please try again....", ShadowToast.getTextOfLatestToast());
        assertEquals(null, shadowOf(activity).getNextStartedActivity());
        // With no location, the route dialog must not be left open either.
        assertFalse(activity.routeDialog.isShowing());
    }

    @Test
    public void failedNearbySearchClosesItsProgressDialog() {
        RouteDrawActivity activity = Robolectric.buildActivity(RouteDrawActivity.class).setup().get();
        // Waits for this screen's own route so that request is done before the nearby search
        // starts.
        waitFor(() -> MyConstants.mapboxResponse != null);
        // An empty query makes the search fail, and the failure shows a SweetAlertDialog with
        // content text.
        activity.nearByPlaces("");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() != null);
        // The progress dialog opened for the search must be dismissed on failure.
        assertFalse(activity.mProgressDialog.isShowing());
    }

    private static String text(RouteDrawActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Each round checks the deadline first, then runs pending main-looper tasks, then sleeps 50 ms
     * so background threads can deliver. That makes about 100 rounds before the "timed out"
     * failure.
     */
    private static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                // An interrupted sleep becomes a test failure.
                throw new AssertionError(e);
            }
        }
    }
}
