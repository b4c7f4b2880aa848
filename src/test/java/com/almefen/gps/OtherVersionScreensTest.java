/*
 * Checks two screens that the app starts. DRSplashActivity shows its Start button once a GPS fix
 * arrives, and Start opens DRMainActivity. TutorialActivity steps through three onboarding pages
 * and then opens DRMainActivity. The splash test is run twice in one process, so state left by the
 * first run must not keep Start from appearing.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.LinearLayout;

import androidx.viewpager2.widget.ViewPager2;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.activity.DRSplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** Screens from other versions that the host starts: DRSplashActivity and TutorialActivity. */
@RunWith(RobolectricTestRunner.class)
public class OtherVersionScreensTest {
    /**
     * Pops the next intent started through the application and returns its component class name.
     * If nothing was started, the intent is null and the getComponent call throws.
     */
    private static String nextStartedClass() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void drSplashShowsStartAfterALocationFixAndStartOpensTheMainScreen() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        DRSplashActivity splash = Robolectric.buildActivity(DRSplashActivity.class).setup().get();
        // Looper time is advanced before and after the fix rather than only idled, so delayed
        // posts on the splash get to run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(51.5072);
        fix.setLongitude(-0.1276);
        // The fix carries an accuracy of 5 and both clock stamps set to now.
        fix.setAccuracy(5);
        fix.setTime(System.currentTimeMillis());
        fix.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        shadowOf(manager).simulateLocation(fix);
        // Eight more seconds of looper time let the splash react to the fix before Start is
        // checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(8));

        View start = splash.findViewById(R.id.btnStart);
        assertEquals(View.VISIBLE, start.getVisibility());
        start.performClick();
        assertEquals(DRMainActivity.class.getName(), nextStartedClass());
    }

    @Test
    public void drSplashCreatedAgainInTheSameProcessStillShowsStart() {
        // Runs the whole flow twice in one test, so static state from the first splash is present
        // when the second one is created.
        drSplashShowsStartAfterALocationFixAndStartOpensTheMainScreen();
        drSplashShowsStartAfterALocationFixAndStartOpensTheMainScreen();
    }

    @Test
    public void tutorialMovesThroughThreePagesThenOpensTheMainScreen() {
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class).setup().get();
        assertEquals(3, ((LinearLayout) tutorial.findViewById(R.id.layoutOnboardingIndicators)).getChildCount());
        View action = tutorial.findViewById(R.id.buttonOnBoardingAction);
        action.performClick();
        // Two clicks move from page 0 to page 2, and the third click, on the last page, opens the
        // main screen.
        action.performClick();
        assertEquals(2, ((ViewPager2) tutorial.findViewById(R.id.onboardingViewPager)).getCurrentItem());
        action.performClick();
        assertEquals(DRMainActivity.class.getName(), nextStartedClass());
    }
}
