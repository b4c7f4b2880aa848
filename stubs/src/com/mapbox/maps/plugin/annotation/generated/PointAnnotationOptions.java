// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: what a point annotation is made of.
package com.mapbox.maps.plugin.annotation.generated;

import android.graphics.Bitmap;

import com.mapbox.geojson.Point;

public class PointAnnotationOptions {
    private Point point;
    private Bitmap iconImage;

    public PointAnnotationOptions withPoint(Point point) {
        this.point = point;
        return this;
    }

    public PointAnnotationOptions withIconImage(Bitmap iconImage) {
        this.iconImage = iconImage;
        return this;
    }

    Point getPoint() {
        return point;
    }

    Bitmap getIconImage() {
        return iconImage;
    }
}
