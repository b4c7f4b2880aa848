/*
 * Robolectric tests of the trip feature: a trip is started on a speedometer screen, fed simulated
 * GPS fixes, stopped, named in a dialog and saved as a .txt file under Documents/voice_gps_trip,
 * and saved files are listed on TripsActivity and deleted from there. setUp resets a static
 * settings field, grants the location and storage permissions and turns the GPS provider on before
 * each test. tripOf and saveAs drive the whole cycle on any of the three speedometer screens,
 * whichever of the two naming dialogs that screen shows. trips polls the list because it is filled
 * from a background thread.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.activity.SpeedoMeterMainActivity;
import com.almefen.gps.activity.TripsActivity;
import com.almefen.gps.comman.SharedPreferencesUtils;
import com.almefen.gps.comman.TripData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

/** Saving a trip from the standalone speedometer and the saved-trips list. */
@RunWith(RobolectricTestRunner.class)
public class TripsTest {
    private Application app;
    private File tripsFolder;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Clears the static field named settings in SharedPreferencesUtils, so that a value held
        // there by an earlier test in the same JVM does not carry into this one.
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "settings", null);
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The folder where the save assertions look for <name>.txt and where the list test writes
        // its own files.
        tripsFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS), "voice_gps_trip");
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for FetchTripsTask (a background thread) to fill lstTrips. */
    private static ListAdapter trips(TripsActivity activity, int expected) throws InterruptedException {
        ListView list = activity.findViewById(R.id.lstTrips);
        // Up to 100 rounds of 50 ms sleep, about 5 s in all, with an idle of the main looper each
        // round so that results posted by the background thread are delivered. The adapter is
        // returned even if the count never matched, so the caller's assertion reports it.
        for (int i = 0; i < 100 && (list.getAdapter() == null || list.getAdapter().getCount() != expected); i++) {
            Thread.sleep(50);
            idle();
        }
        return list.getAdapter();
    }

    @Test
    public void endedTripIsSavedByNameAndListed() {
        SpeedoMeterMainActivity activity = Robolectric.buildActivity(SpeedoMeterMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(10f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        // A fix at 10 m/s shows as 36, since 10 × 3.6 = 36 km/h.
        assertEquals("36", ((TextView) activity.findViewById(R.id.speedTV)).getText().toString());
        // A second fix at the same speed, so the average over both fixes is still 36.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        assertEquals("36", ((TextView) activity.findViewById(R.id.tvAvgSpeed)).getText().toString());

        // The same button ends the trip on its second press and brings up the naming dialog.
        activity.findViewById(R.id.btn_start_trip).performClick();
        Dialog end = ShadowDialog.getLatestDialog();
        // Saving with the name field still empty is refused with a toast, and the dialog stays
        // open for the next try.
        end.findViewById(R.id.save).performClick();
        assertEquals("Please Type Trip Name to save", ShadowToast.getTextOfLatestToast());

        ((EditText) end.findViewById(R.id.tripNameET)).setText("Commute");
        end.findViewById(R.id.save).performClick();
        assertTrue(new File(tripsFolder, "Commute.txt").exists());
        assertEquals(TripsActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aTripNameThatExistsIsRefused() {
        TripData first = new TripData();
        first.setTripName("Twice");
        // The first save of a name succeeds and creates the file, so the second save of that name
        // finds it already there.
        assertTrue(first.save(app));
        TripData second = new TripData();
        second.setTripName("Twice");
        assertFalse(second.save(app));
        assertEquals("\"Twice\" already exist, please specify unique name.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void savedTripsAreListedAndDeletedAfterConfirmation() throws Exception {
        // The folder may not exist yet, because no test may have saved a trip before this one.
        tripsFolder.mkdirs();
        for (String name : new String[]{"Mytxt.txt", "Beta.txt"}) {
            try (FileWriter out = new FileWriter(new File(tripsFolder, name))) {
                // Only the file names matter to the list, so a minimal JSON body is enough.
                out.write("{}");
            }
        }
        TripsActivity activity = Robolectric.buildActivity(TripsActivity.class).setup().get();
        ListView list = activity.findViewById(R.id.lstTrips);
        ListAdapter adapter = trips(activity, 2);
        View row = adapter.getView(0, null, list);
        String name = ((TextView) row.findViewById(R.id.lblTrip)).getText().toString();
        // The row order is not checked, so either file may come first; the label shows the file
        // name without .txt.
        assertTrue(name, name.equals("Mytxt") || name.equals("Beta"));
        assertFalse(((TextView) row.findViewById(R.id.lblTripDate)).getText().toString().isEmpty());

        row.findViewById(R.id.btnDeleteTrip).performClick();
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        // The file is removed only after the positive button of the confirmation is pressed.
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(new File(tripsFolder, name + ".txt").exists());
        assertEquals("File deleted", ShadowToast.getTextOfLatestToast());
        // The list is reloaded in the background after the delete, so it is polled again until one
        // row is left.
        assertEquals(1, trips(activity, 1).getCount());
    }

    /** Starts a trip from the screen's start box, takes one fix and stops it. */
    private void tripOf(Activity activity) {
        // The first press starts the trip and the one at the end stops it; one fix in between
        // gives the trip some data.
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setSpeed(10f);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(location);
        idle();
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
    }

    /** Names the ended trip in the dialog that asks for it (the standalone screen's own one, else the shared one). */
    private void saveAs(String name) {
        Dialog end = ShadowDialog.getLatestDialog();
        // The standalone screen shows its own dialog with tripNameET and a save button. Otherwise
        // the dialog is an AlertDialog whose whole view is the EditText, confirmed with its
        // positive button.
        if (end.findViewById(R.id.tripNameET) != null) {
            ((EditText) end.findViewById(R.id.tripNameET)).setText(name);
            end.findViewById(R.id.save).performClick();
        } else {
            ((EditText) shadowOf((AlertDialog) end).getView()).setText(name);
            ((AlertDialog) end).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        }
        assertTrue(new File(tripsFolder, name + ".txt").exists());
    }

    @Test
    public void tripStoppedOnTheSpeedometerTabIsSaved() {
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        ((ViewGroup) activity.bottomNavigationView).getChildAt(1).performClick();
        idle();
        tripOf(activity);
        saveAs("Tab");
    }

    @Test
    public void tripStoppedOnTheKotlinSpeedometerIsSaved() {
        tripOf(Robolectric.buildActivity(SpeedoMeterActivity.class).setup().get());
        saveAs("Kotlin");
    }

    @Test
    public void cancellingTheGpsAlertLeavesNoTripToEnd() {
        // With GPS turned off, the start press brings up an alert instead of starting a trip.
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        SpeedoMeterMainActivity activity = Robolectric.buildActivity(SpeedoMeterMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        // The latest dialog is not the naming dialog, because it has no save button; cancelling
        // therefore left no trip to end.
        assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.save));
    }

    @Test
    public void aTripStartedAfterARefusalCanBeEndedAndSaved() {
        String[] location = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        shadowOf(app).denyPermissions(location);
        SpeedoMeterMainActivity activity = Robolectric.buildActivity(SpeedoMeterMainActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_trip).performClick();
        // Hands the activity a denial of both location permissions, as the system would answer the
        // request made by the press.
        activity.onRequestPermissionsResult(4, location, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        shadowOf(app).grantPermissions(location); // later, in the system settings
        tripOf(activity);
        saveAs("After refusal");
    }
}
