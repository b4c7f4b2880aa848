/*
 * Runs CustomNavigationActivity under Robolectric against the local Directions stub. setUp grants
 * location permission, enables GPS, and seeds the start fix and destination in DRConstans. It also
 * stores the stub's route in MyConstants.mapboxResponse, which the activity reads when it starts.
 * The tests then check the shown totals, the unit toggle and the stop dialog. They also check that
 * a first step without a sub instruction still draws the route, and that the instruction changes
 * when a fix lands on a step's end.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.tts.TextToSpeech;
import android.widget.ImageView;
import android.widget.TextView;

import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.mapboxresponse.MapboxResponse;
import com.almefen.gps.mapboxresponse.Routes;
import com.almefen.gps.mapboxresponse.Steps;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class CustomNavigationActivityTest {
    // The turn step is over 250 m long, so the stub gives it a second announcement.
    private static final double FROM_LNG = -0.1276, FROM_LAT = 51.5072, TO_LNG = -0.1204, TO_LAT = 51.5110;

    @Before
    public void setUp() throws Exception {
        // The stub servers must be running before the Directions request below reads from them.
        TestServers.ensureStarted();
        // Granting permission and enabling GPS lets the activity register for updates that
        // simulateLocation can deliver later.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Both fields are static, so they carry into the activity built in each test.
        DRConstans.Mcurrentlocation = fix(FROM_LAT, FROM_LNG);
        DRConstans.destinationPosition = Point.fromLngLat(TO_LNG, TO_LAT);
        // The route RouteDrawActivity leaves behind: the driving answer of the Directions stub, read as the app reads it.
        URL url = new URL(DRConstans.MAPBOX_API_BASE + "/directions/v5/mapbox/driving/" + FROM_LNG + "%2C" + FROM_LAT
                + "%3B" + TO_LNG + "%2C" + TO_LAT + "?steps=true&voice_instructions=true&banner_instructions=true&voice_units=imperial");
        MyConstants.mapboxResponse = new ObjectMapper().readValue(url, MapboxResponse.class);
    }

    @Test
    public void showsTotalsTogglesUnitsAndStopAsks() {
        // The ETA is taken before and after the activity is built, so crossing a minute boundary
        // in between still passes.
        String etaBefore = eta();
        CustomNavigationActivity activity = Robolectric.buildActivity(CustomNavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        Routes route = MyConstants.mapboxResponse.getRoutes().get(0);
        int seconds = route.getDuration().intValue();
        // Whole hours, then the remaining minutes with a trailing space: 4000 s gives 4000/3600 =
        // 1 and 400/60 = 6, so "1hr, 6min ".
        assertEquals(seconds / 3600 + "hr, " + seconds % 3600 / 60 + "min ", text(activity, R.id.textViewTime));
        String shown = text(activity, R.id.textViewDestinationTime);
        assertTrue(shown, shown.equals(etaBefore) || shown.equals(eta()));
        // Metres to miles with two decimals: 1000 m gives 1000/1000*0.621371, shown as "0.62
        // Miles".
        assertEquals(String.format("%.2f Miles", route.getDistance() / 1000 * 0.621371), text(activity, R.id.textViewDistance));
        assertTrue(text(activity, R.id.textViewInstructionsText).startsWith("Head east"));
        MapView map = activity.findViewById(R.id.mapViewCustomNavigationActivity);
        // The activity must have added this layer by the time the main looper is idle.
        assertTrue(map.getMapboxMap().getStyle().styleLayerExists("layer-id-to-cover"));

        // One tap switches to kilometres, which changes both the distance total and the distance
        // in the instruction.
        activity.findViewById(R.id.relativeLayoutDistanceUnit).performClick();
        assertEquals("KM", text(activity, R.id.textViewDistanceUnit));
        assertEquals(String.format("%.2f Km", route.getDistance() / 1000), text(activity, R.id.textViewDistance));
        assertEquals("Head east for 0.5 kms", text(activity, R.id.textViewInstructionsText));

        activity.findViewById(R.id.imageButtonStop).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Are you Sure you want to close Naviagation?", shadowOf(ask).getMessage().toString());
        // Confirming the dialog must finish the activity once the looper has run.
        ask.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void firstStepWithoutASubInstructionStillDrawsTheRoute() {
        // Removes the sub instruction of the first banner, so the drawing code meets a null there.
        MyConstants.mapboxResponse.getRoutes().get(0).getLegs().get(0).getSteps().get(0).getBannerInstructions().get(0).setSub(null);
        CustomNavigationActivity activity = Robolectric.buildActivity(CustomNavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        MapView map = activity.findViewById(R.id.mapViewCustomNavigationActivity);
        assertTrue(map.getMapboxMap().getStyle().styleLayerExists("layer-id-to-cover"));
    }

    @Test
    public void reachingAStepsEndShowsAndSpeaksThatStep() {
        CustomNavigationActivity activity = Robolectric.buildActivity(CustomNavigationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        LocationManager manager = (LocationManager) activity.getSystemService(Context.LOCATION_SERVICE);
        // A fix at the start of the route; after it, the covered-route layer must exist.
        shadowOf(manager).simulateLocation(fix(FROM_LAT, FROM_LNG));
        shadowOf(Looper.getMainLooper()).idle();
        String before = text(activity, R.id.textViewInstructionsText);
        MapView map = activity.findViewById(R.id.mapViewCustomNavigationActivity);
        assertTrue(map.getMapboxMap().getStyle().styleLayerExists("layer-id-covered"));

        Steps turn = MyConstants.mapboxResponse.getRoutes().get(0).getLegs().get(0).getSteps().get(1);
        // Coordinates are [longitude, latitude] pairs, so the fix below takes index 1 as latitude
        // and index 0 as longitude; the last pair is the turn step's end.
        List<Double> end = turn.getGeometry().getCoordinates().get(turn.getGeometry().getCoordinates().size() - 1);
        shadowOf(manager).simulateLocation(fix(end.get(1), end.get(0)));
        shadowOf(Looper.getMainLooper()).idle();

        // Reaching that end must show the step's first announcement and the left-turn image, and
        // speak the same text.
        String announcement = turn.getVoiceInstructions().get(0).getAnnouncement();
        assertTrue(announcement, announcement.startsWith("Turn left"));
        assertEquals(announcement, text(activity, R.id.textViewInstructionsText));
        assertTrue(!announcement.equals(before));
        assertEquals(R.drawable.turnleftinstructionsbg,
                shadowOf(((ImageView) activity.findViewById(R.id.imageViewTurnInstruction)).getDrawable()).getCreatedFromResId());
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        assertEquals(announcement, shadowOf(tts).getLastSpokenText());
    }

    private static String eta() {
        Calendar now = Calendar.getInstance();
        // Expected arrival: now plus the route duration, formatted as local HH:mm.
        now.add(Calendar.SECOND, MyConstants.mapboxResponse.getRoutes().get(0).getDuration().intValue());
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(now.getTime());
    }

    private static Location fix(double lat, double lng) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(lat);
        location.setLongitude(lng);
        // Both the wall time and the elapsed time are set to now, so the fix carries a current
        // timestamp.
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static String text(CustomNavigationActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
