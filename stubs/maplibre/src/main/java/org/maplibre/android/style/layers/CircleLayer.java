/*
 * Stand-in for MapLibre's Android SDK class CircleLayer,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps what Layer keeps.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/** A "circle" style layer: circles at points. */
public class CircleLayer extends Layer {

    public CircleLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public CircleLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public CircleLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public CircleLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
