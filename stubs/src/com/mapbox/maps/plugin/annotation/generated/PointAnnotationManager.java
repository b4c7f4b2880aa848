// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the markers made through one manager.
package com.mapbox.maps.plugin.annotation.generated;

import com.mapbox.maps.MapView;

import java.util.ArrayList;
import java.util.List;

public class PointAnnotationManager {
    private final MapView mapView;
    private final List<PointAnnotation> annotations = new ArrayList<>();

    public PointAnnotationManager(MapView mapView) {
        this.mapView = mapView;
    }

    public PointAnnotation create(PointAnnotationOptions options) {
        PointAnnotation annotation = new PointAnnotation(options.getPoint(), options.getIconImage());
        annotations.add(annotation);
        mapView.invalidate();
        return annotation;
    }

    public List<PointAnnotation> getAnnotations() {
        return annotations;
    }
}
