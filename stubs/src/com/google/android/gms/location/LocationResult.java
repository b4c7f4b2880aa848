// Stand-in for Google Play services location (com.google.android.gms.location), which cannot be had here.
package com.google.android.gms.location;

import android.location.Location;

import java.util.Collections;
import java.util.List;

public final class LocationResult {
    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    /**
     * Each result here holds one fix, while the library's may batch several.
     */
    static LocationResult of(Location location) {
        return new LocationResult(Collections.singletonList(location));
    }

    public Location getLastLocation() {
        return locations.isEmpty() ? null : locations.get(locations.size() - 1);
    }
}
