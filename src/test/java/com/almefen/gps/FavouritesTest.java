/*
 * Exercises the favourites tab of DRMainActivity against rows written directly with
 * MySQLiteHelper. A saved place appears with its name and date text and opens RouteDrawActivity,
 * and an empty table shows the not-found text instead of the list. Deleting asks for confirmation
 * before removing the row, and the list queries must leave no cursor open. Each test saves its
 * rows first and only then builds the activity, so the tab reads them on its first load.
 */
package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.almefen.gps.activity.DRMainActivity;
import com.almefen.gps.comman.DRConstans;
import com.almefen.gps.database.LocationHistoryModel;
import com.almefen.gps.database.MySQLiteHelper;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCloseGuard;
import org.robolectric.shadows.ShadowDialog;

/** The favourites tab. */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {
    /**
     * Application of the current test, set afresh in setUp.
     */
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5072);
        here.setLongitude(-0.1276);
        // A current location is put in the shared static before any screen is built, so no screen
        // in these tests starts without one.
        DRConstans.Mcurrentlocation = here;
    }

    /**
     * Writes one row with fixed date text and coordinates. Only the name varies, and the
     * assertions look for that name.
     */
    private void save(String name) {
        new MySQLiteHelper(app).addLocationName(new LocationHistoryModel(0, name, "17/12/2026 10:30", 1, 0, 0,
                "2026-12-17", "10:30", 51.5101, -0.1200));
    }

    private DRMainActivity openFavourites() {
        // Clicks child 3 of the bottom navigation, then idles so the fragment transaction
        // completes before the caller looks for the list.
        DRMainActivity activity = Robolectric.buildActivity(DRMainActivity.class).setup().get();
        ((ViewGroup) activity.bottomNavigationView).getChildAt(3).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    @Test
    public void savedPlaceIsListedAndOpensItsRoute() {
        save("The Savoy");
        DRMainActivity activity = openFavourites();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        // Only one row was saved, so child 0 is that row.
        View row = list.getChildAt(0);
        assertEquals("The Savoy", ((TextView) row.findViewById(R.id.locationNameTv)).getText().toString());
        assertEquals("17/12/2026 10:30", ((TextView) row.findViewById(R.id.dateTimeTv)).getText().toString());

        row.performClick();
        // The next started intent is read from the application shadow, and the static destination
        // address must then hold the saved name.
        assertEquals(RouteDrawActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        assertEquals("The Savoy", DRConstans.destinationAddress);
    }

    @Test
    public void noSavedPlaceShowsTheEmptyText() {
        // No row is saved here, and Robolectric gives each test fresh application storage, so the
        // table starts empty.
        DRMainActivity activity = openFavourites();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notItemFoundTV).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.recycler_view).getVisibility());
    }

    @Test
    public void deleteAsksThenRemovesThePlace() {
        save("Bar Italia");
        DRMainActivity activity = openFavourites();
        RecyclerView list = activity.findViewById(R.id.recycler_view);
        list.getChildAt(0).findViewById(R.id.btnDeleteBookMarkedItem).performClick();
        // The delete button opens a confirmation dialog, and the row stays until Yes is clicked.
        Dialog ask = ShadowDialog.getLatestDialog();
        ask.findViewById(R.id.BtnYes).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // A fresh helper reads the table, so this check does not depend on the adapter's copy of
        // the rows.
        assertEquals(0, new MySQLiteHelper(app).getHistory().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.notItemFoundTV).getVisibility());
    }

    @Test
    public void placeListsCloseTheirCursors() {
        save("The Savoy");
        MySQLiteHelper db = new MySQLiteHelper(app);
        db.getHistory();
        db.getBookedMarkedList();
        db.getHomeList();
        db.getWorkList();
        // ShadowCloseGuard collects an error for each resource dropped without close. Any error
        // whose message names Cursor fails the test and reports that message.
        for (Throwable open : ShadowCloseGuard.getErrors()) {
            String leak = String.valueOf(open.getMessage());
            assertFalse(leak, leak.contains("Cursor"));
        }
    }
}
