// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a box spanned by two points.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

public class CoordinateBounds {
    private final Point southwest, northeast;
    private final boolean infiniteBounds;

    public CoordinateBounds(Point southwest, Point northeast, boolean infiniteBounds) {
        this.southwest = southwest;
        this.northeast = northeast;
        this.infiniteBounds = infiniteBounds;
    }

    public Point getSouthwest() { return southwest; }

    public Point getNortheast() { return northeast; }
}
