/*
 * Robolectric tests of the launch sequence. TutorialSplashActivity routes on the "isIntro"
 * preference, OnBoardingActivity pages through five pages to the paywall, and NewSplashActivity
 * shows its policy and then goes on to SubscriptionActivity or DRMainActivity. Subscriptions come
 * from a static list on the BillingClient class, reached by reflection, which one test fills with
 * a Purchase. Started activities are read from the application's queue, and each read removes one
 * intent. The static subscription state outlives each test, so it is reset after every test.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.activity.TutorialSplashActivity;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.List;

/** The launcher, the onboarding tour and the splash, up to the paywall or the main screen. */
@RunWith(RobolectricTestRunner.class)
public class StartFlowTest {
    /**
     * Empties the owned list and resets the MyConstants flags, so no later test sees a
     * subscription.
     */
    @After
    public void unsubscribe() {
        ownedSubscriptions().clear();
        MyConstants.isSubscribed = false;
        MyConstants.previousPurchaseToken = "";
    }

    /** The billing stand-in's account; only this test puts a subscription in it. */
    private static List<Purchase> ownedSubscriptions() {
        // A static list on the class, read by reflection and shared by every test in the JVM.
        return ReflectionHelpers.getStaticField(BillingClient.class, "OWNED_SUBSCRIPTIONS");
    }

    private static Intent nextStarted() {
        // Reads the application-level queue, so starts from any activity appear. It returns null
        // once the queue is empty.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static void laterLaunch() {
        // Storing false marks the tour as seen, so the launcher opens the splash.
        DRNavigationApplication.getInstance().savePreferenceDataBoolean("isIntro", false);
    }

    @Test
    public void firstLaunchOpensTheTourAndLaterLaunchesTheSplash() {
        Robolectric.buildActivity(TutorialSplashActivity.class).setup();
        assertEquals(OnBoardingActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The first launch writes false itself, so the second build goes to the splash.
        assertFalse(DRNavigationApplication.getInstance().getSharedPreferences().getBoolean("isIntro", true));

        Robolectric.buildActivity(TutorialSplashActivity.class).setup();
        assertEquals(NewSplashActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void tourWalksFivePagesThenOpensThePaywall() {
        OnBoardingActivity tour = Robolectric.buildActivity(OnBoardingActivity.class).setup().get();
        ViewPager2 pager = tour.findViewById(R.id.onboardingViewPager);
        assertEquals(5, ((LinearLayout) tour.findViewById(R.id.layoutOnboardingIndicators)).getChildCount());
        assertEquals("Voice GPS & Driving", ((TextView) pager.findViewById(R.id.textViewTitle)).getText().toString());

        View next = tour.findViewById(R.id.btn_next);
        // Two nexts reach page 2, previous returns to 1, and three more reach 4, the last of five
        // zero-based pages.
        next.performClick();
        next.performClick();
        tour.findViewById(R.id.btn_previous).performClick();
        assertEquals(1, pager.getCurrentItem());
        for (int i = 0; i < 3; i++) next.performClick();
        assertEquals(4, pager.getCurrentItem());

        // Next on the last page opens the paywall. idle() runs the start this click posted.
        next.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent paywall = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), paywall.getComponent().getClassName());
        // The "from" extra tells the paywall which screen opened it.
        assertEquals("onBoarding", paywall.getStringExtra("from"));
    }

    @Test
    public void splashShowsTitleAndPolicyThenGoesToThePaywall() {
        laterLaunch();
        NewSplashActivity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        assertEquals("Voice GPS & Driving", ((TextView) splash.findViewById(R.id.textViewVoiceGPS)).getText().toString());
        View policy = splash.findViewById(R.id.policyLayout);
        splash.findViewById(R.id.privacy_policy).performClick();
        assertEquals(View.VISIBLE, policy.getVisibility());
        splash.findViewById(R.id.OkBtn).performClick();
        assertEquals(View.GONE, policy.getVisibility());

        // Two seconds of looper time are enough here for the splash to move on.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Intent paywall = nextStarted();
        assertEquals(SubscriptionActivity.class.getName(), paywall.getComponent().getClassName());
        assertEquals("splash", paywall.getStringExtra("from"));
    }

    @Test
    public void splashTakesASubscriberStraightToTheMainScreen() {
        laterLaunch();
        // Builds a purchased Purchase by reflection from a token and a state, and puts it in the
        // owned list the splash checks.
        ownedSubscriptions().add(ReflectionHelpers.callConstructor(Purchase.class,
                ReflectionHelpers.ClassParameter.from(String.class, "monthly_plan-purchase-token"),
                ReflectionHelpers.ClassParameter.from(int.class, Purchase.PurchaseState.PURCHASED)));
        Activity splash = Robolectric.buildActivity(NewSplashActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertTrue(MyConstants.isSubscribed);
        Intent main = nextStarted();
        assertNotNull(main);
        assertEquals(DRMainActivity.class.getName(), main.getComponent().getClassName());
        // The splash finishes itself after opening the main screen.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void splashLeftBeforeItEndsOpensNothingLater() {
        laterLaunch();
        Robolectric.buildActivity(NewSplashActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // consent is known from now on
        // Removes the first splash's start so the queue is empty for the final check.
        nextStarted();
        // This splash is only created, then left by back and destroyed before its delay ends.
        ActivityController<NewSplashActivity> splash = Robolectric.buildActivity(NewSplashActivity.class).create();
        splash.get().onBackPressed();
        splash.destroy();
        // Eleven seconds of looper time give any delayed start ample time to fire. Nothing may be
        // started.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(11));
        assertNull(nextStarted());
    }
}
