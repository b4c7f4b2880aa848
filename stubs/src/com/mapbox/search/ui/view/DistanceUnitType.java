// Stand-in for the Mapbox Search SDK's DistanceUnitType, which cannot be had here.
package com.mapbox.search.ui.view;

public enum DistanceUnitType {
    IMPERIAL
}
