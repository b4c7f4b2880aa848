// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: how line ends are drawn.
package com.mapbox.maps.extension.style.layers.properties.generated;

public enum LineCap {
    ROUND
}
