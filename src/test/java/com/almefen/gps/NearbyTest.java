/*
 * Checks the nearby-places flow from both the Nearby tab of DRMainActivity and
 * NearbyPlacesActivity. Tapping a category cell leads to a dialog listing places, and picking one
 * sets the static destination and opens LocationActivity. An empty category shows a not-found
 * alert, a missing location is fetched first behind a progress dialog, and destroying the screen
 * before a fix leaves the location unset. Results arrive off the main thread, so waitFor
 * alternates looper idling with short sleeps until a dialog or value appears. setUp grants fine
 * location, enables GPS and clears the shared location before every test.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.fragment.DRNearyByFragment_Main;
import com.almefen.gps.nearbyplacesresponse.Feature;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.function.Supplier;

/** A category tap lists the nearest places of the stub data; a pick opens LocationActivity. */
@RunWith(RobolectricTestRunner.class)
public class NearbyTest {
    /**
     * Grid positions of the painter and cafe categories as tapped in these tests.
     */
    private static final int PAINTER = 1, CAFE = 5;
    private LocationManager locationManager;

    @Before
    public void setUp() {
        // Runs before any screen in these tests makes its requests.
        TestServers.ensureStarted();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DRConstans.Mcurrentlocation = null;
    }

    private static Location trafalgarSquare() {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5072);
        location.setLongitude(-0.1276);
        // A current wall-clock time is set so the fix carries a real timestamp rather than zero.
        location.setTime(System.currentTimeMillis());
        return location;
    }

    /**
     * Polls up to 100 times, idling the main looper and then sleeping 50 ms, so it gives up after
     * about five seconds of sleep. A null or Boolean.FALSE result counts as not ready, which lets
     * a boolean supplier wait for true; any other value is returned at once.
     */
    private static <T> T waitFor(Supplier<T> value) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            Thread.sleep(50);
        }
        throw new AssertionError("timed out");
    }

    private static void tap(AdapterView<?> view, int position) {
        // Builds the item view from the adapter and passes the position as both position and id,
        // then idles so work posted by the click handler runs.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private GridView nearbyTab(DRMainActivity activity) {
        // Tab 2 is chosen through selectTab rather than a child click. After idling, the fragment
        // in the container is cast to the nearby fragment to reach its grid.
        activity.bottomNavigationView.selectTab(2);
        shadowOf(Looper.getMainLooper()).idle();
        DRNearyByFragment_Main tab = (DRNearyByFragment_Main)
                activity.getSupportFragmentManager().findFragmentById(R.id.activity_menubar_containers);
        return tab.getView().findViewById(R.id.gridviewPlaces);
    }

    private static ListView placesList() throws InterruptedException {
        // Returns the list of the latest dialog only once it is showing; until then it yields
        // null, so waitFor keeps polling.
        return waitFor(() -> {
            Dialog dialog = ShadowDialog.getLatestDialog();
            return dialog != null && dialog.isShowing() ? (ListView) dialog.findViewById(R.id.listID) : null;
        });
    }

    /** Picks the first place of the list and checks that LocationActivity opens for the nearest cafe. */
    private static void pickNearestCafe(Activity activity) throws InterruptedException {
        ListView list = placesList();
        // Five places are expected, with the nearest one first.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Bar Italia", ((Feature) list.getAdapter().getItem(0)).getProperties().getName());
        tap(list, 0);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Bar Italia", DRConstans.destinationAddress);
        // The destination longitude must match the picked place to within 1e-6.
        assertEquals(-0.1317, DRConstans.destinationPosition.longitude(), 1e-6);
    }

    @Test
    public void nearbyTabListsNearestCafesAndPickOpensLocationPoint() throws Exception {
        // The location is set before the activity is built, so the category tap can query at once
        // without fetching a fix.
        DRConstans.Mcurrentlocation = trafalgarSquare();
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        tap(nearbyTab(activity), CAFE);
        pickNearestCafe(activity);
    }

    @Test
    public void nearbyPlacesScreenListsNearestCafesAndPickOpensLocationPoint() throws Exception {
        DRConstans.Mcurrentlocation = trafalgarSquare();
        NearbyPlacesActivity activity = Robolectric.buildActivity(NearbyPlacesActivity.class).setup().get();
        tap((GridView) activity.findViewById(R.id.gridviewPlaces), CAFE);
        pickNearestCafe(activity);
    }

    @Test
    public void categoryWithoutPlacesShowsNotFound() throws Exception {
        DRConstans.Mcurrentlocation = trafalgarSquare();
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        tap(nearbyTab(activity), PAINTER);
        // The latest dialog may still be a progress dialog or an alert without text, so polling
        // waits for a showing SweetAlertDialog with its content text set.
        SweetAlertDialog alert = waitFor(() -> ShadowDialog.getLatestDialog() instanceof SweetAlertDialog
                && ShadowDialog.getLatestDialog().isShowing() && ((SweetAlertDialog) ShadowDialog.getLatestDialog()).getContentText() != null
                ? (SweetAlertDialog) ShadowDialog.getLatestDialog() : null);
        assertEquals(activity.getString(R.string.txt_no_place_found_msg), alert.getContentText());
    }

    @Test
    public void withoutLocationFetchesItFirst() throws Exception {
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        GridView grid = nearbyTab(activity);
        // The location is cleared again after the tab opens, so the tap below meets no location.
        DRConstans.Mcurrentlocation = null;
        tap(grid, CAFE);
        Dialog fetching = ShadowDialog.getLatestDialog();
        // With no location, the tap must show a ProgressDialog while a fix is awaited.
        assertTrue(fetching instanceof ProgressDialog && fetching.isShowing());

        shadowOf(locationManager).simulateLocation(trafalgarSquare());
        // Waits first for the fix to reach the static, then for the progress dialog to close.
        waitFor(() -> DRConstans.Mcurrentlocation);
        assertEquals(51.5072, DRConstans.Mcurrentlocation.getLatitude(), 1e-6);
        waitFor(() -> !fetching.isShowing());
        assertFalse(fetching.isShowing());
    }

    @Test
    public void leavingBeforeAFixStopsTheUpdates() {
        org.robolectric.android.controller.ActivityController<DRMainActivity> screen =
                Robolectric.buildActivity(DRMainActivity.class).setup();
        tap(nearbyTab(screen.get()), CAFE);
        // The screen is torn down before any fix arrives, and a fix sent afterwards must leave the
        // static location null.
        screen.pause().stop().destroy();
        shadowOf(locationManager).simulateLocation(trafalgarSquare());
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(null, DRConstans.Mcurrentlocation);
    }
}
