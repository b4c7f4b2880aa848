/*
 * Drives the launch screen: it gathers ad consent, checks that the GPS provider is on and that
 * fine location permission is held, and then enables a start button that shows an interstitial ad
 * before opening DRMainActivity. Control passes from onCreate to showConsentForm, then from the
 * consent result to checkGPSLocation. From there it goes either to the no-GPS dialog, which
 * returns through onActivityResult under 1122, or to the permission request, which returns through
 * onRequestPermissionsResult under 111. A second path begins when onLocationFetched reports a
 * location: it initializes the ads SDK and enables the button once an ad loads or seven seconds
 * pass. Three AtomicBoolean guards let checkGPSLocation, initializeMobileAdsSdk and enableButtons
 * run their bodies at most once per activity instance, while permission denials loop through the
 * settings screen and onResume until permission is granted or the attempt limit is reached.
 */
package com.almefen.gps.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.google.android.gms.location.SettingsClient;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.almefen.gps.util.GoogleMobileAdsConsentManager;
import com.almefen.gps.Interface.LocationFetched;
import com.almefen.gps.NewAdsManagerUpdated;
import com.almefen.gps.R;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Implements View.OnClickListener so that one onClick can serve btnStart wherever the listener is
 * attached, and LocationFetched so that the activity itself can be handed to startInterface.
 */
public class DRSplashActivity extends BaseActivity implements View.OnClickListener, LocationFetched {

