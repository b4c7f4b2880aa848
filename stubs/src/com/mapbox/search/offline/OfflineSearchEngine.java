// Stand-in for the Mapbox Search SDK's OfflineSearchEngine, which cannot be had here: no offline data is loaded on this host, so it never finds anything.
package com.mapbox.search.offline;

public final class OfflineSearchEngine {

    private OfflineSearchEngine() {
    }

    public static OfflineSearchEngine create(OfflineSearchEngineSettings settings) {
        return new OfflineSearchEngine();
    }
}
