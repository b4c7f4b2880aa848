package com.almefen.gps;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.almefen.gps.comman.DRConstans;
import com.mapbox.geojson.Point;
import com.mapbox.maps.MapView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The location point shows the chosen place and its marker; Continue opens the route preview. */
@RunWith(RobolectricTestRunner.class)
public class LocationActivityTest {

    @Test
    public void showsPlaceAndContinueOpensRoute() {
        DRConstans.destinationAddress = "The Savoy";
        DRConstans.destinationPosition = Point.fromLngLat(-0.1204, 51.5104);
        LocationActivity activity = Robolectric.buildActivity(LocationActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("The Savoy", ((TextView) activity.findViewById(R.id.destinationName)).getText().toString());
        MapView map = activity.findViewById(R.id.mapView);
        assertEquals(DRConstans.destinationPosition,
                map.getAnnotationPlugin().getManagers().get(0).getAnnotations().get(0).getPoint());

        activity.findViewById(R.id.btnContinue).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(RouteDrawActivity.class.getName(), next.getComponent().getClassName());
    }
}
