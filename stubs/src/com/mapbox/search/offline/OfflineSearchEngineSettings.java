// Stand-in for the Mapbox Search SDK's OfflineSearchEngineSettings, which cannot be had here.
package com.mapbox.search.offline;

public final class OfflineSearchEngineSettings {
    public OfflineSearchEngineSettings(String accessToken) {
    }
}
