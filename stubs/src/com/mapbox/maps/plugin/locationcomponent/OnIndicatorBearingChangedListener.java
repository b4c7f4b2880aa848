// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: told each new bearing of the location puck.
package com.mapbox.maps.plugin.locationcomponent;

public interface OnIndicatorBearingChangedListener {
    void onIndicatorBearingChanged(double bearing);
}
