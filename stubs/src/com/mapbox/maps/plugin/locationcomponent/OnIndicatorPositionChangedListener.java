// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: told each new position of the location puck.
package com.mapbox.maps.plugin.locationcomponent;

import com.mapbox.geojson.Point;

public interface OnIndicatorPositionChangedListener {
    void onIndicatorPositionChanged(Point point);
}
