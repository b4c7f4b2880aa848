/*
 * Runs the app's main screen: a bottom navigation bar swaps one fragment at a time into a single
 * container, and a center icon passes its clicks to whichever fragment is showing. Each tab switch
 * builds a new fragment, stores it in currentFragment and repoints centerIconClickCallBack, plus a
 * permission listener for the home, speedometer and nearby fragments, so later events reach that
 * instance. onRequestPermissionsResult routes each result by its request code to those listeners
 * or to local handling. The weather tab asks for fine location with code 10 and opens only once
 * that is granted and GPS is on; otherwise the bar goes back to the home tab. Back press on any
 * other tab returns home, and on home it shows an exit dialog with rating and feedback options.
 * When the user is not subscribed and the dashboard flag allows it, a native ad is loaded into
 * templateView; otherwise that view is hidden.
 */
package com.almefen.gps.activity;

import static android.Manifest.permission.ACCESS_FINE_LOCATION;
import static android.Manifest.permission.RECORD_AUDIO;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.core.view.WindowInsetsControllerCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.nativead.NativeAd;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationItem;
import com.luseen.luseenbottomnavigation.BottomNavigation.BottomNavigationView;
import com.luseen.luseenbottomnavigation.BottomNavigation.OnBottomNavigationItemClickListener;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;
import com.almefen.gps.DRNavigationApplication;
import com.almefen.gps.Interface.CenterIconClickCallBack;
import com.almefen.gps.Interface.onRequestPermissionListenerHomeFragment;
import com.almefen.gps.Interface.onRequestPermissionListenerNearbyPlaces;
import com.almefen.gps.Interface.onRequestPermissionListenerSpeedometer;
import com.almefen.gps.Interface.onRequestPermissionsResultInterface;
import com.almefen.gps.MyConstants;
import com.almefen.gps.NativeAd.NativeTemplateStyle;
import com.almefen.gps.NativeAd.TemplateView;
import com.almefen.gps.R;
import com.almefen.gps.SearchActivity;
import com.almefen.gps.SmallNativeAdListener;
import com.almefen.gps.comman.UIUtils;
import com.almefen.gps.fragment.DRFavouriteFragment_Main;
import com.almefen.gps.fragment.HomeFragment;
import com.almefen.gps.fragment.DRNearyByFragment_Main;
import com.almefen.gps.fragment.DRSpeedoMeterFragment_Main;
import com.almefen.gps.fragment.DRWeatherFragment_Main;
import com.almefen.gps.fragment.HomeFragment;
import com.almefen.gps.listeners.DialogListener;

public class DRMainActivity extends BaseActivity {

    /**
     * Tab indices follow the addTab order in onCreate: 0 home, 1 speedometer, 2 nearby, 3
     * favourite, 4 weather.
     */
    public BottomNavigationView bottomNavigationView;
    TemplateView templateView;
    /**
     * Replaced with a new HomeFragment each time openHomeFragment runs, so it always points at the
     * latest home instance.
     */
    HomeFragment homeFragment;
    /**
     * Receives center icon clicks. Every fragment switch in this class repoints it at the new
     * fragment, and the click handler skips the call while it is null.
     */
    private CenterIconClickCallBack centerIconClickCallBack;

    /**
     * Set only when a home fragment is opened and never cleared, so it keeps the last home
     * instance even while another tab is showing.
     */
    private onRequestPermissionListenerHomeFragment onRequestPermissionListenerHomeFragment;
    /**
     * Set when the speedometer tab opens and kept afterwards; result code 4 is sent to it.
     */
    private onRequestPermissionListenerSpeedometer onRequestPermissionListenerSpeedometer;
    /**
     * Set when the nearby tab opens and kept afterwards; result code 5 is sent to it.
     */
    private onRequestPermissionListenerNearbyPlaces onRequestPermissionListenerNearbyPlaces;
    HomeFragment mNavigationFragment;

