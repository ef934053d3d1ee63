/*
 * Stand-in for MapLibre's Android SDK class HeatmapLayer,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps what Layer keeps.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/** A "heatmap" style layer: point density. */
public class HeatmapLayer extends Layer {

    public HeatmapLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public HeatmapLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public HeatmapLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public HeatmapLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
