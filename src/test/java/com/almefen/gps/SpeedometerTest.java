/*
 * Robolectric tests of the speedometer in three hosts: the second tab of DRMainActivity,
 * SpeedoMeterMainActivity and SpeedoMeterActivity. Location fixes go in through the shadow
 * LocationManager in fix(). Alarms are counted, or collected, through ShadowMediaPlayer's create
 * listener, and speech is read from the latest ShadowTextToSpeech. setUp clears the static
 * preference cache, grants location permission and enables GPS, so a trip starts without a
 * permission question. startAndAnswer undoes the grant to test the questions. destroyAndFix closes
 * a screen mid-trip and checks that a later fix no longer changes its views.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.speech.tts.TextToSpeech;
import android.view.ViewGroup;
import android.widget.TextView;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.activity.SettingsActivity;
import com.almefen.gps.activity.SpeedoMeterMainActivity;
import com.almefen.gps.comman.SharedPreferencesUtils;
import com.github.anastr.speedviewlib.SpeedView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/** The speedometer tab, its settings and the Kotlin speedometer. */
@RunWith(RobolectricTestRunner.class)
public class SpeedometerTest {
    private Application app;
    private LocationManager locationManager;
    /**
     * Counts MediaPlayer creations. JUnit makes a new instance per test, so each test starts at
     * zero.
     */
    private final AtomicInteger alarms = new AtomicInteger();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // SharedPreferencesUtils keeps the first SharedPreferences it saw in a static field.
        ReflectionHelpers.setStaticField(SharedPreferencesUtils.class, "settings", null);
        // Granted up front so starting a trip asks nothing. startAndAnswer denies them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Simulated fixes reach listeners only while the GPS provider is enabled.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // Every alarm creates a player, so each creation counts as one alarm.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> alarms.incrementAndGet());
    }

    /** The speedometer tab of the main screen, with a trip started from its checkbox. */
    private DRMainActivity startTripOnTab() {
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        ((ViewGroup) activity.bottomNavigationView).getChildAt(1).performClick();
        idle();
        // The start box toggles the trip. idle() runs the work its click posted, such as the start
        // announcement.
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        return activity;
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Speed is in metres per second, and the position never changes, so only speed varies. 10 m/s
     * times 3.6 is 36 km/h.
     */
    private void fix(float metersPerSecond) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(51.5072);
        location.setLongitude(-0.1276);
        location.setSpeed(metersPerSecond);
        // Delivers the fix to the registered listeners. idle() then runs the UI updates they post.
        shadowOf(locationManager).simulateLocation(location);
        idle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String spoken() {
        // The screen's speech engine is expected to be the latest one created.
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        return shadowOf(tts).getLastSpokenText();
    }

    @Test
    public void speedometerTabFollowsFixesSpeaksAndStops() {
        DRMainActivity activity = startTripOnTab();
        assertEquals("Tracking starts", spoken());

        fix(10f);
        // 10 m/s is 36 km/h, shown as a whole number on the text, the gauge and the maximum.
        assertEquals("36", text(activity, R.id.speedTV));
        assertEquals(36f, ((SpeedView) activity.findViewById(R.id.speedView)).getSpeed(), 0.01f);
        assertEquals("36", text(activity, R.id.tvMaxSpeed));
        fix(10f);
        // The average of two 36 km/h fixes stays 36.
        assertEquals("36", text(activity, R.id.tvAvgSpeed));

        // Five seconds of looper time let the periodic vocal update run, and it speaks the current
        // speed.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("36", spoken());

        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        assertEquals("Tracking ends", spoken());
        // Ending the trip resets the travel clock.
        assertEquals("00:00:00", text(activity, R.id.travelTime));
    }

    @Test
    public void overTheUpperLimitAlarmsAndBlinks() {
        DRMainActivity activity = startTripOnTab();
        fix(25f); // 90 km/h, limit 80
        assertNotNull(activity.findViewById(R.id.mainbg).getAnimation());
        // Exactly one player was created for the alarm.
        assertEquals(1, alarms.get());
    }

    /** Plays each alarm through the shadow player and returns the players that the alarms made. */
    private List<ShadowMediaPlayer> alarmPlayers() {
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // Any source gets a default MediaInfo, so preparing the shadow player succeeds.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        // Replaces setUp's listener, so the alarms counter stays unused in these tests. The list
        // fills as players are created later.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        return players;
    }

    @Test
    public void defaultAlarmReleasesItsPlayer() {
        List<ShadowMediaPlayer> players = alarmPlayers();
        startTripOnTab();
        fix(25f);
        // Two seconds of looper time let the alarm finish playing. END is the state after release.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());
    }

    @Test
    public void customAlarmReleasesItsPlayerOncePlayedOrAtZeroVolume() {
        // Switches off the default notification so the alarm plays the stored sound URI.
        SharedPreferencesUtils.putBoolean(SharedPreferencesUtils.KEY_USE_DEFAULT_NOTIFICTION, false, app);
        SharedPreferencesUtils.putString(SharedPreferencesUtils.KEY_SPPED_ALERT_SOUND, "content://media/alarm/1", app);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // A nonzero alarm volume lets the custom sound play.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 5, 0);
        List<ShadowMediaPlayer> players = alarmPlayers();
        startTripOnTab();
        fix(25f);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals(ShadowMediaPlayer.State.END, players.get(0).getState());

        // At zero volume the second alarm's player must end at once, without any looper time
        // passing.
        audio.setStreamVolume(AudioManager.STREAM_ALARM, 0, 0);
        fix(25f);
        assertEquals(ShadowMediaPlayer.State.END, players.get(1).getState());
    }

    @Test
    public void underTheLowerLimitBlinksWithoutAlarm() {
        DRMainActivity activity = startTripOnTab();
        fix(1f); // 3 km/h, limit 8
        assertNotNull(activity.findViewById(R.id.mainbg).getAnimation());
        // Below the lower limit the background blinks, but no player is made.
        assertEquals(0, alarms.get());

        fix(15f); // 54 km/h, between the limits
        // Between the limits the blink animation is cleared.
        assertNull(activity.findViewById(R.id.mainbg).getAnimation());
    }

    @Test
    public void unitToggleShowsMilesPerHour() {
        DRMainActivity activity = startTripOnTab();
        activity.findViewById(R.id.btnSpeedUnit).performClick();
        // The stored unit has a leading space.
        assertEquals(" m/h", SharedPreferencesUtils.getSpeedUnit(activity));

        fix(10f);
        // 10 m/s is about 22.37 mph. The gauge keeps the fraction, while the texts show 22.
        assertEquals(22.37f, ((SpeedView) activity.findViewById(R.id.speedView)).getSpeed(), 0.01f);
        assertEquals("22", text(activity, R.id.speedTV));
        assertEquals("22", text(activity, R.id.tvMaxSpeed));
    }

    @Test
    @SuppressWarnings("deprecation")
    public void settingsChangeWhatTheSpeedometerUses() {
        // Values set through these preference objects are saved where SharedPreferencesUtils reads
        // them.
        PreferenceActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        ((ListPreference) settings.findPreference(SharedPreferencesUtils.KEY_SPEED_UNIT)).setValue(" m/h");
        ((EditTextPreference) settings.findPreference(SharedPreferencesUtils.KEY_UPPER_LIMIT)).setText("50");
        ((EditTextPreference) settings.findPreference(SharedPreferencesUtils.KEY_LOWER_LIMIT)).setText("5");
        ((ListPreference) settings.findPreference(SharedPreferencesUtils.KEY_VOCAL_UPDATE)).setValue("10");

        assertEquals(50, SharedPreferencesUtils.getUpperSpeedLimit(settings));
        assertEquals(5, SharedPreferencesUtils.getLowerSpeedLimit(settings));
        // The list value is in seconds; the getter returns milliseconds, so 10 becomes 10000.
        assertEquals(10000, SharedPreferencesUtils.getVocalUpdateInterval(settings));
        SpeedoMeterActivity speedometer = Robolectric.buildActivity(SpeedoMeterActivity.class).setup().get();
        // A speedometer opened after the change takes its unit from the saved preference.
        assertEquals(" m/h", ((SpeedView) speedometer.findViewById(R.id.speedView)).getUnit());
    }

    @Test
    public void tripClockRollsOverToAMinuteAfterSixtySeconds() throws InterruptedException {
        SpeedoMeterMainActivity activity = Robolectric.buildActivity(SpeedoMeterMainActivity.class).setup().get();
        // From 58 seconds, two ticks show 00:00:59, and a third rolls 60 seconds over to 00:01:00.
        activity.seconds = 58;
        // Runs the screen's pending start-up work first, so each tick() waits only for posts from
        // the timer.
        idle();
        activity.showTimer(); // its thread posts a tick now and every second after
        tick();
        tick();
        assertEquals("00:00:59", text(activity, R.id.travelTime));
        tick();
        assertEquals("00:01:00", text(activity, R.id.travelTime));
    }

    /** Waits for the timer thread's next tick to reach the main thread and runs it. */
    private static void tick() throws InterruptedException {
        // Waits while the main looper has nothing queued, up to 600 * 5 ms = 3 seconds, then runs
        // the tick. If none arrives, idle() runs nothing and the next assertion fails.
        for (int i = 0; i < 600 && shadowOf(Looper.getMainLooper()).isIdle(); i++) {
            Thread.sleep(5);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void kotlinSpeedometerShowsSpeedFromFixes() {
        // The same speed checks as the tab, run on SpeedoMeterActivity.
        SpeedoMeterActivity activity = Robolectric.buildActivity(SpeedoMeterActivity.class).setup().get();
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        fix(10f);
        assertEquals("36", text(activity, R.id.speedTV));
        assertEquals("36", text(activity, R.id.tvMaxSpeed));
        fix(10f);
        assertEquals("36", text(activity, R.id.tvAvgSpeed));
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        assertEquals("Tracking ends", spoken());
    }

    /**
     * The order matters: answer() sends one result per name in this order.
     */
    private static final String[] LOCATION = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};

    /** The user answers the screen's pending location question. */
    private void answer(Activity activity, int result) {
        // A permission request is taken as a started-for-result intent. The result returns the
        // names with one code for each, and the activity receives it as its permission callback.
        Intent ask = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", LOCATION)
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result, result}));
        idle();
    }

    /** Without location permission: the home tab asks (refused), then the speedometer tab's start box asks. */
    private DRMainActivity startAndAnswer(int result) {
        // Denied first so the home tab asks at launch.
        shadowOf(app).denyPermissions(LOCATION);
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        // Refuses the home tab's question before moving to the speedometer tab.
        answer(activity, PackageManager.PERMISSION_DENIED);
        ((ViewGroup) activity.bottomNavigationView).getChildAt(1).performClick();
        idle();
        activity.findViewById(R.id.btn_start_trip).performClick();
        if (result == PackageManager.PERMISSION_GRANTED) {
            // Granted before the answer, so a screen that checks permission sees the same state as
            // the answer.
            shadowOf(app).grantPermissions(LOCATION);
        }
        answer(activity, result);
        return activity;
    }

    @Test
    public void aTabTripStartedAfterARefusalCanBeEnded() {
        DRMainActivity activity = startAndAnswer(PackageManager.PERMISSION_DENIED);
        shadowOf(app).grantPermissions(LOCATION); // later, in the system settings
        // After the grant, the first click starts a trip and the second ends it.
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        activity.findViewById(R.id.btn_start_trip).performClick();
        idle();
        assertEquals("Tracking ends", spoken());
    }

    @Test
    public void aTabTripStartedOnAGrantStartsOnceAndStopsSpeaking() {
        DRMainActivity activity = startAndAnswer(PackageManager.PERMISSION_GRANTED);
        fix(10f);
        activity.findViewById(R.id.btn_start_trip).performClick();
        // Six seconds of looper time give any leftover periodic update a chance to speak. The last
        // speech must still be the end announcement.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals("Tracking ends", spoken());
    }

    /** A screen closed during a trip hears no later fix. */
    private void destroyAndFix(ActivityController<?> controller) {
        // The view is kept before destroying, so it can be checked once the screen is gone.
        TextView speed = controller.get().findViewById(R.id.speedTV);
        controller.pause().stop().destroy();
        fix(10f);
        // No fix arrived before destroy, so the text stays "0" only if the closed screen stopped
        // listening.
        assertEquals("0", speed.getText().toString());
    }

    @Test
    public void kotlinSpeedometerClosedDuringATripLetsGo() {
        ActivityController<SpeedoMeterActivity> controller = Robolectric.buildActivity(SpeedoMeterActivity.class).setup();
        controller.get().findViewById(R.id.btn_start_trip).performClick();
        idle();
        destroyAndFix(controller);
        // Destroying the screen must also shut down its speech engine.
        assertTrue(shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance()).isShutdown());
    }

    @Test
    public void standaloneSpeedometerLeftByBackDuringATripLetsGo() {
        ActivityController<SpeedoMeterMainActivity> controller = Robolectric.buildActivity(SpeedoMeterMainActivity.class).setup();
        controller.get().findViewById(R.id.btn_start_trip).performClick();
        idle();
        // Leaves by back first, as a user would, before the lifecycle ends.
        controller.get().onBackPressed();
        destroyAndFix(controller);
    }

    @Test
    public void speedometerTabDestroyedDuringATripLetsGo() {
        // The same trip start as startTripOnTab, but the controller is kept so the screen can be
        // destroyed.
        ActivityController<DRMainActivity> controller = Robolectric.buildActivity(DRMainActivity.class).setup();
        ((ViewGroup) controller.get().bottomNavigationView).getChildAt(1).performClick();
        idle();
        controller.get().findViewById(R.id.btn_start_trip).performClick();
        idle();
        destroyAndFix(controller);
    }
}
