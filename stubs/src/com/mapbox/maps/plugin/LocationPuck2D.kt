// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: the images of the 2D location puck.
package com.mapbox.maps.plugin

import android.graphics.drawable.Drawable

class LocationPuck2D(
    var topImage: Drawable? = null,
    var bearingImage: Drawable? = null,
    var shadowImage: Drawable? = null,
    var scaleExpression: String? = null
)
