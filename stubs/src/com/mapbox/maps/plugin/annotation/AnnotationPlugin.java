// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the annotation managers of a map view, kept so
// the view draws them and a run can read them.
package com.mapbox.maps.plugin.annotation;

import com.mapbox.maps.MapView;
import com.mapbox.maps.plugin.annotation.generated.PointAnnotationManager;

import java.util.ArrayList;
import java.util.List;

public class AnnotationPlugin {
    private final MapView mapView;
    private final List<PointAnnotationManager> managers = new ArrayList<>();

    public AnnotationPlugin(MapView mapView) {
        this.mapView = mapView;
    }

    public PointAnnotationManager createAnnotationManager() {
        PointAnnotationManager manager = new PointAnnotationManager(mapView);
        managers.add(manager);
        return manager;
    }

    public void removeAnnotationManager(PointAnnotationManager manager) {
        managers.remove(manager);
        mapView.invalidate();
    }

    public List<PointAnnotationManager> getManagers() {
        return managers;
    }
}
