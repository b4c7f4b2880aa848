/*
 * Drives DRMainActivity through its bottom tabs, Back handling, the home tab's permission request
 * and search entry points, the feedback dialog's validation, the weather tab's GPS check and the
 * exit dialog's like button. The helpers build the activity, click a tab by child index and read
 * the fragment in the menubar container. Each helper idles the main looper, so fragment
 * transactions and posted work have run before assertions. Every test starts with the GPS provider
 * enabled and no static current location, and permission is granted only where a test needs it.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.fragment.app.Fragment;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.fragment.DRSpeedoMeterFragment_Main;
import com.almefen.gps.fragment.HomeFragment;
import com.ontbee.legacyforks.cn.pedant.SweetAlert.SweetAlertDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The main screen's tabs and Back, the home tab, the feedback dialogs. */
@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    private Application app;
    /**
     * Shadowed system LocationManager; tests switch its GPS provider and push fixes through it.
     */
    private LocationManager locationManager;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // The static location is cleared because statics can carry over between tests run in the
        // same process.
        DRConstans.Mcurrentlocation = null;
    }

    private DRMainActivity start() {
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /**
     * The index counts the bottom bar's child views; these tests use 1 for the speedometer and 4
     * for the weather tab.
     */
    private void tapTab(DRMainActivity activity, int index) {
        ((ViewGroup) activity.bottomNavigationView).getChildAt(index).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Fragment shown(DRMainActivity activity) {
        // Returns whichever fragment currently occupies the container, or null if there is none.
        return activity.getSupportFragmentManager().findFragmentById(R.id.activity_menubar_containers);
    }

    @Test
    public void tabsSwitchAndBackReturnsHomeThenAsksToExit() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DRMainActivity activity = start();
        assertTrue(shown(activity) instanceof HomeFragment);
        assertEquals(View.GONE, activity.findViewById(R.id.nativetemplateView).getVisibility());

        tapTab(activity, 1);
        assertTrue(shown(activity) instanceof DRSpeedoMeterFragment_Main);

        // The first Back from a non-home tab returns to HomeFragment. The second Back, from home,
        // opens the exit dialog instead of closing the screen.
        activity.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(activity) instanceof HomeFragment);

        activity.onBackPressed();
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit.isShowing());
        assertNotNull(exit.findViewById(R.id.exit));
    }

    @Test
    public void homeTabOpensSearchAndGetsTheLocationOnGrant() {
        DRMainActivity activity = start();
        // No permission was granted before start, so the activity is expected to request it with
        // request code 6.
        assertEquals(6, shadowOf(activity).getLastRequestedPermission().requestCode);

        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // Robolectric does not answer permission requests, so the test grants the permission and
        // then delivers the result itself with the same code.
        activity.onRequestPermissionsResult(6, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5072);
        fix.setLongitude(-0.1276);
        shadowOf(locationManager).simulateLocation(fix);
        // Idling delivers the simulated fix, after which the static current location must hold its
        // latitude.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(51.5072, DRConstans.Mcurrentlocation.getLatitude(), 1e-6);

        activity.findViewById(R.id.searchDestinationLayout).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // getNextStartedActivity removes the intent it returns, so this second check sees only the
        // intent from this click.
        activity.findViewById(R.id.center_icon_bottom_bar).performClick();
        assertEquals(SearchActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void commentNeedsACommentAndANameOrEmail() {
        DRMainActivity activity = start();
        activity.commentsPopUp();
        Dialog comment = ShadowDialog.getLatestDialog();
        ((EditText) comment.findViewById(R.id.commentFB)).setText("Needs a dark map");
        // With a comment but no name or email, submit shows a SweetAlertDialog and the form stays
        // open.
        comment.findViewById(R.id.btn_submit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof SweetAlertDialog);
        assertTrue(comment.isShowing());

        ((EditText) comment.findViewById(R.id.emailFB)).setText("a@b.example");
        // Once an email is filled in, submit closes the form.
        comment.findViewById(R.id.btn_submit).performClick();
        assertFalse(comment.isShowing());
    }

    @Test
    public void weatherTabWithGpsOffAsksToEnableLocation() {
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        DRMainActivity activity = start();
        // GPS is turned off only after start, so startup sees it enabled and only the tab switch
        // meets the disabled provider.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        tapTab(activity, 4);
        AlertDialog alert = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(alert.isShowing());
        // The alert stops the switch, so the container still holds HomeFragment.
        assertTrue(shown(activity) instanceof HomeFragment);
    }

    @Test
    public void likeWithNoStoreAppDoesNotCrash() {
        DRMainActivity activity = start();
        // checkActivities(true) makes startActivity throw when no activity resolves the intent,
        // which produces the no-store case under test.
        shadowOf(app).checkActivities(true);
        // Back on the home tab opens the exit dialog that holds the like button.
        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.like).performClick();
        assertEquals("No store app found", ShadowToast.getTextOfLatestToast());
    }
}
