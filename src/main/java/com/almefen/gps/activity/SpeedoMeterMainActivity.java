/*
 * An Android screen that shows the current GPS speed on a gauge, a rotating needle image and a
 * text readout, and records a trip with its maximum speed, average speed and a list of positions
 * tagged as over, under or normal speed. Checking the start box asks for location permission; when
 * it is granted, startTracking checks that GPS is on, starts the clock and the spoken updates, and
 * connects the location client, whose onConnected asks for fused location updates that then arrive
 * in onLocationChanged. Unchecking the box calls stopTracking, which ends the updates and opens a
 * naming dialog; its save path asks for storage permission and ends in saveTrip. Permission
 * results are routed by request code (1 save, 3 trips list, 4 tracking, REQUEST_PERMISSION_W_E_ST
 * screenshot) through both onRequestPermissionsResult and onPermissionCallback. The methods share
 * isTracking, directions, tripData, the speed totals and the clock counters.
 */
package com.almefen.gps.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.speech.tts.TextToSpeech;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;

import com.github.anastr.speedviewlib.SpeedView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.maps.model.LatLng;
import com.almefen.gps.MyConstants;
import com.almefen.gps.NewAdsManagerUpdated;
import com.almefen.gps.R;
import com.almefen.gps.comman.DRPermissionUtils;
import com.almefen.gps.comman.SharedPreferencesUtils;
import com.almefen.gps.comman.SpeedState;
import com.almefen.gps.comman.TripData;
import com.almefen.gps.comman.TripLatLng;
import com.almefen.gps.comman.UIUtils;
import com.almefen.gps.listeners.DialogListener;
import com.almefen.gps.listeners.PermissionListener;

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
 * Acts as its own location client callback, location listener and permission listener, so every
 * connection, fix and permission result comes back into this one instance.
 */
public class SpeedoMeterMainActivity extends AppCompatActivity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, LocationListener, PermissionListener {

    /**
     * Loaded from assets in setFont and applied to the labels and values found in initComponents.
     */
    Typeface typeBold, typeNormal, typeDigitalDigit;
    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {

    }

    @Override
    public void onConnectionSuspended(int i) {

    }