    /**
     * Receives results for codes 2122, 122111, 211222 and 2222; each of those calls is skipped
     * while this is null.
     */
    onRequestPermissionsResultInterface onRequestPermissionsResultInterface;

    private final boolean init = false;

    /**
     * Its background changes with the tab: center_icon1 for most tabs, center_icon_speedom1 or
     * speedom2 for the speedometer.
     */
    private ImageView center_icon_bottom_bar;
    /**
     * Read from shared preferences in onCreate; it is the empty string when nothing was stored
     * under "countryCode".
     */
    private String countryCode;
    /**
     * Passed to UIUtils.isGPSEnabled before the weather fragment opens, both on tab click and in
     * the code-10 permission result.
     */
    private LocationManager locationManager;
    String TAG = "DRMainActivity";
    /**
     * Home and speedometer both set this to 1; nearby sets 2, favourite 3 and weather 4.
     */
    private int selectedBottomFragment = 1;
    /**
     * True while the home tab is showing; onBackPressed uses it to choose between going home and
     * showing the exit dialog.
     */
    private boolean homeScreenFragment = true;
    /**
     * Updated on every fragment switch, in the same step that repoints the callbacks.
     */
    public Fragment currentFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Lets the window draw behind the system bars; the insets listener below pads the root
        // view so content does not sit under them.
        WindowCompat.setDecorFitsSystemWindows(getWindow(),false);
        setContentView(R.layout.dr_activity_main);
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.root), new OnApplyWindowInsetsListener() {
            @NonNull
            @Override
            public WindowInsetsCompat onApplyWindowInsets(@NonNull View v, @NonNull WindowInsetsCompat insets) {
                // Pads each side by that side's system-bar inset, e.g. a 63 px status bar and a
                // 126 px navigation bar give top 63 and bottom 126.
                v.setPadding(
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).left,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).top,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).right,
                        insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
                );
                // Light appearance gives dark bar icons. It is set again on every inset dispatch,
                // so it stays in place after insets change.
                WindowInsetsControllerCompat controller = WindowCompat.getInsetsController(getWindow(), v);
                controller.setAppearanceLightStatusBars(true);
                controller.setAppearanceLightNavigationBars(true);
                // Insets are returned unconsumed, so child views can still read them.
                return insets;
            }
        });

        homeScreenFragment = true;
        // Read before any fragment opens, so it is ready when the first tab is built.
        countryCode = DRNavigationApplication.getInstance().getSharedPreferences().getString("countryCode", "");
        locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);

        center_icon_bottom_bar = findViewById(R.id.center_icon_bottom_bar);
        // Sets the home-tab icon for the first screen; openHomeFragment sets the same drawable.
        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
        bottomNavigationView = findViewById(R.id.bottomNavigation);
        templateView = findViewById(R.id.nativetemplateView);

        // The ad loads only for unsubscribed users with the dashboard flag on. In every other case
        // the template is set to GONE so it takes no space.
        if (!MyConstants.isSubscribed && MyConstants.canShowNativeDashboard) {
            // Both callbacks only log; the ad view's visibility is handled inside
            // loadSmallTemplateNative.
            loadSmallTemplateNative(new SmallNativeAdListener() {
                @Override
                public void isAdLoaded() {
                    Log.d(TAG,"isAdLoaded Native Called");
                }

                @Override
                public void isAdError() {
                    Log.d(TAG,"isAdError Native Called");

                }
            });

        } else {
            templateView.setVisibility(View.GONE);
        }

        // Five icons, one for each added tab. tabColors below has six entries: gray for home and
        // secondColor for all the others.
        int[] tabIcons = {R.drawable.ic_home, R.drawable.b_ic_speedo_meter, R.drawable.icon_nearby, R.drawable.ic_favourite, R.drawable.weather_new_nav};

        int[] tabColors = {
                ContextCompat.getColor(this, R.color.grayColorBottomBar),
                ContextCompat.getColor(this, R.color.secondColor),
                ContextCompat.getColor(this, R.color.secondColor),
                ContextCompat.getColor(this, R.color.secondColor),
                ContextCompat.getColor(this, R.color.secondColor),
                ContextCompat.getColor(this, R.color.secondColor)};

        // Only the styling is guarded; the addTab calls below use the view without a null check.
        if (bottomNavigationView != null) {
            bottomNavigationView.setFont(Typeface.createFromAsset(this.getApplicationContext().getAssets(), "fonts/Noh_normal.ttf"));
            bottomNavigationView.isWithText(true);
            bottomNavigationView.isColoredBackground(false);
            // With colored backgrounds off, the active tab is shown in colorAppBlue instead of its
            // own tab color.
            bottomNavigationView.setItemActiveColorWithoutColoredBackground(ContextCompat.getColor(this, R.color.colorAppBlue));
        }

        BottomNavigationItem bottomNavigationItem = new BottomNavigationItem(getResources().getString(R.string.txt_navigation), tabColors[0], tabIcons[0]);

        BottomNavigationItem bottomNavigationItem1 = new BottomNavigationItem(getResources().getString(R.string.txt_speedtest), tabColors[1], tabIcons[1]);

        BottomNavigationItem bottomNavigationItem2 = new BottomNavigationItem(getResources().getString(R.string.txt_transparent), tabColors[1], R.drawable.transparent_view);

        BottomNavigationItem bottomNavigationItem3 = new BottomNavigationItem(getResources().getString(R.string.txt_nearby), tabColors[2], tabIcons[2]);

        BottomNavigationItem bottomNavigationItem4 = new BottomNavigationItem(getResources().getString(R.string.txt_favourite), tabColors[3], tabIcons[3]);

        BottomNavigationItem bottomNavigationItem5 = new BottomNavigationItem(getResources().getString(R.string.txt_weather_tab), tabColors[4], tabIcons[4]);

        // The order of these calls sets the index passed to the click listener. Nearby is the
        // third tab added, so a nearby click arrives as index 2.
        bottomNavigationView.addTab(bottomNavigationItem);
        bottomNavigationView.addTab(bottomNavigationItem1);
        bottomNavigationView.addTab(bottomNavigationItem3);
        bottomNavigationView.addTab(bottomNavigationItem4);
        bottomNavigationView.addTab(bottomNavigationItem5);

        //set initial fragment
        homeFragment = new HomeFragment();
        // Matches the state openHomeFragment sets, so the first screen behaves like a later tap on
        // the home tab.
        currentFragment = homeFragment;
        centerIconClickCallBack = homeFragment;
        onRequestPermissionListenerHomeFragment = homeFragment;
        // Runs before the click listener is attached, so the first screen does not depend on a tab
        // click.
        openFragment(homeFragment);

        bottomNavigationView.setOnBottomNavigationItemClickListener(new OnBottomNavigationItemClickListener() {
            @Override
            public void onNavigationItemClick(int index) {

                // Index 0 reuses openHomeFragment. Each other case builds a new fragment and sets
                // the shared fields before openFragment, so the callbacks and currentFragment
                // match what is shown.
                switch (index) {
                    case 0:
                        openHomeFragment();
                        break;
                    case 1:
                        //speedometer fragment
                        homeScreenFragment = false;
                        selectedBottomFragment = 1;
                        // The speedometer uses its own center icon; updateCenterIcon later
                        // switches it between speedom1 and speedom2.
                        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon_speedom1);
                        DRSpeedoMeterFragment_Main drSpeedoMeterFragment_main = new DRSpeedoMeterFragment_Main();
                        centerIconClickCallBack = drSpeedoMeterFragment_main;
                        // Registered so the result for request code 4 reaches this instance.
                        onRequestPermissionListenerSpeedometer = drSpeedoMeterFragment_main;
                        currentFragment = drSpeedoMeterFragment_main;
                        openFragment(drSpeedoMeterFragment_main);
                        break;
                    case 2:
                        //nearby fragment
                        homeScreenFragment = false;
                        selectedBottomFragment = 2;
                        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
                        DRNearyByFragment_Main drNearyByFragment_main = new DRNearyByFragment_Main();
                        currentFragment = drNearyByFragment_main;
                        centerIconClickCallBack = drNearyByFragment_main;
                        // Registered so the result for request code 5 reaches this instance.
                        onRequestPermissionListenerNearbyPlaces = drNearyByFragment_main;
                        openFragment(drNearyByFragment_main);
                        break;
                    case 3:
                        //favourite fragment
                        homeScreenFragment = false;
                        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
                        selectedBottomFragment = 3;
                        // Favourite gets no permission listener; only its center-icon callback and
                        // currentFragment are set.
                        DRFavouriteFragment_Main drFavouriteFragment_main = new DRFavouriteFragment_Main();
                        currentFragment = drFavouriteFragment_main;
                        centerIconClickCallBack = drFavouriteFragment_main;
                        openFragment(drFavouriteFragment_main);
                        break;
                    case 4:
                        //weather fragment
                        String[] permArrayLocation = {ACCESS_FINE_LOCATION};
                        // Without fine location, the permission is requested with code 10 and no
                        // fragment is swapped here. The code-10 branch of
                        // onRequestPermissionsResult then repeats the GPS check and the opening
                        // below.
                        if (ContextCompat.checkSelfPermission(DRMainActivity.this, permArrayLocation[0]) != PackageManager.PERMISSION_GRANTED) {
                            // If the permission is not granted, request it.
                            ActivityCompat.requestPermissions(DRMainActivity.this, permArrayLocation, 10);
                        } else {
                            // Permission alone is not enough: with GPS off, the dialog is shown
                            // and the current fragment stays, while the bar may already show
                            // weather as selected.
                            if (UIUtils.isGPSEnabled(locationManager)) {
                                homeScreenFragment = false;
                                center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
                                selectedBottomFragment = 4;
                                DRWeatherFragment_Main drWeatherFragment_main = new DRWeatherFragment_Main();
                                currentFragment = drWeatherFragment_main;
                                centerIconClickCallBack = drWeatherFragment_main;
                                openFragment(drWeatherFragment_main);
                            } else {
                                // That dialog's ok and cancel both move the highlight back to tab
                                // 0.
                                showEnableLocationDialog();
                            }
                        }

                        break;
                }
            }
        });
        LocationManager manager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
        int dCounter = DRNavigationApplication.getInstance().getSharedPreferences().getInt("appOpenedCounter", 0);

        center_icon_bottom_bar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwards the tap to the current fragment's callback; nothing happens while none
                // is set.
                if (centerIconClickCallBack != null) {
                    centerIconClickCallBack.onClick();
                }
            }
        });


    }

    /**
     * Both buttons move the highlight back to tab 0. Only ok also rebuilds and opens a new home
     * fragment; cancel leaves the current fragment in place.
     */
    private void showEnableLocationDialog() {
        UIUtils.showGPSDisabledAlertToUser(this, new DialogListener() {
            @Override
            public void ok() {
                bottomNavigationView.selectTab(0);
                openHomeFragment();
            }

            @Override
            public void cancel() {
                bottomNavigationView.selectTab(0);
            }
        });
    }

    @Override
    public void onBackPressed() {
        // From any other tab, back first returns to home: the flag is set here before the bar is
        // asked to select tab 0. A second back press on home opens the exit dialog.
        if (!homeScreenFragment) {
            homeScreenFragment = true;
            bottomNavigationView.selectTab(0);
        }else {
            showExitDialog();
        }
    }

    // show exit dialog
    private void showExitDialog() {

        // A custom dialog with no title and a transparent window background, so only the layout's
        // own shape is visible.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dr_feedback_dialog_exit);
        RelativeLayout like = dialog.findViewById(R.id.like);
        RelativeLayout dislike = dialog.findViewById(R.id.dislike);
        RelativeLayout exit = dialog.findViewById(R.id.exit);

        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                String url = "market://details?id=" + getPackageName();
                Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                try {
                    startActivity(i);
                } catch (ActivityNotFoundException e) {
                    // No store app on the device to open the listing.
                    Toast.makeText(DRMainActivity.this, "No store app found", Toast.LENGTH_SHORT).show();
                }
            }
        });
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Dismisses first, then opens the comment form in a separate dialog.
                commentsPopUp();
            }
        });
        exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // System.exit ends the whole process, not just this activity.
                System.exit(0);
            }
        });

        dialog.show();
    }


    /**
     * true selects center_icon_speedom2 and false selects speedom1. The null check covers calls
     * made before onCreate has found the view.
     */
    public void updateCenterIcon(boolean isCustomCenterIcon) {
        if (isCustomCenterIcon) {
            if (center_icon_bottom_bar != null) {
                center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon_speedom2);
            }
        } else {
            if (center_icon_bottom_bar != null) {
                center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon_speedom1);
            }
        }
    }

    // Finish Act
    public void finishAct() {
        // Closes only this activity, unlike the exit dialog's process exit.
        finish();
    }

    // Enable gps
    private void buildAlertMessageNoGps() {
        // Not cancelable, so the user must choose a button. Yes opens the system location
        // settings; no just closes the dialog.
        final AlertDialog.Builder builder = new AlertDialog.Builder(DRMainActivity.this);
        builder.setMessage(getResources().getString(R.string.txt_gps_disable_msg))
                .setCancelable(false)
                .setPositiveButton(getResources().getString(R.string.txt_yes), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    }
                })
                .setNegativeButton(getResources().getString(R.string.txt_no), new DialogInterface.OnClickListener() {
                    public void onClick(final DialogInterface dialog, final int id) {
                        dialog.cancel();
                    }
                });
        final AlertDialog alert = builder.create();
        alert.show();
    }

    @Override
    public boolean onPrepareOptionsMenu(final Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onCreateOptionsMenu(final Menu menu) {
        // Inflates menu_main; the super call keeps the base class's own menu handling.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        // The up button pops one back stack entry when any exists and always reports the event as
        // handled.
        if (item.getItemId() == android.R.id.home) {
            if (getFragmentManager().getBackStackEntryCount() > 0) {
                getFragmentManager().popBackStack();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    //open fragment
    private void openFragment(Fragment fragment) {
        // Pops every back stack entry (null name with INCLUSIVE) before the replace, so each tab
        // starts from an empty stack.
        getFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fm.beginTransaction();
        // replace removes the previous fragment. The tag is the class's simple name, e.g.
        // "HomeFragment"; findFragmentById is used to find it again.
        fragmentTransaction.replace(R.id.activity_menubar_containers, fragment, fragment.getClass().getSimpleName());
        // The transaction is not added to the back stack, so back presses go to onBackPressed
        // rather than undoing the switch. commit() throws IllegalStateException if called after
        // the activity's state has been saved.
        fragmentTransaction.commit();
    }


    // open HOME fragment
    public void openHomeFragment() {
        // Resets every shared field the tab switches change, then opens a new HomeFragment instead
        // of reusing the old one.
        homeScreenFragment = true;
        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
        selectedBottomFragment = 1;
        homeFragment = new HomeFragment();
        centerIconClickCallBack = homeFragment;
        currentFragment = homeFragment;
        onRequestPermissionListenerHomeFragment = homeFragment;
        openFragment(homeFragment);

    }

    // open weather fragment
    public void openWeatherFragment() {
        // Selects the weather tab in the bar and opens the fragment without the permission and GPS
        // checks made on tab click. The center icon background is also left unchanged.
        bottomNavigationView.selectTab(4);
        homeScreenFragment = false;
        selectedBottomFragment = 4;
        DRWeatherFragment_Main drWeatherFragment_main = new DRWeatherFragment_Main();
        currentFragment = drWeatherFragment_main;
        centerIconClickCallBack = drWeatherFragment_main;
        openFragment(drWeatherFragment_main);
    }

    // Check Microphone Permission
    private void MicroPhonePermission() {
        // Asks for the microphone with code 111; the result handler then restarts this activity
        // when it is granted.
        if (ContextCompat.checkSelfPermission(getApplicationContext(),
                RECORD_AUDIO)
                != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(DRMainActivity.this,
                    new String[]{RECORD_AUDIO},
                    111);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Speedometer location result. A grant calls its listener. A denial shows a toast when
            // a rationale may be shown; otherwise it opens the settings dialog.
            case 4:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionListenerSpeedometer != null) {
                        onRequestPermissionListenerSpeedometer.onRequestPermissionListenerSpeedometerCallBack();
                    }
                } else {
                    // After a denial, false here means the system will not show the prompt again,
                    // so only the settings screen can grant it.
                    if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                        // If the user denied the permission but didn't check "Don't ask again",
                        // show a message explaining why the permission is needed.
                        Toast.makeText(this, "Location permission is necessary for this feature.", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the user denied the permission and checked "Don't ask again",
                        // show a dialog explaining why the permission is needed and how to enable it in the settings.
                        showPermissionDeniedDialog();
                    }
                }

                // Runs after both grant and denial, and only when the fragment now in the
                // container is a speedometer.
                Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.activity_menubar_containers);
                if (fragment instanceof DRSpeedoMeterFragment_Main) {
                    ((DRSpeedoMeterFragment_Main) fragment).checkLocation();
                }
                break;
            // Nearby-places result; it has the same grant and denial handling as code 4, with no
            // follow-up check afterwards.
            case 5:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionListenerNearbyPlaces != null) {
                        onRequestPermissionListenerNearbyPlaces.onRequestPermissionListenerNearbyPlacesCallBack();
                    }
                } else {
                    if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                        // If the user denied the permission but didn't check "Don't ask again",
                        // show a message explaining why the permission is needed.
                        Toast.makeText(this, "Location permission is necessary for this feature.", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the user denied the permission and checked "Don't ask again",
                        // show a dialog explaining why the permission is needed and how to enable it in the settings.
                        showPermissionDeniedDialog();
                    }
                }
                break;
            // Home fragment result; a grant goes to the stored home listener.
            case 6:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionListenerHomeFragment != null) {
                        onRequestPermissionListenerHomeFragment.onRequestPermissionListenerHomeFragmentCallBack();
                    }
                } else {
                    if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                        // If the user denied the permission but didn't check "Don't ask again",
                        // show a message explaining why the permission is needed.
                        Toast.makeText(this, "Location permission is necessary for this feature.", Toast.LENGTH_SHORT).show();
                    } else {
                        // If the user denied the permission and checked "Don't ask again",
                        // show a dialog explaining why the permission is needed and how to enable it in the settings.
                        showPermissionDeniedDialog();
                    }
                }
                break;
            // Weather result after the tab-4 request. A grant repeats the tab click's GPS check
            // and fragment opening; both denial paths move the bar back to home.
            case 10:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    if (UIUtils.isGPSEnabled(locationManager)) {
                        homeScreenFragment = false;
                        center_icon_bottom_bar.setBackgroundResource(R.drawable.center_icon1);
                        selectedBottomFragment = 4;
                        DRWeatherFragment_Main drWeatherFragment_main = new DRWeatherFragment_Main();
                        currentFragment = drWeatherFragment_main;
                        centerIconClickCallBack = drWeatherFragment_main;
                        openFragment(drWeatherFragment_main);
                    } else {
                        showEnableLocationDialog();
                    }
                } else {
                    if (shouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION)) {
                        // If the user denied the permission but didn't check "Don't ask again",
                        // show a message explaining why the permission is needed.
                        Toast.makeText(this, "Location permission is necessary for this feature.", Toast.LENGTH_SHORT).show();
                        // Both denial paths move the highlight back to home.
                        bottomNavigationView.selectTab(0);
                    } else {
                        // If the user denied the permission and checked "Don't ask again",
                        // show a dialog explaining why the permission is needed and how to enable it in the settings.
                        showPermissionDeniedDialog();
                        bottomNavigationView.selectTab(0);
                    }
                }
                break;

            //Mic permission
            case 111:
                // Microphone granted: the isWellcome preference is saved as true, then this
                // activity is started again in a new task.
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    // Permission Accepted
                    DRNavigationApplication.getInstance().savePreferenceDataBoolean(getString(R.string.isWellcome), true);
                    Intent i = new Intent(getApplicationContext(), DRMainActivity.class);
                    // NEW_TASK together with CLEAR_TASK removes the existing task before the new
                    // instance starts; finish() also closes this one.
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                            | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(i);
                    finish();

                } else {
                    Toast.makeText(getApplicationContext(),
                            getResources().getString(R.string.txt_permission_denied),
                            Toast.LENGTH_LONG)
                            .show();
                }
                break;
            // This code and the next two pass their own request code to the shared interface; a
            // denial only shows a short toast.
            case 2122:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionsResultInterface != null) {
                        onRequestPermissionsResultInterface.onRequestPermissionsResultforMe(2122);
                    }
                } else {
                    Toast.makeText(DRMainActivity.this, getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;

            case 122111:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionsResultInterface != null) {
                        onRequestPermissionsResultInterface.onRequestPermissionsResultforMe(122111);
                    }
                } else {
                    Toast.makeText(DRMainActivity.this, getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;
            case 211222:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionsResultInterface != null) {
                        onRequestPermissionsResultInterface.onRequestPermissionsResultforMe(211222);
                    }

                } else {
                    Toast.makeText(DRMainActivity.this, getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;

            // Unlike the cases above, a grant here forwards 1, not 2222.
            case 2222:
                if (grantResults.length > 0
                        && grantResults[0]
                        == PackageManager.PERMISSION_GRANTED) {
                    if (onRequestPermissionsResultInterface != null) {
                        onRequestPermissionsResultInterface.onRequestPermissionsResultforMe(1);
                    }

                } else {
                    Toast.makeText(DRMainActivity.this, getResources().getString(R.string.txt_permission_denied), Toast.LENGTH_SHORT).show();
                }
                break;

            default:
                break;
        }
    }

    /**
     * Cancel has no listener and only closes the dialog; Settings opens this app's details page,
     * where permissions can be changed.
     */
    private void showPermissionDeniedDialog() {
        new AlertDialog.Builder(this)
                .setTitle("Permission Denied")
                .setMessage("Location permission is necessary for this feature. Please enable it in the app settings.")
                .setPositiveButton("Settings", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Open the app settings screen
                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        // Builds a "package:" URI from this app's package name, which the
                        // app-details settings action needs in order to find the app.
                        Uri uri = Uri.fromParts("package", DRMainActivity.this.getPackageName(), null);
                        intent.setData(uri);
                        DRMainActivity.this.startActivity(intent);
                    }
                })
                .setNegativeButton("Cancel", null)
                .show();
    }

    // open comments pop up
    public void commentsPopUp() {
        // The comment form is shown with the same untitled, transparent dialog setup as the exit
        // dialog.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dr_feedback_comment_dialog);

        EditText nameFB = dialog.findViewById(R.id.nameFB);
        EditText emailFB = dialog.findViewById(R.id.emailFB);
        EditText commentFB = dialog.findViewById(R.id.commentFB);
        ImageView submit = dialog.findViewById(R.id.btn_submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // a comment plus a name or an e-mail is required
                if (!commentFB.getText().toString().isEmpty() && commentFB.getText() != null
                        && (!nameFB.getText().toString().isEmpty() || !emailFB.getText().toString().isEmpty())) {
                    // Passes only when the comment is non-empty and at least one of name or e-mail
                    // is filled. For example, comment "ok" with an empty name and e-mail "a@b"
                    // passes, while an empty comment always fails. On success the dialog is
                    // dismissed.
                    dialog.dismiss();
                } else {
                    // The error alert opens over the form, which stays open with its text kept so
                    // the user can fix it.
                    new SweetAlertDialog(DRMainActivity.this, SweetAlertDialog.ERROR_TYPE)
                            .setTitleText(getResources().getString(R.string.txt_error_msg_title))
                            .setContentText(getResources().getString(R.string.txt_error_msg_desc))
                            .show();
                }
            }
        });
        dialog.show();
    }

    // feedBack popup here
    public void feedBackPopUp() {
        // Works like the exit dialog without the exit button: like opens the store page, dislike
        // opens the comment form and the cross closes it.
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.dr_feedback_dialog);
        ImageView cross = dialog.findViewById(R.id.crossFB);
        RelativeLayout like = dialog.findViewById(R.id.like);
        RelativeLayout dislike = dialog.findViewById(R.id.dislike);
        like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception from opening the store, including no matching app, is only
                // printed, and the dialog is already dismissed by then.
                try {
                    dialog.dismiss();
                    String url = "market://details?id=" + getPackageName();
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
        dislike.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                commentsPopUp();
            }
        });

        cross.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Result code 1001 moves the bar back to the home tab whatever resultCode is; other codes
        // are ignored here.
        switch (requestCode) {
            case 1001:
                bottomNavigationView.selectTab(0);
                break;
        }
    }

    /**
     * Builds an AdLoader with the dashboard native ID from MyConstants and sends one request. On
     * load the ad is shown in templateView and the listener is told; on failure the error is
     * logged and the listener is told. The other callbacks only log.
     */
    private void loadSmallTemplateNative(SmallNativeAdListener smallNativeAdListener) {
        Log.d(TAG, "loadSmallTemplateNative Called");
        Log.d(TAG,"loadSmallTemplateNative Called One Time");
        String admobId = MyConstants.getDashboardAdmobNativeId();
        {
            AdLoader adLoader = new AdLoader.Builder(DRMainActivity.this, admobId)
                    .forNativeAd(new NativeAd.OnNativeAdLoadedListener() {
                        @Override
                        public void onNativeAdLoaded(NativeAd nativeAd) {
                            // Show the ad.
                            NativeTemplateStyle styles = new NativeTemplateStyle.Builder().build();
                            templateView.setStyles(styles);
                            templateView.setNativeAd(nativeAd);

                            // The view becomes visible only here, on a successful load; a failed
                            // load does not change its visibility.
                            templateView.setVisibility(View.VISIBLE);
                            smallNativeAdListener.isAdLoaded();
                        }
                    })
                    .withAdListener(new AdListener() {
                        @Override
                        public void onAdFailedToLoad(LoadAdError loadAdError) {
                            super.onAdFailedToLoad(loadAdError);
                            Log.e(TAG, "Native onAdFailedToLoad: " + loadAdError);
                            smallNativeAdListener.isAdError();
                        }

                        @Override
                        public void onAdClosed() {
                            super.onAdClosed();
                            Log.e(TAG, "Native onAdClosed");
                        }

                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            Log.e(TAG, "Native onAdOpened");
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            Log.e(TAG, "Native onAdLoaded");
                        }

                        @Override
                        public void onAdClicked() {
                            super.onAdClicked();
                            Log.e(TAG, "Native onAdClicked");
                        }

                        @Override
                        public void onAdImpression() {
                            super.onAdImpression();
                            Log.e(TAG, "Native onAdImpression");
                        }
                    })
                    .build();
            // Sends one plain request; the callbacks above run when it loads or fails.
            adLoader.loadAd(new AdRequest.Builder().build());

        }
    }

    public void admobBanner(){

    }

    /**
     * Starts SearchActivity as a separate activity; the fragment container and shared fields are
     * not changed.
     */
    public void openSearchFragment() {
        Log.d(TAG,"openSearchFragment Called");
        Intent intent = new Intent(getApplicationContext(), SearchActivity.class);
        startActivity(intent);
    }
}
