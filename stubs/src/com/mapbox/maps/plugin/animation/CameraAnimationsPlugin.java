// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: camera moves. The stand-in renderer does not
// animate: an ease ends at once where it would end.
package com.mapbox.maps.plugin.animation;

import com.mapbox.maps.CameraOptions;
import com.mapbox.maps.MapboxMap;

public class CameraAnimationsPlugin {
    private final MapboxMap map;

    public CameraAnimationsPlugin(MapboxMap map) {
        this.map = map;
    }

    public void easeTo(CameraOptions cameraOptions, MapAnimationOptions animationOptions) {
        map.setCamera(cameraOptions);
    }
}
