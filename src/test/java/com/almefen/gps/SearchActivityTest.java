/*
 * A Robolectric test of SearchActivity against the stub servers. It sets the current location
 * statically, types a query, and polls the results list until a row with the expected name
 * appears. It then clicks that row's parent view and checks the started intent and the static
 * destination and origin fields. A depth-first text search finds the row without depending on the
 * adapter's layout.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.almefen.gps.comman.DRConstans;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Typing part of a name lists the stub server's matches; a pick sets DRConstans and opens LocationActivity. */
@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    @Test
    public void typingListsMatchesAndPickOpensLocationPoint() throws Exception {
        // Starts the stub servers if an earlier test has not already done so.
        TestServers.ensureStarted();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5072);
        here.setLongitude(-0.1276);
        // The current location becomes the origin, which is why the last assertion expects its
        // longitude.
        DRConstans.Mcurrentlocation = here;
        SearchActivity activity = Robolectric.buildActivity(SearchActivity.class).setup().get();

        ((EditText) activity.findViewById(R.id.query_edit_text)).setText("strand");
        View savoy = null;
        // Up to 100 rounds of 50 ms, about 5 seconds. Each round idles the main looper so results
        // posted from a background thread reach the list.
        for (int i = 0; i < 100 && savoy == null; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            savoy = findText(activity.findViewById(R.id.search_results), "The Savoy");
            if (savoy == null) Thread.sleep(50);
        }
        assertNotNull("The Savoy listed", savoy);
        ((View) savoy.getParent()).performClick();

        // The click is expected to start LocationActivity at once, without further idling.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LocationActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("The Savoy", DRConstans.destinationAddress);
        assertEquals(-0.1204, DRConstans.destinationPosition.longitude(), 1e-6);
        assertEquals(51.5104, DRConstans.destinationPosition.latitude(), 1e-6);
        assertEquals(-0.1276, DRConstans.origonPosition.longitude(), 1e-6);
    }

    /**
     * Searches depth-first, children in index order, and returns the first TextView whose
     * characters equal the text exactly. It returns null when none match or when the view is
     * neither a TextView nor a ViewGroup.
     */
    private static View findText(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) return view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
