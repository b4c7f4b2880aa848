// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a loaded style. Like the real one it acts on
// its map's current style, whose sources and layers are kept (in order) so a run can read and draw them; once a
// later load has replaced it, it is no longer valid and changes made through it are dropped.
package com.mapbox.maps;

import com.mapbox.maps.extension.style.layers.generated.LineLayer;
import com.mapbox.maps.extension.style.sources.generated.GeoJsonSource;

public class Style {
    private final MapboxMap map;
    private final String styleUri;

    Style(MapboxMap map, String styleUri) {
        this.map = map;
        this.styleUri = styleUri;
    }

    public interface OnStyleLoaded {
        void onStyleLoaded(Style style);
    }

    public String getStyleURI() {
        return styleUri;
    }

    public void addStyleSource(GeoJsonSource source) {
        if (map.getStyle() != this) return;
        map.sources.put(source.getSourceId(), source);
        map.changed();
    }

    public void addStyleLayer(LineLayer layer) {
        if (map.getStyle() != this) return;
        map.layers.put(layer.getLayerId(), layer);
        map.changed();
    }

    public void removeStyleLayer(String layerId) {
        if (map.getStyle() != this) return;
        if (map.layers.remove(layerId) != null) map.changed();
    }

    public void removeStyleSource(String sourceId) {
        if (map.getStyle() != this) return;
        if (map.sources.remove(sourceId) != null) map.changed();
    }

    public boolean styleLayerExists(String layerId) {
        return map.layers.containsKey(layerId);
    }

    public boolean styleSourceExists(String sourceId) {
        return map.sources.containsKey(sourceId);
    }

    public LineLayer getStyleLayer(String layerId) {
        return map.layers.get(layerId);
    }

    public GeoJsonSource getStyleSource(String sourceId) {
        return map.sources.get(sourceId);
    }
}
