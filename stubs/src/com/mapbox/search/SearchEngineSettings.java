// Stand-in for the Mapbox Search SDK's SearchEngineSettings, which cannot be had here.
package com.mapbox.search;

public final class SearchEngineSettings {
    private final String accessToken;

    public SearchEngineSettings(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
