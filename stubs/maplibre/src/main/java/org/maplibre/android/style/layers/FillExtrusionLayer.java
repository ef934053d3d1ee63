/*
 * Stand-in for MapLibre's Android SDK class FillExtrusionLayer,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps what Layer keeps.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/** A "fill-extrusion" style layer: extruded polygons. */
public class FillExtrusionLayer extends Layer {

    public FillExtrusionLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public FillExtrusionLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public FillExtrusionLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public FillExtrusionLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
