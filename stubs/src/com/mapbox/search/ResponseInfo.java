// Stand-in for the Mapbox Search SDK's ResponseInfo, which cannot be had here: nothing in the app reads it.
package com.mapbox.search;

public final class ResponseInfo {
}
