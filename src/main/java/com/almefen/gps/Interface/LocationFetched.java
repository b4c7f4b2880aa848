package com.almefen.gps.Interface;

import android.location.Location;

/**
 * Told by BaseActivity.startInterface about each device location it gets.
 */
public interface LocationFetched {
    void setLocationName(Location location);

    void onLocationFetched(boolean isFetched);
}
