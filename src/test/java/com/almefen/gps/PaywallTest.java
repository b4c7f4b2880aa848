/*
 * Checks SubscriptionActivity opened with from set to onBoarding: its three plan prices, a close
 * cross that appears only after time passes, and plan selection changing the continue label. It
 * also covers Continue with no plan selected and a purchase flow that ends with no subscription.
 * Each test builds a fresh paywall through open, and looper time is advanced where the screen's
 * behaviour depends on delays.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.almefen.gps.activity.DRMainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** The paywall's plans, its no-plan and unpaid purchase branches, and its way out. */
@RunWith(RobolectricTestRunner.class)
public class PaywallTest {
    private static SubscriptionActivity open() {
        // Every paywall these tests open carries the from extra set to onBoarding.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), SubscriptionActivity.class).putExtra("from", "onBoarding");
        return Robolectric.buildActivity(SubscriptionActivity.class, intent).setup().get();
    }

    private static String text(SubscriptionActivity paywall, int id) {
        // Reads a TextView's current text as a plain string.
        return ((TextView) paywall.findViewById(id)).getText().toString();
    }

    @Test
    public void showsPricesSelectsAPlanAndTheXOpensTheMainScreen() {
        SubscriptionActivity paywall = open();
        assertEquals("$1.99", text(paywall, R.id.textViewWeeklyPlanPrice));
        assertEquals("$4.99", text(paywall, R.id.textViewMonthlyPlanPrice));
        assertEquals("$29.99", text(paywall, R.id.textViewYearlyPlanPrice));
        // The cross starts invisible and must be visible after five seconds of looper time.
        assertEquals(View.INVISIBLE, paywall.findViewById(R.id.imageViewCross).getVisibility());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        paywall.findViewById(R.id.relativeLayoutWeeklyPlan).performClick();
        // Clicking the weekly plan rewrites the continue label to name that plan.
        assertEquals("Continue With Weekly", text(paywall, R.id.textViewContinue));
        View cross = paywall.findViewById(R.id.imageViewCross);
        assertEquals(View.VISIBLE, cross.getVisibility());
        cross.performClick();
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(DRMainActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void continueWithNoPlanAsksForOne() {
        SubscriptionActivity paywall = open();
        // Clicked right after creation, before any looper time passes, so no plan is selected yet.
        paywall.findViewById(R.id.relativeLayoutContinue).performClick();
        assertEquals("Please Select Plan", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void purchaseFlowEndsUnpaidAndTheScreenStays() {
        SubscriptionActivity paywall = open();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // After two seconds of looper time the monthly plan is already selected without any click.
        assertEquals("Continue With Monthly", text(paywall, R.id.textViewContinue));
        paywall.findViewById(R.id.relativeLayoutContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The purchase ends without payment: the static flag stays false, the paywall is not
        // finishing and no next activity was started.
        assertFalse(MyConstants.isSubscribed);
        assertFalse(paywall.isFinishing());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}
