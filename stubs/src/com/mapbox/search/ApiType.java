// Stand-in for the Mapbox Search SDK's ApiType, which cannot be had here.
package com.mapbox.search;

public enum ApiType {
    GEOCODING
}
