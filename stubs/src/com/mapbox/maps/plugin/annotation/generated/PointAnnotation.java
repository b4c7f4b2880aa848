// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a marker on the map.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;

public class PointAnnotation {
    private final Point point;
    private final Bitmap iconImage;

    PointAnnotation(Point point, Bitmap iconImage) {
        this.point = point;
        this.iconImage = iconImage;
    }

    public Point getPoint() {
        return point;
    }

    public Bitmap getIconImage() {
        return iconImage;
    }
}
