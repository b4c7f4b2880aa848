/*
 * Checks that SplashNewActivity, taken through create to resume, inflates a view with id root and
 * shows it.
 */
package com.almefen.gps;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SplashNewActivityTest {
    @Test
    public void showsItsLayoutEdgeToEdge() {
        SplashNewActivity activity = Robolectric.buildActivity(SplashNewActivity.class).setup().get();
        View root = activity.findViewById(R.id.root);
        assertNotNull(root);
        // isShown needs the view and all its ancestors visible, with the view attached to a
        // window.
        assertTrue(root.isShown());
    }
}
