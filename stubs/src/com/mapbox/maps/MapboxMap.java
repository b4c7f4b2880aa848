// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the map of a MapView. A style load calls back
// on the main thread with a fresh style (dropping the previous style's sources and layers); the camera is kept.
// Positions map to the view by the Web Mercator projection with 512-pixel tiles.
package com.mapbox.maps;

import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Point;
import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

import java.util.LinkedHashMap;

public class MapboxMap {
    private static final double MAX_ZOOM = 22;
    private final MapView view;
    final LinkedHashMap<String, GeoJsonSource> sources = new LinkedHashMap<>();
    final LinkedHashMap<String, LineLayer> layers = new LinkedHashMap<>();
    private Style style;
    private Point center = Point.fromLngLat(0, 0);
    private double zoom = 0;
    private EdgeInsets padding = new EdgeInsets(0.0, 0.0, 0.0, 0.0);

    MapboxMap(MapView view) {
        this.view = view;
    }

    public void loadStyleUri(String styleUri, Style.OnStyleLoaded onStyleLoaded) {
        new Handler(Looper.getMainLooper()).post(() -> {
            sources.clear();
            layers.clear();
            style = new Style(this, styleUri);
            changed();
            if (onStyleLoaded != null) onStyleLoaded.onStyleLoaded(style);
        });
    }

    /** The last loaded style, or null before the first load has finished. */
    public Style getStyle() {
        return style;
    }

    public void setCamera(CameraOptions options) {
        if (options.getCenter() != null) center = options.getCenter();
        if (options.getZoom() != null) zoom = Math.max(0, Math.min(MAX_ZOOM, options.getZoom()));
        if (options.getPadding() != null) padding = options.getPadding();
        changed();
    }

    public CameraState getCameraState() {
        return new CameraState(center, zoom, padding);
    }

    /** The centre and the largest zoom at which the box fits the view inside the padding. */
    public CameraOptions cameraForCoordinateBounds(CoordinateBounds bounds, EdgeInsets padding, Double bearing, Double pitch) {
        Point a = bounds.getSouthwest(), b = bounds.getNortheast();
        double[] pa = world(a), pb = world(b);
        double[] inset = inset(padding);
        double width = viewWidth() - inset[0] - inset[2], height = viewHeight() - inset[1] - inset[3];
        double dx = Math.abs(pa[0] - pb[0]) * tileSize(), dy = Math.abs(pa[1] - pb[1]) * tileSize();
        double fit = Math.min(dx > 0 ? width / dx : Double.MAX_VALUE, dy > 0 ? height / dy : Double.MAX_VALUE);
        double z = fit == Double.MAX_VALUE ? MAX_ZOOM : Math.log(fit) / Math.log(2);
        Point middle = unworld((pa[0] + pb[0]) / 2, (pa[1] + pb[1]) / 2);
        return new CameraOptions.Builder().center(middle).zoom(Math.max(0, Math.min(MAX_ZOOM, z))).build();
    }

    /** View pixel (x, y) of a position under the current camera. */
    float[] toScreen(Point point) {
        double scale = tileSize() * Math.pow(2, zoom);
        double[] p = world(point), c = world(center);
        double[] inset = inset(padding);
        double cx = (inset[0] + viewWidth() - inset[2]) / 2, cy = (inset[1] + viewHeight() - inset[3]) / 2;
        return new float[] {(float) (cx + (p[0] - c[0]) * scale), (float) (cy + (p[1] - c[1]) * scale)};
    }

    /**
     * Left, top, right, bottom of a padding, scaled down where it would leave less than half of the view (the
     * paddings the app gives are meant for a phone-sized map).
     */
    private double[] inset(EdgeInsets p) {
        double w = viewWidth(), h = viewHeight();
        double sx = Math.min(1, w / 2 / Math.max(1e-9, p.getLeft() + p.getRight()));
        double sy = Math.min(1, h / 2 / Math.max(1e-9, p.getTop() + p.getBottom()));
        return new double[] {p.getLeft() * sx, p.getTop() * sy, p.getRight() * sx, p.getBottom() * sy};
    }

    void changed() {
        view.invalidate();
    }

    private double tileSize() {
        return 512 * view.getResources().getDisplayMetrics().density;
    }

    private double viewWidth() {
        return view.getWidth() > 0 ? view.getWidth() : 512;
    }

    private double viewHeight() {
        return view.getHeight() > 0 ? view.getHeight() : 512;
    }

    /** Web Mercator position in [0, 1] x [0, 1]. */
    private static double[] world(Point p) {
        double lat = Math.max(-85.0511, Math.min(85.0511, p.latitude()));
        double sin = Math.sin(Math.toRadians(lat));
        return new double[] {(p.longitude() + 180) / 360, 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)};
    }

    private static Point unworld(double x, double y) {
        double lat = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
        return Point.fromLngLat(x * 360 - 180, lat);
    }
}
