// Stand-in for the Mapbox Search SDK's SearchResult, which cannot be had here: a chosen place and its point.
package com.mapbox.search.result;

import com.mapbox.geojson.Point;

public final class SearchResult {
    private final String name;
    private final Point coordinate;

    public SearchResult(String name, Point coordinate) {
        this.name = name;
        this.coordinate = coordinate;
    }

    public String getName() {
        return name;
    }

    public Point getCoordinate() {
        return coordinate;
    }
}
