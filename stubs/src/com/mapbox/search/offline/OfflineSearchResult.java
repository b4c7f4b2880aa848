// Stand-in for the Mapbox Search SDK's OfflineSearchResult, which cannot be had here.
package com.mapbox.search.offline;

public final class OfflineSearchResult {
}
