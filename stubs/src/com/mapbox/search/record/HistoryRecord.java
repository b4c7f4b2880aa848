// Stand-in for the Mapbox Search SDK's HistoryRecord, which cannot be had here.
package com.mapbox.search.record;

import com.mapbox.geojson.Point;

public final class HistoryRecord {
    private final String name;
    private final Point coordinate;

    public HistoryRecord(String name, Point coordinate) {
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
