// Stand-in for the Mapbox Search SDK's CommonSearchViewConfiguration, which cannot be had here.
package com.mapbox.search.ui.view;

public final class CommonSearchViewConfiguration {
    private final DistanceUnitType distanceUnitType;

    public CommonSearchViewConfiguration(DistanceUnitType distanceUnitType) {
        this.distanceUnitType = distanceUnitType;
    }
}
