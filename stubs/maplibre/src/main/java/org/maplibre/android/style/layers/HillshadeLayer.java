/*
 * Stand-in for MapLibre's Android SDK class HillshadeLayer,
 * because the real SDK renders through native code that cannot run on the JVM. It keeps what Layer keeps.
 */
package org.maplibre.android.style.layers;

import org.maplibre.android.style.expressions.Expression;

/** A "hillshade" style layer: relief shading from a raster-dem source. */
public class HillshadeLayer extends Layer {

    public HillshadeLayer(String layerId, String sourceId) {
        super(layerId, sourceId);
    }

    public HillshadeLayer withSourceLayer(String sourceLayer) {
        setSourceLayer(sourceLayer);
        return this;
    }

    public HillshadeLayer withFilter(Expression filter) {
        setFilter(filter);
        return this;
    }

    public HillshadeLayer withProperties(PropertyValue<?>... properties) {
        setProperties(properties);
        return this;
    }
}
