// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a GeoJSON source holding a feature collection.
package com.mapbox.maps.extension.style.sources.generated;

import com.mapbox.geojson.FeatureCollection;

public class GeoJsonSource {
    private final String sourceId;
    private final FeatureCollection featureCollection;

    private GeoJsonSource(String sourceId, FeatureCollection featureCollection) {
        this.sourceId = sourceId;
        this.featureCollection = featureCollection;
    }

    public String getSourceId() {
        return sourceId;
    }

    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }

    public static class Builder {
        private final String sourceId;
        private FeatureCollection featureCollection;

        public Builder(String sourceId) {
            this.sourceId = sourceId;
        }

        public Builder featureCollection(FeatureCollection featureCollection) {
            this.featureCollection = featureCollection;
            return this;
        }

        public GeoJsonSource build() {
            return new GeoJsonSource(sourceId, featureCollection);
        }
    }
}
