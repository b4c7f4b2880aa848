// Stand-in for the Mapbox Maps SDK v10, which cannot be had here: a line layer drawing a source's lines.
package com.mapbox.maps.extension.style.layers.generated;

import com.mapbox.maps.extension.style.layers.properties.generated.LineCap;
import com.mapbox.maps.extension.style.layers.properties.generated.LineJoin;

/**
 * Setters here only store the value and ask for no redraw, unlike Mapbox, where setting a property
 * on a layer already added to a style updates the map at once.
 */
public class LineLayer {
    private final String layerId, sourceId;
    private Double lineWidth;
    private Integer lineColor;
    private LineCap lineCap;
    private LineJoin lineJoin;

    public LineLayer(String layerId, String sourceId) {
        this.layerId = layerId;
        this.sourceId = sourceId;
    }

    public LineLayer lineWidth(double lineWidth) {
        this.lineWidth = lineWidth;
        return this;
    }

    public LineLayer lineColor(int lineColor) {
        this.lineColor = lineColor;
        return this;
    }

    public LineLayer lineCap(LineCap lineCap) {
        this.lineCap = lineCap;
        return this;
    }

    public LineLayer lineJoin(LineJoin lineJoin) {
        this.lineJoin = lineJoin;
        return this;
    }

    public String getLayerId() { return layerId; }

    public String getSourceId() { return sourceId; }

    public Double getLineWidth() { return lineWidth; }

    public Integer getLineColor() { return lineColor; }

    public LineCap getLineCap() { return lineCap; }

    public LineJoin getLineJoin() { return lineJoin; }
}