    /**
     * Zero for both intervals asks the fused provider for fixes as often as it can deliver them;
     * both are applied to the request built in startTracking.
     */
    private static final long INTERVAL = 0;
    private static final long FASTEST_INTERVAL = 0;
    private GoogleApiClient mGoogleApiClient;
    private LocationRequest mLocationRequest;
    /**
     * Request code for the write permission asked for by the camera button; a grant in
     * onRequestPermissionsResult retries takeScreenshot.
     */
    private static final int REQUEST_PERMISSION_W_E_ST = 12232;
    private TextToSpeech tts;
    private TextView speedTV, speedTVUnite;
    private TextView travelTime;
    private RelativeLayout meter_layout_analog;
    private TextView lblDigitalMeter, lblDigitalSpeedUnit, lblAvg;
    private LinearLayout pnlDigitalMeter;
    private ToggleButton btnSpeedUnit;
    private DecimalFormat numberFormatter;
    private Handler speakHandler;
    private Runnable speakRunnable;
    private ToggleButton btnStart, btnMeterType, btnSound;
    private CheckBox btn_sound, btn_start_trip;
    private Button btn_setting, btn_trips, btn_camera;
    private SpeedView speedometer;
    private ImageView needle;
    /**
     * Set true in startTracking and false in stopTracking and resetData; while it is true, the
     * settings and trips buttons only show a toast, and stopTracking returns early when it is
     * false.
     */
    private boolean isTracking = false;
    private Animation animBlink;
    private RelativeLayout mainbg;
    /**
     * All three hold raw Location.getSpeed values in metres per second and are converted only for
     * display; totalSpeed is the sum over every fix of the trip.
     */
    private float tripMaxSpeed = 0, tripAverageSpeed = 0, totalSpeed = 0;
    private TextView tvMaxSpeed, tvMaxSpeedLable, tvAvgSpeedLable;
    private TextView tvAvgSpeed;
    /**
     * Filled by the dialog's save button before the storage permission request, and read later by
     * saveTrip.
     */
    private String newTripName;
    /**
     * Taken when tracking stops, so time spent typing a name in the dialog is not counted in the
     * trip.
     */
    private long tripEndTime;
    private Dialog dialog;
    private TextView tvSpeedUnit, tvAvgSpeedUnit;
    private TripData tripData;
    /**
     * One entry is added per non-null fix, so its size before the add is also the count of earlier
     * fixes used for the average; it is replaced with a new list in startTracking and resetData.
     */
    private  ArrayList<TripLatLng> directions;
    /**
     * Set when location permission is denied, so that the unchecking of the start box done by the
     * denial handler does not reach stopTracking.
     */
    private  boolean isLocationPermissionDenied;
    private static final int TIME_INTERVAL = 2000;
    private long mBackPressed;
    protected  LocationManager locationManager;
    /**
     * Filled by initArrayForSpeedCalculation so that index i holds angle i, from 0 to 253; the
     * needle code reads it as a lookup from index to degrees.
     */
    private int NeedleRotationArray[] = new int[254];
    /**
     * Last speed in km/h, written only in the km/h branch of onLocationChanged; resetData uses it
     * as the starting angle of the needle's return.
     */
    private int oldSpeed = 0;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Draws behind the system bars; the insets listener below then pads the root so content
        // still clears them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_main_speedmeter);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), new OnApplyWindowInsetsListener() {
            @SuppressLint("WrongConstant")
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Pads the root by the system bar insets on every side and asks for dark bar icons
                // on light bars.
                v.setPadding(insets.getInsets(WindowInsetsCompat.Type.systemBars()).left, insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).right, insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom);
                WindowInsetsControllerCompat windowInsetsControllerCompat = WindowCompat.getInsetsController(getWindow(), v);
                windowInsetsControllerCompat.setAppearanceLightStatusBars(true);
                windowInsetsControllerCompat.setAppearanceLightNavigationBars(true);
                // Insets are returned unconsumed, so child views still receive them.
                return insets;
            }
        });
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle("Speedometer");
        // The toolbar icon does the same as the trips button in initComponents: request code 3,
        // which opens TripsActivity on a grant.
        ImageView btn_trips=toolbar.findViewById(R.id.btn_trips_menu);
        btn_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTracking) {
                    // Code 3 is handled both in onRequestPermissionsResult and in
                    // onPermissionCallback, and each of them opens the trips list.
                    DRPermissionUtils.getPermission(SpeedoMeterMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, 3, SpeedoMeterMainActivity.this);
                } else {
                    UIUtils.showToast(SpeedoMeterMainActivity.this, getString(R.string.trip_in_progress));
                }
            }
        });
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // For subscribed users the ad container is hidden and no banner is requested.
        if (MyConstants.isSubscribed) {
            ((LinearLayout) findViewById(R.id.adViewLayout)).setVisibility(View.GONE);
        } else {
            adMobBanner();

        }
        // The client is only built here; startTracking connects it and onConnected then requests
        // the updates.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(LocationServices.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this).build();
        // The pattern "#0" gives whole numbers for spoken speeds, so a speed of 42.6 is spoken as
        // "43".
        numberFormatter = new DecimalFormat("#0");
        // Order matters: the views must be found by initComponents before setFont styles them, and
        // the blink animation must be loaded before the first fix can play it.
        initArrayForSpeedCalculation();
        initComponents();
        setupTTS();
        setFont();
        SharedPreferencesUtils.isSilentOnCallEnabled(this);
        showAlertOfHighSpeed();
    }

    /**
     * Only loads the blink animation that onLocationChanged plays on the background when the speed
     * is outside the limits, and that the save and cancel paths clear again.
     */
    public void showAlertOfHighSpeed()
    {
        animBlink = AnimationUtils.loadAnimation(this, R.anim.blink);

    }

    /**
     * Must run after initComponents, since every view styled here is found there.
     */
    private void setFont() {
        typeBold  = Typeface.createFromAsset(getAssets(),"fonts/NEXA_BOLD.OTF");
        typeNormal = Typeface.createFromAsset(getAssets(),"fonts/NEXA_LIGHT.OTF");
        typeDigitalDigit  = Typeface.createFromAsset(getAssets(),"fonts/Digital_Dismay.otf");

        tvMaxSpeedLable.setTypeface (typeNormal);
        tvAvgSpeedLable.setTypeface(typeNormal);
        speedTVUnite.setTypeface(typeNormal);
        speedTV.setTypeface(typeBold);
        tvSpeedUnit.setTypeface(typeNormal);
        tvAvgSpeedUnit.setTypeface(typeNormal);
        tvMaxSpeed.setTypeface (typeBold);
        tvAvgSpeed.setTypeface(typeBold);
    }

    /**
     * Hands the ad container to the ads manager, which fills it with a banner.
     */
    public void adMobBanner(){

        LinearLayout adViewContainer = findViewById(R.id.adViewLayout);
        // Send the container to the manager for a banner ad to be shown.
        NewAdsManagerUpdated.getInstance().showAdMobBannerAd(this, adViewContainer);

    }
    /**
     * Index equals angle, so for example NeedleRotationArray[37] is 37 and the last slot, 253, is
     * 253.
     */
    public void initArrayForSpeedCalculation() {
        int angle = 0;
        for (int needleIndex = 0; needleIndex < 254; needleIndex++) {
            NeedleRotationArray[needleIndex] = angle;
            angle++;
        }
    }

    private void initComponents() {
        mainbg = findViewById(R.id.mainbg);
        meter_layout_analog = findViewById(R.id.meter_layout_analog);
        meter_layout_analog.setVisibility(View.VISIBLE);
        tvMaxSpeedLable = findViewById(R.id.tvMaxSpeedLable);
        tvAvgSpeedLable = findViewById(R.id.tvAvgSpeedLable);

        // Used only to check whether GPS is on when a trip starts.
        locationManager = (LocationManager)getSystemService( LOCATION_SERVICE );
        speedometer = findViewById(R.id.speedView);
        // The unit string comes from preferences with a leading space, as " km/h" or " m/h", which
        // is the exact form onLocationChanged compares against.
        speedometer.setUnit(SharedPreferencesUtils.getSpeedUnit(this));
        btn_camera = findViewById(R.id.btn_camera);
        btn_setting = findViewById(R.id.btn_setting);
        btn_trips = findViewById(R.id.btn_trips);
        btn_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (!isTracking) {
                    // Settings is opened with request code 1, and its return goes to the else
                    // branch of onActivityResult, which reloads the unit and the sound setting.
                    startActivityForResult(new Intent(SpeedoMeterMainActivity.this, SettingsActivity.class), 1);
                } else {
                    UIUtils.showToast(SpeedoMeterMainActivity.this, getString(R.string.trip_in_progress));
                }
            }
        });
        btn_camera.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Captures at once when write permission is already held; otherwise the capture is
                // retried from the permission result.
                if (ActivityCompat.checkSelfPermission(SpeedoMeterMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_PERMISSION_W_E_ST);
                }

            }
        });
        btn_trips.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!isTracking) {
                    DRPermissionUtils.getPermission(SpeedoMeterMainActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE, null, 3, SpeedoMeterMainActivity.this);
                } else {
                    UIUtils.showToast(SpeedoMeterMainActivity.this, getString(R.string.trip_in_progress));
                }

            }
        });
        travelTime = findViewById(R.id.travelTime);
        tvMaxSpeed = findViewById(R.id.tvMaxSpeed);
        tvAvgSpeed = findViewById(R.id.tvAvgSpeed);
        lblDigitalMeter = (TextView) findViewById(R.id.lblDigitalMeter);
        lblDigitalSpeedUnit = findViewById(R.id.lblDigitalSpeedUnit);
        needle = findViewById(R.id.needle);
        speedTV  = findViewById(R.id.speedTV);
        tvSpeedUnit = findViewById(R.id.tvSpeedUnit);
        tvAvgSpeedUnit = findViewById(R.id.tvAvgSpeedUnit);

        speedTVUnite = findViewById(R.id.speedTVUnite);
        // Shows the unit at start; onLocationChanged rewrites it on every fix.
        speedTVUnite.setText(speedometer.getUnit());
        btn_start_trip = findViewById(R.id.btn_start_trip);
        btnStart = findViewById(R.id.btnStart);
        btnSpeedUnit = findViewById(R.id.btnSpeedUnit);
        btn_sound = (CheckBox) findViewById(R.id.btn_sound);
        btnSound = (ToggleButton) findViewById(R.id.btnSound);
        pnlDigitalMeter = (LinearLayout) findViewById(R.id.pnlDigitalMeter);

        // Wires the start box, the unit toggle and the sound box; the meter type setup does
        // nothing.
        setUpStartButton();
        setUpSpeedUnitButton();
        setUpSoundButton();
        setUpMeterTypeButton();
    }

    /**
     * Saves a JPEG of the whole window to Documents/SpeedoMeterImages, named by date and time.
     * Any failure, including file errors, is caught, logged and reported, so the success toast appears
     * only when the write finished.
     */
    private  void  takeScreenshot()
    {
        Date now = new Date();
        // Names sort by capture time down to the second, so two captures in the same second share
        // a name and the later one overwrites the earlier file.
        CharSequence timeStamp = DateFormat.format("yyyy-MM-dd_HH-mm-ss", now);

        try
        {
            // image directory and path in the public documents folder
            File fileDirectory = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()+"/SpeedoMeterImages/" );
            // mkdir creates only the last folder; if it cannot be made, opening the output stream
            // throws and the catch below reports the failure.
            if (!fileDirectory.exists()) {
                fileDirectory.mkdir();

            }
            String mPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS).toString()+"/SpeedoMeterImages//" + timeStamp + ".jpg";

            // create bitmap screen capture
            View v1 = getWindow().getDecorView().getRootView();
            // The drawing cache is turned on only long enough to build the bitmap from it and is
            // turned off right after.
            v1.setDrawingCacheEnabled(true);
            Bitmap bitmap = Bitmap.createBitmap(v1.getDrawingCache());
            v1.setDrawingCacheEnabled(false);

            File imageFile = new File(mPath);

            FileOutputStream outputStream = new FileOutputStream(imageFile);
            int quality = 100;
            // 100 is the highest JPEG quality.
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
            outputStream.flush();
            outputStream.close();
            Log.e("SpeedoMeterMainActivity","capture image:"+imageFile);
            Toast.makeText(this,"Image have been saved to Gallery",Toast.LENGTH_SHORT).show();
        }
        catch (Throwable e) {
            e.printStackTrace();
            Toast.makeText(this, "Some thing went wrong. Please try again", Toast.LENGTH_SHORT).show();
        }

    }

    private void setUpStartButton() {
        // Checking asks for both location permissions with code 4; only a grant leads to
        // startTracking, while unchecking ends the trip.
        btn_start_trip.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    DRPermissionUtils.getPermissions(SpeedoMeterMainActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 4, SpeedoMeterMainActivity.this);

                } else {
                    // When a denial unchecks the box, this flag keeps the listener from calling
                    // stopTracking for a trip that never began.
                    if (!isLocationPermissionDenied) {
                        stopTracking();

                    }


                }
            }
        });
    }

    private void setUpSpeedUnitButton() {
        btnSpeedUnit.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Stores the unit with its leading space to match the comparisons in
                // onLocationChanged; the gauge picks it up right away, and the text readouts
                // change on the next fix.
                SharedPreferencesUtils.putString("speed_unit", (isChecked ? " m/h" : " km/h"), SpeedoMeterMainActivity.this);
                speedometer.setUnit(SharedPreferencesUtils.getSpeedUnit(SpeedoMeterMainActivity.this));
            }
        });
    }

    /**
     * Only syncs the sound box with the saved vocal setting.
     */
    private void setUpSoundButton() {
        updateSoundButtonState();
    }

    private void setUpMeterTypeButton()
    {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Code 100 starts a trip; any other return, such as settings with code 1, reapplies the
        // unit and the sound setting that may have changed there.
        if (requestCode == 100) {
            startTracking();
        } else {
            speedometer.setUnit(SharedPreferencesUtils.getSpeedUnit(this));
            lblDigitalSpeedUnit.setText(speedometer.getUnit());
            updateSoundButtonState();
        }
    }

    /**
     * The box is both checked and enabled from the same setting, so while the setting is off the
     * box is unchecked and locked, and speakSpeed stays silent.
     */
    private void updateSoundButtonState() {
        boolean vocalDurationEnabled = UIUtils.isVocalDurationEnabled(this);
        btn_sound.setChecked(vocalDurationEnabled);
        btn_sound.setEnabled(vocalDurationEnabled);
    }

    private void startTracking() {

        try {
            // With GPS off, an alert is shown instead; its cancel unchecks the start box, and
            // since isTracking is still false, stopTracking then returns at once.
            if(UIUtils.isGPSEnabled(locationManager)) {

                // Starts a new clock timer; the counters carry on from their current values, which
                // stopTracking sets back to zero.
                showTimer();
                isTracking = true;
                // Permission is held once a trip starts, so a denial recorded earlier no longer applies.
                isLocationPermissionDenied = false;
                // A null fix returns at once in onLocationChanged, so this call runs before
                // directions is created without touching it.
                onLocationChanged(null);
                // Speaks at once, before the spoken speed loop that starts below.
                tts.speak(getString(R.string.trackingStarts), TextToSpeech.QUEUE_FLUSH, null);

                directions = new ArrayList<>();
                startVocals();
                // The connection completes later in onConnected, which uses the request built on
                // the next lines to ask for updates.
                mGoogleApiClient.connect();
                mLocationRequest = new LocationRequest();
                mLocationRequest.setInterval(INTERVAL);
                mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
                mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
                // The trip record gets its start time and unit here; saveTrip fills in the rest
                // when the trip is saved.
                tripData = new TripData();
                tripData.setTripStartTime(Calendar.getInstance().getTimeInMillis());
                tripData.setTripUnit(SharedPreferencesUtils.getSpeedUnit(this));
            }
            else
            {
                UIUtils.showGPSDisabledAlertToUser(SpeedoMeterMainActivity.this, new DialogListener() {

                    @Override
                    public void cancel() {
                        btn_start_trip.setChecked(false);

                    }

                    @Override
                    public void ok() {

                    }
                });
            }

        }catch (Exception e)
        {
            e.printStackTrace();
        }

    }

    protected void stopLocationUpdates() {
        // Updates are only removed from a connected client; a client that never connected needs no
        // cleanup here (stopTracking cancels a pending connect).
        if ((mGoogleApiClient != null) && (mGoogleApiClient.isConnected())) {
            LocationServices.FusedLocationApi.removeLocationUpdates(mGoogleApiClient, this);
            mGoogleApiClient.disconnect();
        }

    }

    /**
     * Created by showTimer and cancelled by stopTracking and onDestroy.
     */
    Timer travelTimeTimer;
    public void stopTracking() {
        // Unchecking the start box for a trip that never began (GPS alert cancelled) ends nothing.
        if (!isTracking) {
            return;
        }
        // The clock text and counters are cleared only when a timer exists, so the next trip
        // starts at 00:00:00.
        if(travelTimeTimer!=null) {
            travelTimeTimer.cancel();
            travelTime.setText("00:00:00");
            seconds = 0;
            minutes = 0;
            hours = 0;
        }
        // The end time is taken before the dialog opens, so the recorded trip ends when tracking
        // stops and not when it is saved.
        tripEndTime = Calendar.getInstance().getTimeInMillis();
        isTracking = false;
        stopLocationUpdates();
        // A connect still pending is cancelled, so it cannot request updates after the trip.
        mGoogleApiClient.disconnect();
        // Flushes whatever was queued for speech, so the end message is heard at once.
        speak(getString(R.string.trackingEnds));

        // Removes the pending spoken speed loop; with no removal it would keep reposting itself.
        if (speakRunnable != null) {
            speakHandler.removeCallbacks(speakRunnable);
        }
        // The dialog is kept in a field so that saveTrip and the cancel button can dismiss it.
        dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dr_tracking_end_dialog);
        RelativeLayout mapSave = dialog.findViewById(R.id.save);
        RelativeLayout mapCancel = (RelativeLayout) dialog.findViewById(R.id.cancel);
        EditText tripNameET = (EditText) dialog.findViewById(R.id.tripNameET);
        mapSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name only shows a toast and leaves the dialog open.
                if (!TextUtils.isEmpty(tripNameET.getText())) {
                    newTripName = tripNameET.getText().toString();
                    // Code 1 leads to saveTrip from either permission callback.
                    DRPermissionUtils.getPermission(SpeedoMeterMainActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, "Application needs to store your trip data on external storage.", 1, SpeedoMeterMainActivity.this);
                }
                else
                {
                    Toast.makeText(SpeedoMeterMainActivity.this, "Please Type Trip Name to save", Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Cancelling discards the trip: resetData drops tripData, the totals and the positions.
        mapCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog != null) {
                    dialog.dismiss();
                }
                resetData();
                mainbg.clearAnimation();
            }
        });


        dialog.show();
    }

    /**
     * Each case reads only the first result; for code 4 that is fine location, the first of the
     * two permissions asked for in setUpStartButton.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case 1:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    saveTrip();
                } else {
                    Toast.makeText(SpeedoMeterMainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            case REQUEST_PERMISSION_W_E_ST:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    takeScreenshot();
                } else {
                    Toast.makeText(SpeedoMeterMainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 3:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    startActivity(new Intent(SpeedoMeterMainActivity.this, TripsActivity.class));
                } else {
                    Toast.makeText(SpeedoMeterMainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    isLocationPermissionDenied = false;
                    startTracking();
                } else {
                    // The flag is set before the box is unchecked, so the uncheck listener skips
                    // stopTracking.
                    isLocationPermissionDenied = true;
                    btn_start_trip.setChecked(false);
                    Toast.makeText(SpeedoMeterMainActivity.this, "Permission Denied!", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

    /**
     * Handles the same codes 1, 3 and 4 as onRequestPermissionsResult, reached through
     * DRPermissionUtils; code 4 leaves isLocationPermissionDenied alone here, and startTracking
     * clears it itself.
     */
    @Override
    public void onPermissionCallback(String permission, int forCode) {
        if (forCode == 1) {
            saveTrip();
        } else if (forCode == 3) {
            startActivity(new Intent(SpeedoMeterMainActivity.this, TripsActivity.class));
        } else if (forCode == 4) {
            startTracking();
        }
    }

    /**
     * Fills the trip record from the totals and the positions list; on success it resets
     * everything and opens the trips list, and on failure it only dismisses the dialog and stops
     * the blink, keeping the collected data.
     */
    private void saveTrip() {
        if (dialog != null) {
            dialog.dismiss();
        }
        mainbg.clearAnimation();
        tripData.setTripName(newTripName);
        // Max and average are stored in metres per second, as collected, and not in the display
        // unit.
        tripData.setMaxSpeed(tripMaxSpeed);
        tripData.setAvgSpeed(tripAverageSpeed);
        tripData.setTripEndTime(tripEndTime);
        tripData.setDirections(directions);
        boolean isSaved = tripData.save(this);
        if (isSaved) {
            Log.d("saved: ", "trip saved");
            resetData();
            startActivity(new Intent(SpeedoMeterMainActivity.this, TripsActivity.class));
        } else {
            if (dialog != null) {
                dialog.dismiss();
            }
            mainbg.clearAnimation();
        }
    }

    /**
     * Setup is asynchronous: onInit picks US English, and a failed setup or a missing language is
     * only logged.
     */
    private void setupTTS() {
        tts = new TextToSpeech(this, new TextToSpeech.OnInitListener() {
            @Override
            public void onInit(int status) {
                if (status == TextToSpeech.SUCCESS) {
                    int result = tts.setLanguage(Locale.US);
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
     * Speaks the gauge value in the current unit, rounded by numberFormatter, and says nothing
     * when the speed is zero or the sound box is unchecked.
     */
    private void speakSpeed() {
        if (speedometer.getSpeed() > 0 && btn_sound.isChecked()) {
            speak(numberFormatter.format(speedometer.getSpeed()));
        }
    }

    /**
     * The interval comes from preferences and is used as milliseconds; zero or less means no
     * spoken updates at all.
     */
    private void startVocals() {
        final int interval = SharedPreferencesUtils.getVocalUpdateInterval(this);
        if (interval > 0) {
            try {
                speakHandler = new Handler();
                speakRunnable = new Runnable() {
                    @Override
                    public void run() {
                        speakSpeed();
                        // The runnable posts itself again after each run, so speech repeats until
                        // stopTracking or onDestroy removes it, and the first speech comes one
                        // interval after the start.
                        speakHandler.postDelayed(this, interval);
                    }
                };
                speakHandler.postDelayed(speakRunnable, interval);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onLocationChanged(Location location) {
        // Null fixes are ignored; every other fix updates the totals, the display and the
        // positions list.
        if(location!=null) {
            float currentLocationSpeed = location.getSpeed();


            // Raw metres per second are summed here; conversion happens only when values are
            // shown.
            totalSpeed += currentLocationSpeed;
            if (currentLocationSpeed > tripMaxSpeed) {
                tripMaxSpeed = currentLocationSpeed;
            }

            // The current fix is added to directions only further down, so size + 1 counts it too:
            // fixes of 10 then 20 m/s leave the average at 0 after the first, since size is 0, and
            // at 30 / 2 = 15 after the second.
            if (directions.size() > 0) {
                tripAverageSpeed = totalSpeed / (float) (directions.size() + 1);
            }
            // The unit string decides which branch runs; it includes the leading space stored by
            // the unit toggle.
            if (speedometer.getUnit().equals(" km/h")) {
                speedometer.speedTo(UIUtils.metersToKM(currentLocationSpeed));
                speedTV.setText("" + UIUtils.metersToKM(currentLocationSpeed));
                oldSpeed = UIUtils.metersToKM(currentLocationSpeed);


                // Needle index is km/h minus 13 and is capped at 253: 50 km/h gives index 37, so
                // the needle turns 37 degrees, and anything below 13 km/h puts it at 0.
                if ((UIUtils.metersToKM(currentLocationSpeed) - 13) >= 254) {
                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[253], NeedleRotationArray[253]));

                } else if ((UIUtils.metersToKM(currentLocationSpeed) - 13) < 254 && (UIUtils.metersToKM(currentLocationSpeed) - 13) > 0) {

                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[UIUtils.metersToKM(currentLocationSpeed) - 13], NeedleRotationArray[UIUtils.metersToKM(currentLocationSpeed) - 13]));
                }else if ((UIUtils.metersToKM(currentLocationSpeed) - 13) < 0) {

                    needle.startAnimation(createRotateAnimation(0, 0));


                }
                tvMaxSpeed.setText(UIUtils.metersToKMAsString(tripMaxSpeed));
                tvAvgSpeed.setText(UIUtils.metersToKMAsString(tripAverageSpeed));
            } else if (speedometer.getUnit().equals(" m/h")) {
                speedometer.speedTo(UIUtils.metersToMiles(currentLocationSpeed));
                speedTV.setText("" + UIUtils.metersToKM(currentLocationSpeed));
                if ((UIUtils.metersToKM(currentLocationSpeed) - 13) >= 254) {
                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[253], NeedleRotationArray[253]));

                } else if ((UIUtils.metersToKM(currentLocationSpeed) - 13) < 254 && (UIUtils.metersToKM(currentLocationSpeed) - 13) > 0) {

                    needle.startAnimation(createRotateAnimation(NeedleRotationArray[UIUtils.metersToKM(currentLocationSpeed) - 13], NeedleRotationArray[UIUtils.metersToKM(currentLocationSpeed) - 13]));
                }else if ((UIUtils.metersToKM(currentLocationSpeed) - 13) < 0) {

                    needle.startAnimation(createRotateAnimation(0, 0));


                }
                tvMaxSpeed.setText(UIUtils.metersToMilesAsString(tripMaxSpeed));
                tvAvgSpeed.setText(UIUtils.metersToMilesAsString(tripAverageSpeed));
            }

            // The limits are compared with the gauge speed in the current unit; at or above the
            // upper limit the position is tagged OVER_SPEED, an alarm plays and the background
            // blinks.
            if (speedometer.getSpeed() >= SharedPreferencesUtils.getUpperSpeedLimit(this)) {
                TripLatLng currentLatLng = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.OVER_SPEED);
                directions.add(currentLatLng);
                UIUtils.playAlarm(this);

                 mainbg.startAnimation(animBlink);
            } else if (speedometer.getSpeed() > 0 && speedometer.getSpeed() < SharedPreferencesUtils.getLowerSpeedLimit(this)) {
                TripLatLng currentLatLng = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.UNDER_SPEED);
                directions.add(currentLatLng);
                 mainbg.startAnimation(animBlink);
            } else {
                mainbg.clearAnimation();
                TripLatLng currentLatLng = new TripLatLng(new LatLng(location.getLatitude(), location.getLongitude()), SpeedState.NORMAL);
                directions.add(currentLatLng);
            }

            // Replaces the branch text with the formatted gauge speed in the current unit.
            speedTV.setText("" + UIUtils.formatSpeed(speedometer.getSpeed()));


            int mAngle = 0;

            try {
                // The formatted text is parsed back into a whole number; if parsing fails, mAngle
                // stays 0 and the needle goes to 0 below.
                mAngle = (int) (Float.parseFloat(UIUtils.formatSpeed(speedometer.getSpeed())));
            } catch (NumberFormatException nfe) {

            }


            // The same offset as in the unit branches: a gauge reading of 100 gives 87 degrees.
            mAngle = (mAngle - 13);

            // A reading of exactly 13 gives 0 and matches no branch, so the needle holds its last
            // position, since fillAfter keeps it there.
            if (mAngle >= 254) {
                needle.startAnimation(createRotateAnimation(NeedleRotationArray[253], NeedleRotationArray[253]));

            } else if (mAngle < 254 && mAngle > 0) {
                needle.startAnimation(createRotateAnimation(NeedleRotationArray[mAngle], NeedleRotationArray[mAngle]));
            } else if (mAngle < 0) {
                needle.startAnimation(createRotateAnimation(0, 0));
            }


            speedTVUnite.setText("" + speedometer.getUnit());
        }
    }

    /**
     * Callers pass the same angle as start and end, so the needle jumps to that angle and stays
     * there through fillAfter; the pivot is the image centre, and the method starts the animation
     * on the needle itself as well as returning it.
     */
    private RotateAnimation createRotateAnimation(float oldangle, float angle) {
        RotateAnimation anim = new RotateAnimation(oldangle, angle,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000L);
        anim.setRepeatCount(0);
        anim.setFillAfter(true);
        anim.setInterpolator(new LinearInterpolator());
        needle.startAnimation(anim);
        return anim;
    }

    /**
     * Returns quietly when neither location permission is held, and asks for updates only when the
     * client and the request both exist.
     */
    protected void startLocationUpdates() {
        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        if ((mGoogleApiClient != null) && (mLocationRequest != null)) {
            LocationServices.FusedLocationApi.requestLocationUpdates(mGoogleApiClient, mLocationRequest, this);
        }
    }



    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.e("MainActivityFinal", "onConnected");
        // Updates can only be requested on a connected client, so they are requested from this
        // callback and not from startTracking.
        startLocationUpdates();
    }

    @Override
    public void onDestroy() {
        // A trip still running holds the clock's timer thread, the spoken updates and the location
        // client; all are released with the screen.
        if (travelTimeTimer != null) {
            travelTimeTimer.cancel();
        }
        if (speakRunnable != null) {
            speakHandler.removeCallbacks(speakRunnable);
        }
        stopLocationUpdates();
        // Disconnects even when no connection was made, which also drops a connect still pending.
        mGoogleApiClient.disconnect();
        if (tts != null) {
            tts.stop();
            tts.shutdown();
        }
        super.onDestroy();
    }

    /**
     * QUEUE_FLUSH drops any speech still queued, so the newest message always wins.
     */
    private void speak(String s) {
        tts.speak(s, TextToSpeech.QUEUE_FLUSH, null);
    }

    /**
     * Clears the trip state and sets isTracking to false; the clock counters are cleared
     * separately in stopTracking.
     */
    private void resetData() {
        tripData = null;
        isTracking = false;
        totalSpeed = 0;
        tripAverageSpeed = 0;
        tripMaxSpeed = 0;
        directions = new ArrayList<>();
        tvMaxSpeed.setText((" "));
        tvAvgSpeed.setText((" "));
        speedTV.setText("0");





        // The needle turns from oldSpeed, the last km/h reading, back to 0 over one second.
        RotateAnimation anim = new RotateAnimation(oldSpeed, 0,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        anim.setDuration(1000L);
        anim.setInterpolator(new LinearInterpolator());
        needle.startAnimation(anim);


    }

    /**
     * Back ends the screen directly, and onDestroy releases the timer, the speech and the location
     * client.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * The Timer runs on its own thread, with no delay and then once per second, and posts each
     * tick to the UI thread; each tick shows the time first and counts up after, so the first tick
     * shows 00:00:00.
     */
    public  void showTimer()
    {

         travelTimeTimer = new Timer();
        travelTimeTimer.scheduleAtFixedRate(new TimerTask()
        {
            public void run()
            {
                runOnUiThread(new Runnable()
                {
                    public void run()
                    {
                        travelTime.setText(formatNumber(hours) + ":" + formatNumber(minutes) + ":" + formatNumber(seconds));
                        seconds++;
                        // Carries at 60: after showing 00:00:59, seconds becomes 60, then goes
                        // back to 0 and minutes becomes 1.
                        if (seconds == 60)
                        {
                            seconds = 0;
                            minutes++;
                        }
                        if (minutes == 60)
                        {
                            minutes = 0;
                            hours++;
                        }
                    }
                });
            }
        }, 0L, 1000L);
    }


    /**
     * Changed only on the UI thread, by the posted ticks and by stopTracking.
     */
    public long seconds = 0;
    public long minutes = 0;
    public long hours = 0;

    /**
     * Pads to two digits: 7 gives "07", 12 gives "12" and 100 hours gives "100".
     */
    private String formatNumber(long value)
    {
        if (value < 10L) {
            return "0" + value;
        }
        return "" + value;
    }

}