    boolean isGPSEnabled = false;
    boolean isNetworkEnabled = false;
    boolean isGPSTrackingEnabled = false;
    private static final long MIN_TIME_BW_UPDATES = 3000;
    private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 0;
    /**
     * Counts showings of showPermissionExplanationDialog; it is only ever incremented, never
     * reset, so it spans every denial within this activity instance.
     */
    private int permissionExplanationAttempts = 0;
    /**
     * Compared with >= in onResume: after the explanation dialog has been shown three times, the
     * next ungranted return from settings shows the exit dialog instead of a fourth explanation.
     */
    private final int MAX_PERMISSION_EXPLANATION_ATTEMPTS = 3; // Limit to 3 attempts
    /**
     * Set only when the user taps Go to Settings and cleared only once permission is found
     * granted; onResume uses it to tell a return from the settings screen apart from an ordinary
     * resume.
     */
    private boolean isPermissionRequest = false;
    private Location mCurrentLocation;
    volatile boolean test;
    private String provider_info;
    protected LocationManager locationManager;
    /**
     * Holds the slide animation whose listener may show the progress bar when it ends;
     * checkGPSLocation and onActivityResult start whatever this field holds on car_img, so flyIn,
     * which reassigns it, changes what those later calls run.
     */
    private Animation animation;
    /**
     * Milliseconds: the LocationRequest built in onCreate asks for updates every 10 s and accepts
     * them as often as every 5 s.
     */
    private static final long INTERVAL = 10000;
    private static final long FASTEST_INTERVAL = 5000;
    private SettingsClient mSettingsClient;
    private LocationRequest mLocationRequest;
    private LocationSettingsRequest mLocationSettingsRequest;
    ProgressBar progressBar;
    private ImageView logo, car_img;
    String TAG = "DRSplashActivity";
    private TextView title_txt, title2_txt, txt_map;
    private boolean codeExecuted = false;
    private GoogleMobileAdsConsentManager googleMobileAdsConsentManager;
    /**
     * Once-only guards: getAndSet(true) returns the previous value, so the first caller sees false
     * and proceeds while every later caller sees true and returns; the check and the set happen as
     * one atomic step.
     */
    private final AtomicBoolean isGPSCalled = new AtomicBoolean(false);
    private final AtomicBoolean isMobileAdsInitializeCalled = new AtomicBoolean(false);
    private final AtomicBoolean isEnableButtonsCalled = new AtomicBoolean(false);
    RelativeLayout policyLayout;
    ImageView btnStart;
    boolean AppRuns = true;
    boolean locationHasBeenFetched = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dr_activity_splash);
        progressBar = findViewById(R.id.progressBar);
        btnStart = findViewById(R.id.btnStart);
        logo = findViewById(R.id.logo_img);
        car_img = findViewById(R.id.car_img);
        title_txt = findViewById(R.id.track_txt);
        title2_txt = findViewById(R.id.pro_txt);
        txt_map = findViewById(R.id.pro_map);
        WebView privacy_policyWebView = findViewById(R.id.privacy_policyWebView);
        TextView OkBtn = findViewById(R.id.OkBtn);
        policyLayout = findViewById(R.id.policyLayout);
        // The policy page is loaded into the WebView at start-up before any network check; tapping
        // the Privacy Policy link reloads it, but only when a network is connected.
        privacy_policyWebView.loadUrl("https://apps.example/privacy_policy.html");
        OkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                policyLayout.setVisibility(View.GONE);
            }
        });
        // Hands this activity to startInterface from BaseActivity; the activity implements
        // LocationFetched, whose onLocationFetched callback below starts the ad path.
        startInterface(DRSplashActivity.this);

        // High-accuracy request wrapped into mLocationSettingsRequest below; within this class
        // only startLocationUpdatesMine passes that settings request to the SettingsClient.
        mLocationRequest = new LocationRequest();
        mLocationRequest.setInterval(INTERVAL);
        mLocationRequest.setFastestInterval(FASTEST_INTERVAL);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);

        mSettingsClient = LocationServices.getSettingsClient(this);

        LocationSettingsRequest.Builder builder = new LocationSettingsRequest.Builder();
        builder.addLocationRequest(mLocationRequest);

        mLocationSettingsRequest = builder.build();

        TextView tvMyButton = findViewById(R.id.privacy_policy);

        SpannableString spannableString = new SpannableString("Privacy Policy");

        // The underline spans the whole string, from index 0 to its length of 14, with flags 0.
        spannableString.setSpan(new UnderlineSpan(), 0, spannableString.length(), 0);

        tvMyButton.setText(spannableString);

        tvMyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isNetworkAvailable()) {
                    privacy_policyWebView.loadUrl("https://apps.example/privacy_policy.html");
                    policyLayout.setVisibility(View.VISIBLE);
                } else
                    Toast.makeText(DRSplashActivity.this, "No internet Connection", Toast.LENGTH_SHORT).show();
            }

        });
        animation = AnimationUtils.loadAnimation(this, R.anim.anim_slide_toward_right);
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // If the car slide ends before enableButtons has run, the spinner comes back so
                // that something shows while the ad or the seven-second timer is pending; once the
                // buttons are enabled it stays hidden.
                if (isEnableButtonsCalled.get()) {
                    Log.d(TAG, "isEnableButtonsCalled Called True");
                } else {
                    Log.d(TAG, "isEnableButtonsCalled Called False");
                    progressBar.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });


        googleMobileAdsConsentManager =
                GoogleMobileAdsConsentManager.getInstance(getApplicationContext());
        // This spinner stays visible until checkGPSLocation hides it, which happens only after
        // consent allows ad requests.
        progressBar.setVisibility(View.VISIBLE);
        showConsentForm();

    }

    /**
     * May reach checkGPSLocation twice: right after gatherConsent is called, if canRequestAds is
     * already true from earlier consent, and again from the consent callback; the isGPSCalled
     * guard lets only the first through.
     */
    private void showConsentForm() {
        // Gather Consent Information for this user.
        googleMobileAdsConsentManager.gatherConsent(
                DRSplashActivity.this,
                consentError -> {
                    Log.d(TAG, "Consent Callback ");
                    if (consentError != null) {
                        Log.d(TAG,
                                "Consent Error " + String.format("%s: %s",
                                        consentError.getErrorCode(), consentError.getMessage()));
                        // An error alone does not stop the flow: if earlier consent still allows
                        // ad requests, the check below continues to checkGPSLocation; only an
                        // error with no usable consent shows the retry dialog.
                        if (googleMobileAdsConsentManager.canRequestAds()) {
                            Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds Called");
                        } else {
                            try {
                                showNoInternetDialog();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    if (googleMobileAdsConsentManager.canRequestAds()) {
                        Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds Called Consent callback");
                        checkGPSLocation();
                    }
                });

        if (googleMobileAdsConsentManager.canRequestAds()) {
            Log.d(TAG, "GoogleMobileAdsConsentManager canRequestAds Called");
            checkGPSLocation();
        }
    }

    private void showNoInternetDialog() {
        // Non-cancelable, so the user must choose: Yes reruns showConsentForm and with it
        // gatherConsent, while No ends the whole process with System.exit(0) rather than finishing
        // only this activity.
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(DRSplashActivity.this);
        alertDialog.setMessage("Your internet seems to be disconnected or weak, Please turn Wifi or Mobile-data on")
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_yes), (dialog, id) -> {
                    dialog.cancel();
                    showConsentForm();
                })
                .setNegativeButton(getResources().getString(R.string.txt_no), (dialog, id) -> {
                    dialog.cancel();
                    System.exit(0);
                });

        AlertDialog alert = alertDialog.create();
        alert.show();
    }

    private void checkGPSLocation() {
        Log.d(TAG, "CheckGPSLocation Called");
        // Both consent paths can call this, and the no-internet retry can start consent again; the
        // guard keeps the permission request and the GPS dialog from appearing more than once.
        if (isGPSCalled.getAndSet(true)) {
            return;
        }
        Log.d(TAG, "CheckGPSLocation Called One Time");
        progressBar.setVisibility(View.INVISIBLE);

        if (checkForGPS(locationManager)) {
            // Runtime permission is checked only when SDK_INT is above LOLLIPOP (API 21); on API
            // 21 and below the button listener is attached without asking.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
                if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // You need to ask the user to enable the permissions
                    car_img.startAnimation(animation);
                    // No listener is attached in this branch; onRequestPermissionsResult attaches
                    // it once the user answers.
                    RequestLocationPermission();
                } else {
                    btnStart.setOnClickListener(DRSplashActivity.this);
                    car_img.startAnimation(animation);
                }
            } else {
                car_img.startAnimation(animation);
                btnStart.setOnClickListener(DRSplashActivity.this);
            }

        } else {
            // With GPS off the car still animates, and the dialog takes over; its return from the
            // settings screen is handled in onActivityResult under 1122.
            car_img.startAnimation(animation);
            buildAlertMessageNoGps();
        }
    }

    /**
     * Starts four entrance animations on the logo and the three title views, loading a fresh
     * Animation for each and leaving the last pro_animation in the shared field.
     */
    private void flyIn() {

        animation = AnimationUtils.loadAnimation(this, R.anim.logo_animation);
        logo.startAnimation(animation);


        animation = AnimationUtils.loadAnimation(this, R.anim.app_name_animation);
        title_txt.startAnimation(animation);


        animation = AnimationUtils.loadAnimation(this, R.anim.pro_animation);
        title2_txt.startAnimation(animation);

        animation = AnimationUtils.loadAnimation(this, R.anim.pro_animation);
        txt_map.startAnimation(animation);

    }

    /**
     * The splash moves on only from the interstitial's closed callback, where DRMainActivity is
     * started and this activity is finished.
     */
    private void endSplash() {
        NewAdsManagerUpdated.getInstance().showInterstitialAd(this, new NewAdsManagerUpdated.Listener() {
            @Override
            public void intersitialAdClosedCallback() {
                // load main screen
                Intent intent = new Intent(getApplicationContext(), DRMainActivity.class);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * used to check internet connectivity
     *
     * @return true if device in connected to internet
     */
    public boolean isNetworkAvailable() {
        // Scans every entry from getAllNetworkInfo and stops at the first one in CONNECTED state;
        // a null manager, a null array or an empty array all give false. For example, Wi-Fi
        // DISCONNECTED followed by mobile CONNECTED returns true at the second entry.
        ConnectivityManager conMger = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        boolean result = false;
        if (conMger == null) {
            result = false;
        } else {
            NetworkInfo[] netInfoArray = conMger.getAllNetworkInfo();
            if (netInfoArray != null) {
                for (int i = 0; i < netInfoArray.length; i++) {
                    if (netInfoArray[i].getState() == NetworkInfo.State.CONNECTED) {
                        result = true;
                        break;
                    }
                }
            }
        }
        return result;

    }

    @Override
    public void onBackPressed() {

        // Back ends the whole process with System.exit(0) instead of finishing the activity.
        System.exit(0);
    }

    private void RequestLocationPermission() {
        // Request code 111 must match the case in onRequestPermissionsResult, where the answer
        // arrives asynchronously.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 111);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 111: {
                // Both outcomes attach the button listener; a denial also shows the explanation
                // dialog whichever way shouldShowRequestPermissionRationale answers, so each
                // denial counts as one attempt.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Permission granted, start your app's main functionality

                    btnStart.setOnClickListener(DRSplashActivity.this);
                } else {
                    // Permission denied, show a message and handle as needed
                    btnStart.setOnClickListener(DRSplashActivity.this);

                    try {
                        boolean showRat = ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.ACCESS_FINE_LOCATION);
                        if (showRat) {
                            // User denied but did not check "Don't ask again"
                            showPermissionExplanationDialog();
                        } else {
                            Log.d("TAG", "User Denied Permission");
                            // User denied and checked "Don't ask again"
                            showPermissionExplanationDialog();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            break;
        }
    }
    private void showPermissionExplanationDialog() {
        // Each showing counts toward MAX_PERMISSION_EXPLANATION_ATTEMPTS, whether it comes from
        // the permission result or from onResume.
        permissionExplanationAttempts++;

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Required");
        builder.setMessage("This app requires access to your location for proper functionality. Please grant the location permission in the device settings.");
        builder.setPositiveButton("Go to Settings", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Update the flag to indicate that a permission request is initiated
                isPermissionRequest = true;
                // Open the app settings screen
                openAppSettings();
            }
        });
        // Cancel finishes only this activity, whereas the GPS and internet dialogs end the
        // process.
        builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // User canceled the permission explanation dialog
                finish(); // Exit the app
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void openAppSettings() {
        // Opens this app's details page in system settings; request code 123 has no branch in
        // onActivityResult, so onResume picks up the return through isPermissionRequest.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        Uri uri = Uri.fromParts("package", getPackageName(), null);
        intent.setData(uri);
        startActivityForResult(intent, 123);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Worked case: the first denial shows the dialog (attempts 1), and two ungranted returns
        // from settings show it again (2, then 3); the next return finds 3 >= 3 and shows the exit
        // dialog. The flag stays true on every ungranted return, so each later resume repeats the
        // check.
        if (isPermissionRequest) {
            // Check if the permission has been granted after returning from the app settings screen
            if (hasLocationPermission()) {
                // Permission granted, continue with your app's functionality
                isPermissionRequest = false;
            } else {
                // Permission still denied, handle accordingly
                if (permissionExplanationAttempts >= MAX_PERMISSION_EXPLANATION_ATTEMPTS) {
                    // Max attempts exceeded, show a final message and exit the app
                    showMaxPermissionAttemptsExceededDialog();
                } else {
                    // Show the permission explanation dialog again
                    Log.d(TAG, "User Denied Permission");
                    showPermissionExplanationDialog();
                }
            }
        }
    }

    private void showMaxPermissionAttemptsExceededDialog() {
        // Offers a single Exit App button that finishes this activity, with no route back to the
        // settings screen.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Permission Denied");
        builder.setMessage("You have exceeded the maximum number of permission explanation attempts. The app cannot function without the required permission. Please grant the location permission from the device settings or exit the app.");
        builder.setPositiveButton("Exit App", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Exit the app
                finish();
            }
        });

        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private boolean hasLocationPermission() {
        // Same fine-location test the other methods make with ContextCompat, reduced to a boolean.
        int result = ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION);
        return result == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * used to check availability of GPS provider
     *
     * @param locationManager LocationManager
     * @return true if provide is enable else false if disable
     */
    public boolean checkForGPS(LocationManager locationManager) {

        // Only the GPS provider is consulted, so a device with only network location turned on
        // counts as disabled here.
        return locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    private void buildAlertMessageNoGps() {
        // Non-cancelable: Yes opens the location source settings under request code 1122, whose
        // return onActivityResult handles, and No exits the process.
        final AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Add the buttons
        builder.setMessage(getResources().getString(R.string.txt_gps_disable_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_yes),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                                startActivityForResult(
                                        new Intent(
                                                Settings.ACTION_LOCATION_SOURCE_SETTINGS),
                                        1122);
                            }
                        })
                .setNegativeButton(getResources().getString(R.string.txt_no),
                        new DialogInterface.OnClickListener() {
                            public void onClick(final DialogInterface dialog,
                                                final int id) {
                                dialog.cancel();
                                System.exit(0);
                            }
                        });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not read; the GPS provider state is queried again, and while it is still
        // off the same dialog reappears, so the user loops between dialog and settings until GPS
        // is on or they choose No.
        if (requestCode == 1122) {

            if (checkForGPS(locationManager)) {

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    // When permission is missing, attaching the listener is left to
                    // onRequestPermissionsResult, as in checkGPSLocation.
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // You need to ask the user to enable the permissions
                        RequestLocationPermission();
                    } else {
                        btnStart.setOnClickListener(DRSplashActivity.this);
                        car_img.startAnimation(animation);
                    }
                } else {
                    btnStart.setOnClickListener(DRSplashActivity.this);
                }

            } else {
                buildAlertMessageNoGps();
            }


        }
    }

    @Override
    public void setLocationName(Location location) {
    }

    @Override
    public void onClick(View view) {
        // Only btnStart is handled. Network and permission are checked again on every tap, because
        // onRequestPermissionsResult attaches this listener even after a denial; only with both in
        // place does endSplash show the interstitial.
        if (view.equals(btnStart)) {
            if (isNetworkAvailable()) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                        // You need to ask the user to enable the permissions
                        RequestLocationPermission();
                    } else {
                        endSplash();
                    }
                } else {
                    endSplash();
                }


            } else {
                // Error popup only; the listener stays attached, so the user can tap again once
                // connected.
                SweetAlertDialog alertDialog = new SweetAlertDialog(DRSplashActivity.this, SweetAlertDialog.ERROR_TYPE);
                alertDialog.setTitleText(getResources().getString(R.string.txt_error_msg_title))
                        .setContentText(getResources().getString(R.string.txt_no_internet));
                alertDialog.show();
            }
        }
    }

    private void startLocationUpdatesMine() {

        // Asks the SettingsClient whether the device settings satisfy mLocationSettingsRequest;
        // both listeners are tied to this activity, so the Tasks API removes them when the
        // activity stops. Success shows a toast, and failure casts the exception to ApiException
        // to read its status code.
        mSettingsClient
                .checkLocationSettings(mLocationSettingsRequest)
                .addOnSuccessListener(this, new OnSuccessListener<LocationSettingsResponse>() {
                    @Override
                    public void onSuccess(LocationSettingsResponse locationSettingsResponse) {
                        Toast.makeText(DRSplashActivity.this, "Now pick your location", Toast.LENGTH_SHORT).show();
                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        int statusCode = ((ApiException) e).getStatusCode();
                    }
                });
    }
    @Override
    public void onLocationFetched(boolean isFetched) {
        // codeExecuted belongs to this activity instance, so each new splash reaches showNextButton once.
        if (!codeExecuted && isFetched) {
            Log.d(TAG, "onLocationFetched Called");
            showNextButton();
            codeExecuted = true;
        } else if (isFetched) {
            Log.d(TAG, "onLocationFetched has already been called.");
        } else {
            Log.d(TAG, "onLocationFetched Not Found");
        }
    }

    public void showNextButton() {
        Log.d(TAG, "showNextButton Called");
        // Marks the location as fetched and prepares an endlessly repeating zoom animation, then
        // passes on to initializeMobileAdsSdk, which does the actual work.
        locationHasBeenFetched = true;
        Animation anim_zoom_animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.zoom_animation);
        anim_zoom_animation.setRepeatCount(Animation.INFINITE);
        initializeMobileAdsSdk();
    }

    private void initializeMobileAdsSdk() {
        Log.d(TAG, "InitializeMobileAdsSdk Called");
        // A repeated showNextButton can neither initialize ads again nor start a second timer.
        if (isMobileAdsInitializeCalled.getAndSet(true)) {
            return;
        }
        Log.d(TAG, "InitializeMobileAdsSdk Called One Time");

        // isAdLoaded enables the button at once; isAdError only logs, leaving the timer below as
        // the only route to the button in that case.
        NewAdsManagerUpdated.getInstance().initializeAds(getApplicationContext(), new NewAdsManagerUpdated.InterstitalAdListener() {
            @Override
            public void isAdLoaded() {
                Log.d(TAG, "isAdLoaded Called");
                enableButtons();
            }

            @Override
            public void isAdError() {
                Log.d(TAG, "isAdError Called");
            }
        });

        // Enable the buttons after a timeout even if no ad has loaded
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // The no-argument Handler is bound to the looper of the thread running this
                // method; the timer fires 7000 ms after initialization starts even if isAdLoaded
                // already ran, and the guard in enableButtons turns that second call into a no-op.
                Log.d(TAG, "Timer Completed");
                enableButtons();
            }
        }, 7000);

    }

    private void enableButtons() {

        Log.d(TAG, "enableButtons Called");
        // Whichever of isAdLoaded and the 7 s timer comes first wins, and the other returns here;
        // setting the flag also stops onAnimationEnd from showing the spinner again.
        if (isEnableButtonsCalled.getAndSet(true)) {
            return;
        }
        Log.d(TAG, "enableButtons Called One Time");
        progressBar.setVisibility(View.INVISIBLE);
        btnStart.setVisibility(View.VISIBLE);
        btnStart.setOnClickListener(DRSplashActivity.this);
    }


}
