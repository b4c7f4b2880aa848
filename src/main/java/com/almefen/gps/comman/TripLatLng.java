package com.almefen.gps.comman;

import com.google.android.gms.maps.model.LatLng;

/**
 * One recorded point of a trip: where the fix was and whether its speed was normal, under or over
 * the limits. Stored by Gson as part of TripData.
 */
public class TripLatLng {
    private final LatLng latLng;
    private final SpeedState speedState;

    public TripLatLng(LatLng latLng, SpeedState speedState) {
        this.latLng = latLng;
        this.speedState = speedState;
    }
}
