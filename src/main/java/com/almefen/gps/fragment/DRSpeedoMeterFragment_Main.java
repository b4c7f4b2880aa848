/*
 * Runs a speedometer screen that records trips from fused location fixes and shows speed on a
 * gauge, a rotating needle, text labels and a running clock. Tracking starts from the start
 * checkbox, the host's center icon (onClick), checkLocation or the activity's permission callback,
 * and each of these goes through startTracking. startTracking needs location permission and GPS;
 * it starts the clock and spoken updates and connects the location client. onConnected then
 * requests updates, and each fix reaches onLocationChanged, which updates max and average, moves
 * the needle, grades the fix against the stored speed limits and appends it to directions.
 * stopTracking reverses this and asks for a trip name, after which saveTrip stores the TripData or
 * resetData discards it. The flags isTracking, isSpeedoMeterRunning and isLocationPermissionDenied
 * keep these paths from running twice or stopping a trip that never started.
 */
package com.almefen.gps.fragment;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.almefen.gps.Interface.CenterIconClickCallBack;
import com.almefen.gps.Interface.onRequestPermissionListenerSpeedometer;
import com.almefen.gps.R;
import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.activity.SettingsActivity;
import com.almefen.gps.activity.TripsActivity;
import com.almefen.gps.comman.SharedPreferencesUtils;
import com.almefen.gps.comman.SpeedState;
import com.almefen.gps.comman.TripData;
import com.almefen.gps.comman.TripLatLng;
import com.almefen.gps.comman.UIUtils;
import com.almefen.gps.listeners.TextDialogListener;
import com.almefen.gps.listeners.DialogListener;

import java.io.File;
import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Takes center-icon clicks from the host activity, connection and location callbacks from the
 * Google Play services client, and a permission callback that lets the activity start tracking
 * once location access is granted.
 */
public class DRSpeedoMeterFragment_Main extends Fragment implements CenterIconClickCallBack, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, onRequestPermissionListenerSpeedometer {

    public static final String TAG = "DRSpeedoMeterFragment_Main";

    private static final String IMAGES_FOLDER_NAME = "SpeedoMeterImages";

    private static final int REQUEST_PERMISSION_W_E_ST = 12232;
    private static final int PICK_RINGTONE_REQUEST_CODE = 1;

    private static final int PERMISSION_ACCESS_READ_EXTERNAL_STORAGE = 3;
    private static final int PERMISSION_ACCESS_LOCATION = 4;

    private RelativeLayout mainbg;
    private RelativeLayout meter_layout_analog;
    private DecimalFormat numberFormatter;
    private Animation animBlink;
    private TextView tvMaxSpeedLable;
    private TextView tvAvgSpeedLable;
    private TextView lblDigitalMeter;
    private LinearLayout pnlDigitalMeter;
    private Button btn_trips;
    protected LocationManager locationManager;
    /**
     * Holds one TripLatLng per non-null fix of the current trip, each tagged with its speed state.
     * It is replaced by a new list at trip start and on reset, and its size is the divisor for the
     * average speed.
     */
    private ArrayList<TripLatLng> directions;

    private RelativeLayout btn_camera;
    private Dialog dialog;
    private RelativeLayout btn_setting;
    private TextView lblDigitalSpeedUnit;
    private long mBackPressed;
    /**
     * Filled by initArrayForSpeedCalculation so that entry k holds k. Indexing it with the needle
     * offset therefore yields the rotation in degrees for offsets 1 to 299.
     */
    private int[] NeedleRotationArray = new int[300];
    private ToggleButton btnMeterType;
    private TextView lblMax;
    private TextView lblAvg;
    private ImageView needle;
    private TextView tvSpeedUnit;
    private TextView tvAvgSpeedUnit;
    private TextView tvMaxSpeed;
    private SpeedView speedometer;
    private TextView tvAvgSpeed;
    private TextView speedTV;
    private TextView speedTVUnite;
    private ToggleButton btnStart;
    private ToggleButton btnSound;
    private ToggleButton btnSpeedUnit;
    private CheckBox btn_sound;
    private CheckBox btn_start_trip;
    /**
     * True from a successful startTracking until stopTracking or resetData. The settings and trips
     * buttons are refused while it is set, and it guards against starting or stopping a trip
     * twice.
     */
    private boolean isTracking = false;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Kept in the raw unit of Location.getSpeed (meters per second) and converted only when shown,
     * so a unit change mid-trip does not corrupt it.
     */
    private float tripMaxSpeed = 0;
    private float tripAverageSpeed = 0;
    /**
     * Sum of every raw fix speed in the trip; onLocationChanged divides it by the fix count to get
     * tripAverageSpeed.
     */
    private float totalSpeed = 0;
    /**
     * Last needle value shown in km/h. resetData rotates the needle from here back to 0; it is
     * written only in the km/h branch of onLocationChanged.
     */
    private int oldSpeed = 0;
    /**
     * Created in startTracking with the start time and unit; saveTrip fills in the rest, and it is
     * cleared to null on reset.
     */
    private TripData tripData;
    private String newTripName;
    private long tripEndTime;
    private TextToSpeech tts;
    private Handler speakHandler;
    private Runnable speakRunnable;
    Typeface typeBold, typeNormal, typeDigitalDigit;
    private TextView travelTime;

