// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a camera change; unset parts stay as they are.
package com.mapbox.maps;

import com.mapbox.geojson.Point;

/**
 * Holds only centre, zoom and padding; the Mapbox class also carries anchor, bearing and pitch,
 * which this stub cannot set.
 */
public class CameraOptions {
    private final Point center;
    private final Double zoom;
    private final EdgeInsets padding;

    private CameraOptions(Point center, Double zoom, EdgeInsets padding) {
        this.center = center;
        this.zoom = zoom;
        this.padding = padding;
    }

    public Point getCenter() { return center; }

    public Double getZoom() { return zoom; }

    public EdgeInsets getPadding() { return padding; }

    public static class Builder {
        private Point center;
        private Double zoom;
        private EdgeInsets padding;

        public Builder center(Point center) {
            this.center = center;
            return this;
        }

        public Builder zoom(Double zoom) {
            this.zoom = zoom;
            return this;
        }

        public Builder padding(EdgeInsets padding) {
            this.padding = padding;
            return this;
        }

        public CameraOptions build() {
            return new CameraOptions(center, zoom, padding);
        }
    }
}
