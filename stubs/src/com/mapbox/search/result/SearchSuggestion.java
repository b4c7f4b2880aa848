// Stand-in for the Mapbox Search SDK's SearchSuggestion, which cannot be had here: one place of a forward-geocoding answer, as the results view lists it.
package com.mapbox.search.result;

import com.mapbox.geojson.Point;

public final class SearchSuggestion {
    private final String name;
    private final String address;
    private final Double distanceMeters;
    private final Point coordinate;

    public SearchSuggestion(String name, String address, Double distanceMeters, Point coordinate) {
        this.name = name;
        this.address = address;
        this.distanceMeters = distanceMeters;
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public String getAddress() {
        return address;
    }

    /** Metres from the point the search was near, or null when it was near none. */
    public Double getDistanceMeters() {
        return distanceMeters;
    }

    public Point getCoordinate() {
        return coordinate;
    }
}