    /**
     * Zero for both intervals asks the fused provider for fixes as often as it can deliver them,
     * with PRIORITY_HIGH_ACCURACY set alongside.
     */
    private static final long INTERVAL = 0L;
    private static final long FASTEST_INTERVAL = 0L;

    private static final int TIME_INTERVAL = 2000;

    /**
     * Clock counters advanced once per second by the timer in showTimer and zeroed only by
     * resetData, so a clock restarted without a reset continues from the old time.
     */
    public long seconds = 0, minutes = 0, hours = 0;
    Timer travelTimeTimer;

    /**
     * Tracks what the center icon shows. It is set only when startTracking passes the GPS check
     * and cleared by onClick, so the next click either starts or stops a trip.
     */
    boolean isSpeedoMeterRunning = false;
    /**
     * Set when location permission was refused. While set, unchecking the start box or clicking
     * the icon does not call stopTracking, because no trip was started.
     */
    private boolean isLocationPermissionDenied;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_speedometer_main, null);

        // Built here but connected only in startTracking, so no location updates are requested
        // before a trip begins.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();
        // The "#0" pattern drops fractions, so a gauge speed of 57.6 is spoken as "58".
        numberFormatter = new DecimalFormat("#0");
        initArrayForSpeedCalculation();
        // Must run before setFont, which styles the views that initComponents looks up, and before
        // any fix arrives, since onLocationChanged uses those views.
        initComponents(view);
        setupTTS();
        setFont();
        SharedPreferencesUtils.isSilentOnCallEnabled(getActivity());
        showAlertOfHighSpeed();
        return view;
    }

    /**
     * Only loads the blink animation. onLocationChanged starts it on mainbg while the speed is
     * outside the limits and clears it otherwise, so it must be loaded before the first fix.
     */
    public void showAlertOfHighSpeed() {
        animBlink = AnimationUtils.loadAnimation(getActivity(), R.anim.blink);
    }

    /**
     * Loads three fonts from the assets; the digital-digit face is kept in a field but not applied
     * here.
     */
    private void setFont() {
        typeBold = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NEXA_BOLD.OTF");
        typeNormal = Typeface.createFromAsset(getActivity().getAssets(), "fonts/NEXA_LIGHT.OTF");
        typeDigitalDigit = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Digital_Dismay.otf");

        tvMaxSpeedLable.setTypeface(typeNormal);
        tvAvgSpeedLable.setTypeface(typeNormal);
        speedTVUnite.setTypeface(typeNormal);
        speedTV.setTypeface(typeBold);

        tvSpeedUnit.setTypeface(typeNormal);
        tvAvgSpeedUnit.setTypeface(typeNormal);

        tvMaxSpeed.setTypeface(typeBold);
        tvAvgSpeed.setTypeface(typeBold);
    }


    /**
     * Returns true as soon as any network reported by the system is in the CONNECTED state. It
     * returns false when the service is missing, the list is null or no network is connected.
     */
    public boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if (networkInfos != null) {
            for (int i = 0; i < networkInfos.length; i++) {
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }

            }
        }
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Writes the identity mapping: entry 0 holds 0 and entry 299 holds 299.
     */
    public void initArrayForSpeedCalculation() {
        int j = 0, i;
        for (i = 0, j = 0; i < 300; i++, j++) {
            NeedleRotationArray[j] = i;
        }
    }

    private void initComponents(View view) {


        mainbg = view.findViewById(R.id.mainbg);
        meter_layout_analog = view.findViewById(R.id.meter_layout_analog);
        meter_layout_analog.setVisibility(View.VISIBLE);

        tvMaxSpeedLable = view.findViewById(R.id.tvMaxSpeedLable);
        tvAvgSpeedLable = view.findViewById(R.id.tvAvgSpeedLable);

        locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);

        speedometer=view.findViewById(R.id.speedView);

        // Takes the gauge unit from preferences. onLocationChanged compares it with the exact
        // strings " km/h" and " m/h", so the stored value decides which conversion branch runs.
        speedometer.setUnit(SharedPreferencesUtils.getSpeedUnit(getActivity()));
        btn_camera = view.findViewById(R.id.btn_camera);
        btn_setting = view.findViewById(R.id.btn_setting);
        btn_trips = view.findViewById(R.id.btn_trips);
        // Settings open only between trips, so changes such as unit or limits cannot take effect
        // in the middle of a recorded trip.
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTracking) {
                    startActivityForResult(new Intent(getActivity(), SettingsActivity.class), PICK_RINGTONE_REQUEST_CODE);
                } else {
                    UIUtils.showToast(getActivity(), getString(R.string.trip_in_progress));
                }
            }
        });

        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // From Android 13 (TIRAMISU) the check is for READ_MEDIA_IMAGES, before it for
                // WRITE_EXTERNAL_STORAGE. Both requests go through the fragment with
                // REQUEST_PERMISSION_W_E_ST, so a grant returns to onRequestPermissionsResult and
                // takes the screenshot.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_MEDIA_IMAGES)
                            == PackageManager.PERMISSION_GRANTED) {
                        takeScreenshot();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES}, REQUEST_PERMISSION_W_E_ST);
                    }
                } else {
                    if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            == PackageManager.PERMISSION_GRANTED) {
                        takeScreenshot();
                    } else {
                        requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_W_E_ST);
                    }
                }
            }
        });
        btn_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTracking) {
                    // Code 3 equals PERMISSION_ACCESS_READ_EXTERNAL_STORAGE. The request goes
                    // through the activity rather than the fragment, so its result is delivered to
                    // the activity's handler.
                    String[] perms = {Manifest.permission.READ_EXTERNAL_STORAGE};

                    if (ContextCompat.checkSelfPermission(getActivity(), perms[0]) != PackageManager.PERMISSION_GRANTED) {
                        ActivityCompat.requestPermissions(getActivity(), perms,
                                3);

                    } else {

                        startActivity(new Intent(getActivity(), TripsActivity.class));
                    }
                } else {
                    UIUtils.showToast(getActivity(), getString(R.string.trip_in_progress));
                }
            }
        });
        travelTime = view.findViewById(R.id.travelTime);
        tvMaxSpeed = view.findViewById(R.id.tvMaxSpeed);
        tvAvgSpeed = view.findViewById(R.id.tvAvgSpeed);
        lblDigitalMeter = view.findViewById(R.id.lblDigitalMeter);
        lblDigitalSpeedUnit = view.findViewById(R.id.lblDigitalSpeedUnit);


        needle = view.findViewById(R.id.needle);
        speedTV = view.findViewById(R.id.speedTV);
        tvSpeedUnit = view.findViewById(R.id.tvSpeedUnit);
        tvAvgSpeedUnit = view.findViewById(R.id.tvAvgSpeedUnit);
        speedTVUnite = view.findViewById(R.id.speedTVUnite);
        // The label copies the gauge unit once here; onLocationChanged refreshes it on every fix.
        speedTVUnite.setText(speedometer.getUnit());
        btn_start_trip = view.findViewById(R.id.btn_start_trip);
        btnStart = view.findViewById(R.id.btnStart);
        btnSpeedUnit = view.findViewById(R.id.btnSpeedUnit);
        btn_sound = view.findViewById(R.id.btn_sound);
        btnSound = view.findViewById(R.id.btnSound);
        pnlDigitalMeter = view.findViewById(R.id.pnlDigitalMeter);
        setUpStartButton();
        setUpSpeedUnitButton();
        setUpSoundButton();
        setUpMeterTypeButton();
    }

    private void setUpMeterTypeButton() {
    }

    private void setUpSoundButton() {
        updateSoundButtonState();
    }

    /**
     * The checkbox is both ticked and enabled from the same preference. When vocal updates are off
     * it is unticked and cannot be ticked, so speakSpeed stays silent.
     */
    private void updateSoundButtonState() {
        boolean vocalDurationEnabled = UIUtils.isVocalDurationEnabled(getActivity());
        btn_sound.setChecked(vocalDurationEnabled);
        btn_sound.setEnabled(vocalDurationEnabled);
    }

    /**
     * Captures the whole window's root view through its drawing cache and writes it as a JPEG at
     * quality 100. Any failure, from folder creation to writing, is caught and reported with a
     * toast.
     */
    private void takeScreenshot() {
        DateFormat.format("yyyy-MM-dd_hh:mm:ss", new Date());
        try {

            // The folder is created under the public Downloads directory on first use; a failed
            // mkdirs surfaces later as an exception when the file is opened.
            final File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).toString() + "/" + IMAGES_FOLDER_NAME + "/");
            if (!dir.exists()) {
                dir.mkdirs();
            }
            String fileName;
            View v1 = getActivity().getWindow().getDecorView().getRootView();
            v1.setDrawingCacheEnabled(true);
            // The bitmap is copied before the drawing cache is disabled, because disabling the
            // cache releases the bitmap it returned.
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);
            long millis = System.currentTimeMillis();
            // Files are named by the current time in milliseconds, so two screenshots in the same
            // millisecond would share a name.
            fileName = dir + "/" + millis + ".jpg";
            File imageFile = new File(fileName);
            FileOutputStream outputStream = new FileOutputStream(imageFile);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.flush();
            outputStream.close();
            Toast.makeText(getActivity(), "Screenshot Successfully Saved To Gallery", Toast.LENGTH_SHORT).show();
        } catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(getActivity(), "Some thing went wrong. Please try again", Toast.LENGTH_SHORT).show();
        }
    }

    private void setUpStartButton() {
        // Checking the box starts a trip when either fine or coarse location is granted; otherwise
        // it asks through the activity with code 4. Unchecking stops the trip unless the uncheck
        // came from a refused permission.
        btn_start_trip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if (b) {
                    String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
                    if (ContextCompat.checkSelfPermission(getActivity(), perms[0])
                            == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), perms[1])
                            == PackageManager.PERMISSION_GRANTED) {
                        startTracking();
                    } else {
                        ActivityCompat.requestPermissions(getActivity(), perms,
                                4);

                    }

                } else {
                    if (!isLocationPermissionDenied) {
                        stopTracking();
                    }
                }
            }
        });
    }

    /**
     * Expects tripData from startTracking and newTripName from the end-of-trip dialog. It copies
     * the trip's max, average, end time and points into the TripData before saving.
     */
    private void saveTrip() {
        if (dialog != null) {
            dialog.dismiss();
        }
        mainbg.clearAnimation();
        tripData.setTripName(newTripName);
        tripData.setMaxSpeed(tripMaxSpeed);
        tripData.setAvgSpeed(tripAverageSpeed);
        tripData.setTripEndTime(tripEndTime);
        tripData.setDirections(directions);
        // Only a successful save clears the trip and opens the trips list. On failure the
        // collected data stays in the fields, and only the dialog and blink are cleared.
        if (tripData.save(getActivity())) {
            Log.d("saved: ", "trip saved");
            resetData();
            startActivity(new Intent(getActivity(), TripsActivity.class));
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            mainbg.clearAnimation();
        }
    }

    /**
     * The engine starts asynchronously; the language is set to US English only when onInit reports
     * success, and missing language data is only logged.
     */
    private void setupTTS() {
        tts = new TextToSpeech(getActivity(), new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int i) {
                if (i == TextToSpeech.SUCCESS) { // Checking for TTS Initialization status
                    int result = tts.setLanguage(Locale.US); // Setting English US as default TTS Language
                    if (result == TextToSpeech.LANG_MISSING_DATA || result == TextToSpeech.LANG_NOT_SUPPORTED) {
                        Log.e("TTS", "This Language is not supported");
                    }
                } else {
                    Log.e("TTS", "Initilization Failed!");
                }
            }
        });
    }

    /**
     * Speaks the gauge's current speed only when it is above zero and the sound box is ticked, so
     * a stopped vehicle produces no announcement.
     */
    private void speakSpeed() {
        if (speedometer.getSpeed() > 0 && btn_sound.isChecked()) {
            speak(numberFormatter.format(speedometer.getSpeed()));
        }
    }

    /**
     * The stored interval is used as postDelayed milliseconds; zero or a negative value turns
     * spoken updates off. For example, 10000 gives a first announcement after 10 s and then one
     * every 10 s.
     */
    private void startVocals() {
        int interval = SharedPreferencesUtils.getVocalUpdateInterval(getActivity());
        if (interval > 0) {
            try {
                speakHandler = new Handler();
                // The runnable reposts itself after each announcement. The reference is kept in
                // speakRunnable so that stopTracking and onDestroy can remove it from
                // speakHandler.
                speakHandler.postDelayed(speakRunnable = new Runnable() {
                    @Override
                    public void run() {

                        speakSpeed();
                        speakHandler.postDelayed(this, interval);
                    }
                }, interval);
            } catch (Exception ignored) {
                ignored.printStackTrace();
            }
        }
    }


    /**
     * The unit is stored with a leading space (" m/h" or " km/h") because onLocationChanged and
     * the unit label compare with exactly those strings.
     */
    private void setUpSpeedUnitButton() {
        btnSpeedUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                SharedPreferencesUtils.putString("speed_unit",
                        b ? " m/h" : " km/h", getActivity());
                speedometer.setUnit(SharedPreferencesUtils.getSpeedUnit(getActivity()));
            }
        });
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so a new announcement replaces the previous one
     * instead of waiting behind it.
     */
    private void speak(String textToSpeak) {
        tts.speak(textToSpeak, TextToSpeech.QUEUE_FLUSH, null);
    }


    public void stopTracking() {
        // Unchecking the start box for a trip that never began (GPS alert cancelled) ends nothing.
        if (!isTracking) {
            return;
        }
        // The clock text is reset here, but the counters keep their values until resetData runs
        // from the dialog.
        if (travelTimeTimer != null) {
            travelTimeTimer.cancel();
            travelTime.setText("00:00:00");
        }

        // The trip data stays until the end dialog below saves it (saveTrip) or discards it (resetData).
        tripEndTime = Calendar.getInstance().getTimeInMillis();
        isTracking = false;
        stopLocationUpdates();
        // A connect still pending is cancelled, so it cannot request updates after the trip.
        mGoogleApiClient.disconnect();
        // Announces the end before the spoken speed updates are removed, and both use the same
        // engine.
        speak(getString(R.string.trackingEnds));
        if (speakRunnable != null) {
            speakHandler.removeCallbacks(speakRunnable); // Stops running
        }
        // Asks for a trip name with the shared save-trip dialog. Yes goes through the storage
        // permission (code 1, not needed from Android 13) to saveTrip; No discards the trip.
        UIUtils.showSaveTripDialog(getActivity(), getString(R.string.trip_end_title), new TextDialogListener() {
            @Override
            public void ok(String str) {
                newTripName = str;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU || ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        == PackageManager.PERMISSION_GRANTED) {
                    saveTrip();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 1);
                }
            }

            @Override
            public void cancel() {
                resetData();
                mainbg.clearAnimation();
            }
        });
    }

    private void startTracking() {
        try {
            // The activity answers a location grant with both onRequestPermissionListenerSpeedometerCallBack
            // and checkLocation; a trip already running is not started a second time.
            if (isTracking) {
                return;
            }


            // The GPS check comes before any state changes, so with GPS off nothing is started and
            // only the alert is shown.
            if (UIUtils.isGPSEnabled(locationManager)) {
                ((DRMainActivity) getActivity()).updateCenterIcon(true);
                isSpeedoMeterRunning = true;
                showTimer();
                isTracking = true;
                // Permission is held once a trip starts, so a denial recorded earlier no longer applies.
                isLocationPermissionDenied = false;
                // Null is passed, which onLocationChanged ignores, so no point is recorded before
                // real fixes arrive.
                onLocationChanged(null);
                tts.speak(getString(R.string.trackingStarts), TextToSpeech.QUEUE_FLUSH, null);
                // A fresh point list is created for each trip; onLocationChanged appends to it and
                // uses its size for the average.
                directions = new ArrayList<>();
                startVocals();

                // Connecting completes asynchronously. onConnected then calls
                // startLocationUpdates, which requests fixes with the mLocationRequest built just
                // below and skips the request while it is null.
                mGoogleApiClient.connect();

                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(INTERVAL);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // Start time and unit are fixed at trip start, so the saved unit is the one in
                // effect when the trip began.
                tripData = new TripData();
                tripData.setTripStartTime(Calendar.getInstance().getTimeInMillis());
                tripData.setTripUnit(SharedPreferencesUtils.getSpeedUnit(getActivity()));

            } else {
                // Ok leaves the box checked without starting anything. Cancel unchecks it, and the
                // resulting stopTracking call returns early because no trip is running.
                UIUtils.showGPSDisabledAlertToUser(getActivity(), new DialogListener() {
                    @Override
                    public void ok() {
                    }

                    @Override
                    public void cancel() {

                        btn_start_trip.setChecked(false);
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Updates are removed and the client disconnected only while it is connected; otherwise the
     * call does nothing.
     */
    protected void stopLocationUpdates() {
        if (mGoogleApiClient != null && mGoogleApiClient.isConnected()) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }
    }

    /**
     * Clears all per-trip state after a save or a discard, so the next trip starts with zero
     * totals, an empty point list and a zero clock.
     */
    private void resetData() {
        tripData = null;
        isTracking = false;
        totalSpeed = 0;
        tripAverageSpeed = 0;
        tripMaxSpeed = 0;
        directions = new ArrayList<>();
        tvMaxSpeed.setText(" ");
        tvAvgSpeed.setText(" ");
        speedTV.setText("0");

        seconds = 0;
        minutes = 0;
        hours = 0;
        // The needle rotates from oldSpeed to 0 over one second without fillAfter.
        RotateAnimation rotate = new RotateAnimation(oldSpeed, 0, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);

        rotate.setInterpolator(new LinearInterpolator());
        needle.startAnimation(rotate);

    }


    /**
     * A java.util.Timer thread fires every 1000 ms starting at once, and each tick posts the clock
     * update to the UI thread so that the TextView and counters are touched only there.
     */
    public void showTimer() {

        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                travelTimeTimer = new Timer();
                travelTimeTimer.scheduleAtFixedRate(new TimerTask() {
                    @Override
                    public void run() {
                        // If the fragment is detached, getActivity returns null and the exception
                        // is caught here while the timer keeps firing.
                        try {
                            getActivity().runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The text shows the value before the increment, so the first
                                    // tick shows 00:00:00. At 00:00:59 the seconds reach 60, wrap
                                    // to 0 and advance minutes to 1.
                                    travelTime.setText(formatNumber(hours)
                                            + ":" + formatNumber(minutes)
                                            + ":" + formatNumber(seconds));

                                    seconds++;

                                    if (seconds == 60) {

                                        seconds = 0;
                                        minutes++;
                                    }

                                    if (minutes == 60) {

                                        minutes = 0;
                                        hours++;
                                    }
                                }
                            });
                        } catch (Exception e) {
                        }

                    }
                }, 0, 1000);// Update text every second
            }
        });

    }

    /**
     * Pads single digits to two characters, for example 7 becomes "07" and 12 stays "12".
     */
    private String formatNumber(long number) {
        if (number < 10) {
            return "0" + number;
        } else {
            return "" + number;
        }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only requests made through the fragment itself arrive here. Those made through
        // ActivityCompat with the activity (codes 3 and 4) are delivered to the activity's
        // handler.
        switch (requestCode) {
            // Code 1 comes from the save-trip dialog's storage request in stopTracking; a grant
            // continues straight into saveTrip.
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveTrip();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            // A grant continues the screenshot requested by the camera button.
            case REQUEST_PERMISSION_W_E_ST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(getActivity(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            // A grant opens the trips list, as the trips button does when access is already held.
            case PERMISSION_ACCESS_READ_EXTERNAL_STORAGE:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(getActivity(), TripsActivity.class));
                } else {
                    Toast.makeText(getActivity(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            case PERMISSION_ACCESS_LOCATION:
                Toast.makeText(getActivity(), "REQUEST_PERMISSION_ACCESS_LOCATION Called ....." + (grantResults.length > 0 ? String.valueOf(grantResults[0]) : ""), Toast.LENGTH_SHORT).show();
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isLocationPermissionDenied = false;
                    startTracking();
                } else {
                    // The denial flag is set before the box is unchecked, so the listener fired by
                    // setChecked(false) skips stopTracking.
                    isLocationPermissionDenied = true;
                    btn_start_trip.setChecked(false);
                    Toast.makeText(getActivity(), "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
        }
    }


    /**
     * Public entry from the host activity after a permission result. Either fine or coarse
     * location is enough; otherwise the denial flag is set before the box is unchecked so that the
     * uncheck does not try to stop a trip.
     */
    public void checkLocation() {
        String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
        if (ContextCompat.checkSelfPermission(getActivity(), perms[0])
                == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), perms[1])
                == PackageManager.PERMISSION_GRANTED) {
            isLocationPermissionDenied = false;
            startTracking();
        } else {
            isLocationPermissionDenied = true;
            btn_start_trip.setChecked(false);
        }
    }

    /**
     * Start and end angles are equal in every call, so the needle jumps to that angle, pivoting on
     * its own center, and fillAfter keeps it there. The animation is started on the needle here
     * and also returned to the caller.
     */
    private RotateAnimation createRotateAnimation(float speedtoRotate, float finalSpeed) {
        RotateAnimation rotate = new RotateAnimation(speedtoRotate, finalSpeed, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(0);
        rotate.setFillAfter(true);

        rotate.setInterpolator(new LinearInterpolator());
        needle.startAnimation(rotate);
        return rotate;
    }


    /**
     * Either location permission is enough. The request also needs both the client and
     * mLocationRequest, which startTracking creates.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if (mGoogleApiClient != null && mLocationRequest != null)
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
    }

    /**
     * Toggles on isSpeedoMeterRunning: when idle it starts a trip or asks for permission through
     * the activity with code 4, and when running it resets the icon and stops the trip unless
     * permission had been refused.
     */
    @Override
    public void onClick() {
        if (!isSpeedoMeterRunning) {
            String[] perms = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            if (ContextCompat.checkSelfPermission(getActivity(), perms[0])
                    == PackageManager.PERMISSION_GRANTED || ContextCompat.checkSelfPermission(getActivity(), perms[1])
                    == PackageManager.PERMISSION_GRANTED) {
                startTracking();
            } else {
                ActivityCompat.requestPermissions(getActivity(), perms,
                        4);

            }

        } else {
            isSpeedoMeterRunning = false;
            ((DRMainActivity) getActivity()).updateCenterIcon(false);
            if (!isLocationPermissionDenied) {
                stopTracking();
            }
        }
    }


    @Override
    public void onDestroy() {

        // A trip still running holds the clock's timer thread, the spoken updates and the location
        // client; all are released with the fragment.
        if (travelTimeTimer != null) {
            travelTimeTimer.cancel();
        }
        if (speakRunnable != null) {
            speakHandler.removeCallbacks(speakRunnable);
        }
        stopLocationUpdates();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }

        super.onDestroy();
    }

    /**
     * Fires once the connection started in startTracking completes; any exception while requesting
     * updates is printed and no updates are requested.
     */
    @Override
    public void onConnected(Bundle bundle) {
        try {
            startLocationUpdates();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onLocationChanged(Location location) {

        // Null fixes, including the one startTracking passes, change nothing.
        if (location != null) {
            // getSpeed is in meters per second. Max and average are kept in that unit and
            // converted only for the labels.
            float currentSpeed = location.getSpeed();

            totalSpeed += currentSpeed;
            tripMaxSpeed = currentSpeed > tripMaxSpeed ? currentSpeed : tripMaxSpeed;
            // The divisor counts the fixes recorded before this one plus this one, as totalSpeed
            // already includes the current speed. On the first fix the list is empty, so the
            // average stays 0.
            if (directions.size() > 0) {
                tripAverageSpeed = totalSpeed / (directions.size() + 1);
            }
            // Picks the conversion by the exact gauge unit string; a unit matching neither " km/h"
            // nor " m/h" skips both branches but still records the point below.
            if (speedometer.getUnit().equals(" km/h")) {

                speedometer.speedTo(UIUtils.metersToKM(currentSpeed));
                speedTV.setText(UIUtils.metersToKM(currentSpeed)+"");
                oldSpeed = UIUtils.metersToKM(currentSpeed);
                // The needle offset is the converted speed minus 13. With 50 the offset is 37 and
                // the needle turns 37 degrees; 313 or more pins it at 299; an offset of exactly 0
                // matches no branch and leaves the last angle.
                if ((UIUtils.metersToKM(currentSpeed) - 13) >= 300) {

                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[299], NeedleRotationArray[299]));

                } else if ((UIUtils.metersToKM(currentSpeed) - 13) < 300 && (UIUtils.metersToKM(currentSpeed) - 13) > 0) {
                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[UIUtils.metersToKM(currentSpeed) - 13], NeedleRotationArray[UIUtils.metersToKM(currentSpeed) - 13]));
                } else if ((UIUtils.metersToKM(currentSpeed) - 13) < 0) {
                    needle.startAnimation(createRotateAnimation(0, 0));
                }

                tvMaxSpeed.setText(UIUtils.metersToKMAsString(tripMaxSpeed));
                tvAvgSpeed.setText(UIUtils.metersToKMAsString(tripAverageSpeed));
            } else if (speedometer.getUnit().equals(" m/h")) {
                speedometer.speedTo(UIUtils.metersToMiles(currentSpeed));
                speedTV.setText(UIUtils.metersToKM(currentSpeed)+"");

                if ((UIUtils.metersToKM(currentSpeed) - 13) >= 300) {
                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[253], NeedleRotationArray[299]));
                } else if ((UIUtils.metersToKM(currentSpeed) - 13) < 300 && (UIUtils.metersToKM(currentSpeed) - 13) > 0) {
                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[UIUtils.metersToKM(currentSpeed) - 13], NeedleRotationArray[UIUtils.metersToKM(currentSpeed) - 13]));
                } else if ((UIUtils.metersToKM(currentSpeed) - 13) < 0) {
                    needle.startAnimation(createRotateAnimation(0, 0));
                }
                tvMaxSpeed.setText(UIUtils.metersToMilesAsString(tripMaxSpeed));
                tvAvgSpeed.setText(UIUtils.metersToMilesAsString(tripAverageSpeed));
            }
            // The limits are compared with the gauge speed, which is in the unit shown. At or
            // above the upper limit the point is OVER_SPEED and an alarm plays with the blink.
            if (speedometer.getSpeed() >= SharedPreferencesUtils.getUpperSpeedLimit(getActivity())) {
                TripLatLng tripData = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.OVER_SPEED);
                directions.add(tripData);
                UIUtils.playAlarm(getActivity());
                mainbg.startAnimation(animBlink);
            } else if (speedometer.getSpeed() > 0 && speedometer.getSpeed() < SharedPreferencesUtils.getLowerSpeedLimit(getActivity())) {
                TripLatLng tripData = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.UNDER_SPEED);
                directions.add(tripData);
                mainbg.startAnimation(animBlink);
            } else {
                mainbg.clearAnimation();
                TripLatLng tripData = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.NORMAL);
                directions.add(tripData);
            }
            // Runs after the unit branch and replaces the speed text it set with the gauge's
            // formatted speed.
            speedTV.setText("" + UIUtils.formatSpeed(speedometer.getSpeed()));

            int speedToRotate=0;

            try{
                // A formatted speed that does not parse as a float leaves the offset at -13, which
                // sends the needle to 0.
                speedToRotate = (int) (Float.parseFloat(UIUtils.formatSpeed(speedometer.getSpeed())));
            }catch (NumberFormatException e){
                speedToRotate=0;
            }


            // The needle is recomputed from the gauge speed with the same 13 offset, replacing the
            // animation started in the unit branch. For example, a gauge speed of 80 gives an
            // offset of 67 and an angle of 67 degrees.
            speedToRotate = speedToRotate - 13;
            if (speedToRotate >= 300) {

                needle.startAnimation(createRotateAnimation(NeedleRotationArray[299], NeedleRotationArray[299]));

            } else if (speedToRotate < 300 && speedToRotate > 0) {
                needle.startAnimation(createRotateAnimation(NeedleRotationArray[speedToRotate], NeedleRotationArray[speedToRotate]));

            } else if (speedToRotate < 0) {

                needle.startAnimation(createRotateAnimation(0, 0));

            }

            // The unit label is refreshed on every fix, so a unit change shows on the next fix.
            speedTVUnite.setText("" + speedometer.getUnit());
        }

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    /**
     * Called by the host activity after location permission is granted; startTracking returns
     * early if a trip is already running.
     */
    @Override
    public void onRequestPermissionListenerSpeedometerCallBack() {
        startTracking();
    }


}
